package ist.palcom.hgraph;

/**
 * Base for listeners that answer what they see at a node with events sent to their return path.
 */
public abstract class AbstractListener implements Listener {

	private String name;
	private String description;
	private Path returnPath;

	/**
	 * The node this listener watches; FuncFunc.addListener sets it.
	 */
	protected IHgraphNode node;

	public AbstractListener(String name, String description, Path returnPath){
		this.name = name;
		this.description = description;
		this.returnPath = returnPath;
	}

	public String getName(){
		return name;
	}

	public String getDescription(){
		return description;
	}

	public Path getReturnPath(){
		return returnPath;
	}

	/**
	 * Sends command with value from the watched node to the return path. Nothing is sent once the
	 * listener has been removed from the node.
	 */
	protected void callback(String command, Value value){
		node.getFuncFunc().invoke(this, new HgraphEvent(returnPath, command, value));
	}
}
