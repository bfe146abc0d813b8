package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.NodeHandler;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.PrintHandler;
import ist.palcom.hgraph.Value;

/**
 * Sends the manager's queries into the hgraph. Each reply comes back to the manager under the
 * matching HgraphManagerReturnHandler command, from the path the command went to.
 */
public class HgraphManagerInvokator extends GenericInvokator {

	public HgraphManagerInvokator(HgraphManager manager) {
		super(manager);
	}

	/**
	 * Asks the parent of path whether it has a child named by path's last fragment, as cd does,
	 * so the reply comes from the parent's path.
	 */
	public void invokeHasChild(Path path) {
		invoke(NodeHandler.CMD_HASCHILD, path.getParentPath(), HgraphManagerReturnHandler.CMD_RETURN_CD,
				new Value("name", path.getPathArray()[path.getLength() - 1]));
	}

	public void invokePrint(Path path) {
		invoke(PrintHandler.CMD_PRINT, path, HgraphManagerReturnHandler.CMD_RETURN_DIR);
	}

	public void invokePrintFull(Path path) {
		invoke(PrintHandler.CMD_PRINT_FULL, path, HgraphManagerReturnHandler.CMD_RETURN_DIR);
	}

	public void invokePrintFullRecursively(Path path) {
		invoke(PrintHandler.CMD_PRINT_FULL_RECURSIVELY, path, HgraphManagerReturnHandler.CMD_RETURN_DIR);
	}

	public void invokeNewChild(Path path, Value name) {
		invoke(NodeHandler.CMD_NEWCHILD, path, HgraphManagerReturnHandler.CMD_RETURN_NEWNODE, name);
	}

	public void invokeRemoveChild(Path path, Value name) {
		invoke(NodeHandler.CMD_REMOVECHILD, path, HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE, name);
	}

	public void invokeSetName(Path path, Value name) {
		invoke(NodeHandler.CMD_SETNAME, path, HgraphManagerReturnHandler.CMD_RETURN_SETNAME, name);
	}
}
