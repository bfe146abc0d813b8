package ist.palcom.hmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an hmap tree: a dir (HmapDir) or a leaf (HmapLeaf). A node has a key (name and type),
 * at most one parent, and listeners that are told of the events at it. Its path runs from the
 * root of its tree, the root's name included.
 */
public abstract class HmapNode {

	private HmapKey key;
	private HmapDir parent;
	private List<AbstractListener> listeners = new ArrayList<AbstractListener>();

	protected HmapNode(String name, String typeName, String typeVersion, String typeFQN) {
		key = new HmapKey(name, typeName, typeVersion, typeFQN);
	}

	public String getName() {
		return key.getName();
	}

	public void setName(String name) {
		key.setName(name);
	}

	public boolean hasName() {
		return key.getName() != null;
	}

	public HmapKey getKey() {
		return key;
	}

	public String getType() {
		return key.getTypeName();
	}

	public String getFullyQualifiedType() {
		return key.getTypeFullyQualifiedName();
	}

	public HmapDir getParent() {
		return parent;
	}

	void setParent(HmapDir parent) {
		this.parent = parent;
	}

	public HmapPath getPath() {
		return new HmapPath(parent == null ? null : parent.getPath(), key);
	}

	public boolean isLeaf() {
		return this instanceof HmapLeaf;
	}

	public boolean isDir() {
		return this instanceof HmapDir;
	}

	public HmapLeaf asLeaf() {
		return (HmapLeaf) this;
	}

	public HmapDir asDir() {
		return (HmapDir) this;
	}

	public void addListener(AbstractListener listener) {
		listeners.add(listener);
	}

	/**
	 * The child with the key's name; a leaf has none.
	 */
	public HmapNode resolveLocally(HmapKey key) {
		return resolveLocally(key.getName());
	}

	public HmapNode resolveLocally(String name) {
		return null;
	}

	/**
	 * Sends the command with params to the handlers of the dir at path to (resolved from the root
	 * of this node's tree), as an event from this node.
	 */
	public void callback(AbstractListener listener, HmapPath to, String command, HmapLeaf params) {
		HmapNode target = getRoot().resolveDown(to);
		if (target != null && target.isDir()) {
			target.asDir().handle(new HmapEvent(command, params, getPath(), to));
		}
	}

	/**
	 * Run when the node's owner starts; nodes that need it override it.
	 */
	public void start() {
	}

	HmapNode getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	/**
	 * The node at path, which starts with this node's name.
	 */
	HmapNode resolveDown(HmapPath path) {
		if (path.getLength() == 0 || !path.getKey(0).equals(key)) {
			return null;
		}
		HmapNode node = this;
		for (int i = 1; i < path.getLength() && node != null; i++) {
			node = node.resolveLocally(path.getKey(i));
		}
		return node;
	}

	/**
	 * Tells the listeners of this node of command with params, coming from fromPath.
	 */
	void fire(String command, HmapNode params, HmapPath fromPath) {
		HmapEvent event = new HmapEvent(command, params, fromPath, getPath());
		for (AbstractListener listener : new ArrayList<AbstractListener>(listeners)) {
			listener.trigger(event);
		}
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		print(s, "");
		return s.toString();
	}

	/**
	 * One line per node, indented by depth.
	 */
	abstract void print(StringBuilder s, String indent);
}
