package ist.palcom.hmap;

/**
 * Handles the events sent to the dir it was added to (HmapDir.addHandler), by a callback or by an
 * invokation of a command other than addNode and setValue.
 */
public abstract class AbstractHandler {

	public abstract String getName();

	public abstract String getDescription();

	public abstract void handle(HmapEvent event);
}
