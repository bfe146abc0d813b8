package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.HeartBeat;

import java.util.ArrayList;

/**
 * A heart beat received by a MediaManager (the source), with the data of its 'M' mark nodes.
 */
public class HeartBeatEvent extends Event {
	private final HeartBeat heartBeat;
	private final ArrayList marks;
	private final Object source;

	public HeartBeatEvent(HeartBeat heartBeat, ArrayList marks, Object source) {
		this.heartBeat = heartBeat;
		this.marks = marks;
		this.source = source;
	}

	public HeartBeat getHeartBeat() {
		return heartBeat;
	}

	/**
	 * @return the String[] data of each mark node
	 */
	public ArrayList getMarks() {
		return marks;
	}

	public Object getSource() {
		return source;
	}
}
