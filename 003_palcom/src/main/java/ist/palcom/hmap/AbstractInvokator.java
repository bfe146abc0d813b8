package ist.palcom.hmap;

/**
 * Changes a tree from outside (HmapDir.invokation) on behalf of its associated node: the events it
 * causes come from that node's path.
 */
public abstract class AbstractInvokator {

	private HmapNode associatedNode;

	public AbstractInvokator(HmapNode associatedNode) {
		this.associatedNode = associatedNode;
	}

	public HmapNode getAssociatedNode() {
		return associatedNode;
	}

	public abstract String getName();

	public abstract String getDescription();
}
