import ist.palcom.services.communication.rascal.gui.RascalGuiAgent;

/**
 * Does the agent platform's part for the RASCAL agent GUI: creates the agent and starts it, under
 * the name given (default "rascal"; its device is urn:palcom://<name>). README: run with the
 * source launcher.
 */
public class RascalPlatform {
	public static void main(String[] args) {
		new RascalGuiAgent().start(args.length > 0 ? args[0] : "rascal");
	}
}
