import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the framework and its workbench (workbench.sh runs this file) and ends the JVM when the
 * workbench ends, which the framework's own main (java -jar) leaves running.
 */
public class Workbench {
	public static void main(String[] args) throws Exception {
		Object code = EclipseStarter.run(args, null);
		System.exit(code instanceof Integer ? (Integer) code : 0);
	}
}
