package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractInvokator;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Sends any command from its node, with or without a value and a return command. Every node's
 * FuncFunc holds one (FuncFunc.getGenericInvokator).
 */
public class GenericInvokator extends AbstractInvokator {

	public GenericInvokator(IHgraphNode node) {
		super(node, "Generic Invokator", "Sends any command from its node");
	}

	public void invoke(String command, Path path, Value value) {
		invoke(command, path, null, value);
	}

	public void invoke(String command, Path path, String returnCommand) {
		invoke(command, path, returnCommand, null);
	}
}
