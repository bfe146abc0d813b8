/*
 * Immutable event that carries a local service id and its selector, with a keep flag where false
 * marks the selector as gone.
 */
package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Selector;

/**
 * The selector of a local service found (keep = true) or gone.
 */
public class SelectorEvent extends Event {
	private final LocalSID localSID;
	private final Selector selector;
	private final boolean keep;

	public SelectorEvent(LocalSID localSID, Selector selector, boolean keep) {
		this.localSID = localSID;
		this.selector = selector;
		this.keep = keep;
	}

	public LocalSID getLocalSID() {
		return localSID;
	}

	public Selector getSelector() {
		return selector;
	}

	/**
	 * Named like InfoEvent's method, so receivers test found or gone the same way for both events.
	 */
	public boolean infoShouldBeKept() {
		return keep;
	}
}
