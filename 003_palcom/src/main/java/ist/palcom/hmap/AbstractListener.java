package ist.palcom.hmap;

/**
 * Is told of every event at the node it was added to (HmapNode.addListener).
 */
public abstract class AbstractListener {

	public abstract String getName();

	public abstract String getDescription();

	public abstract void trigger(HmapEvent event);
}
