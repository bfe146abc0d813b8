package ist.palcom.hmap;

/**
 * A command at a node: toPath is the node it happens at (or is sent to), fromPath the node it
 * comes from, and the parameters are a node (the added node, the changed leaf).
 */
public class HmapEvent {

	private String command;
	private HmapNode parameters;
	private HmapPath fromPath;
	private HmapPath toPath;

	public HmapEvent(String command, HmapNode parameters, HmapPath fromPath, HmapPath toPath) {
		this.command = command;
		this.parameters = parameters;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}

	public String getCommand() {
		return command;
	}

	public HmapNode getParameters() {
		return parameters;
	}

	public HmapPath getFromPath() {
		return fromPath;
	}

	public HmapPath getToPath() {
		return toPath;
	}

	public String toString() {
		return command + " " + fromPath + " -> " + toPath;
	}
}
