package ist.palcom.hmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node with children, which have different names. Handlers take the events sent to the dir, and
 * the invokators added to it may change the tree through it (invokation).
 */
public class HmapDir extends HmapNode {

	private List<HmapNode> children = new ArrayList<HmapNode>();
	private List<AbstractHandler> handlers = new ArrayList<AbstractHandler>();
	private List<AbstractInvokator> invokators = new ArrayList<AbstractInvokator>();

	public HmapDir() {
		this(null);
	}

	public HmapDir(String name) {
		this(name, "HmapDir", "1.0", "ist.palcom.hmap.HmapDir");
	}

	public HmapDir(String name, String typeName, String typeVersion, String typeFQN) {
		super(name, typeName, typeVersion, typeFQN);
	}

	/**
	 * Adds node as a child and fires "addNode" with it as parameters. A node whose name a child
	 * already has, or that already has a parent, is not added.
	 */
	public void addNode(HmapNode node) {
		addNode(node, getPath());
	}

	void addNode(HmapNode node, HmapPath fromPath) {
		if (node.getParent() != null || resolveLocally(node.getName()) != null) {
			return;
		}
		children.add(node);
		node.setParent(this);
		fire("addNode", node, fromPath);
	}

	public HmapNode resolveLocally(String name) {
		for (HmapNode child : children) {
			if (String.valueOf(name).equals(String.valueOf(child.getName()))) {
				return child;
			}
		}
		return null;
	}

	public HmapDir resolveDirLocally(String name) {
		HmapNode node = resolveLocally(name);
		return node != null && node.isDir() ? node.asDir() : null;
	}

	public HmapLeaf resolveLeafLocally(String name) {
		HmapNode node = resolveLocally(name);
		return node != null && node.isLeaf() ? node.asLeaf() : null;
	}

	/**
	 * The node at path, resolved from the root of this dir's tree (the path starts with the
	 * root's name).
	 */
	public HmapNode resolve(HmapPath path) {
		return getRoot().resolveDown(path);
	}

	public HmapDir resolveDir(HmapPath path) {
		HmapNode node = resolve(path);
		return node != null && node.isDir() ? node.asDir() : null;
	}

	public HmapDir resolveDir(String path) {
		return resolveDir(HmapPath.fromString(path));
	}

	/**
	 * The children at the time of the call.
	 */
	public Iterator<HmapNode> iterator() {
		return new ArrayList<HmapNode>(children).iterator();
	}

	public void addHandler(AbstractHandler handler) {
		handlers.add(handler);
	}

	public void addInvokator(AbstractInvokator invokator) {
		invokators.add(invokator);
	}

	/**
	 * Runs command at the node at path on behalf of an invokator added to this dir; the events it
	 * causes come from the invokator's node. "addNode" adds params to the dir at path, "setValue"
	 * gives the leaf at path the value of the leaf params; any other command goes to the handlers
	 * of the dir at path. An invokator not added here, or a path that leads nowhere, changes
	 * nothing.
	 */
	public void invokation(AbstractInvokator invokator, HmapPath path, String command, HmapNode params) {
		HmapNode target = resolve(path);
		if (!invokators.contains(invokator) || target == null) {
			return;
		}
		HmapPath fromPath = invokator.getAssociatedNode().getPath();
		if (command.equals("addNode") && target.isDir() && params != null) {
			target.asDir().addNode(params, fromPath);
		} else if (command.equals("setValue") && target.isLeaf() && params != null && params.isLeaf()) {
			target.asLeaf().setValue(params.asLeaf().getValue(), fromPath);
		} else if (target.isDir()) {
			target.asDir().handle(new HmapEvent(command, params, fromPath, path));
		}
	}

	void handle(HmapEvent event) {
		for (AbstractHandler handler : new ArrayList<AbstractHandler>(handlers)) {
			handler.handle(event);
		}
	}

	void print(StringBuilder s, String indent) {
		s.append(indent).append(getName()).append(" (").append(getType()).append(")\n");
		for (HmapNode child : children) {
			child.print(s, indent + "  ");
		}
	}
}
