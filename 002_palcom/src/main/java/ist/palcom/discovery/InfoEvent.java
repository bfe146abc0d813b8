package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.PRDData;

/**
 * Descriptor data found (keep = true) or gone (keep = false); isRequest marks data that answers
 * a request of the receiver's own.
 */
public class InfoEvent extends Event {
	private final PRDData info;
	private final boolean keep;
	private final boolean request;

	public InfoEvent(PRDData info, boolean keep) {
		this(info, keep, false);
	}

	public InfoEvent(PRDData info, boolean keep, boolean isRequest) {
		this.info = info;
		this.keep = keep;
		this.request = isRequest;
	}

	public PRDData getInfo() {
		return info;
	}

	public boolean infoShouldBeKept() {
		return keep;
	}

	public boolean isRequest() {
		return request;
	}
}
