package ist.palcom.hgraph;

import java.util.Iterator;

/**
 * A sender of commands into the hgraph. A node's FuncFunc routes events only for invokators
 * registered on it (FuncFunc.addInvokator).
 */
public interface Invokator {

	/**
	 * Sends command with value to the node at path; a reply, if any, comes back under
	 * returnCommand.
	 */
	public void invoke(String command, Path path, String returnCommand, Value value);

	public String getName();

	public String getDescription();

	/**
	 * The last num invocations, oldest first.
	 */
	public Value[] getLast(int num);

	public Iterator getLogIterator();
}
