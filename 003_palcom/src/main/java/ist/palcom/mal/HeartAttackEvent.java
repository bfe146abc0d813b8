package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

import java.util.ArrayList;

/**
 * A device is gone: it sent a heart attack, or a MediaManager (the source) heard no heart beat
 * from it for too long.
 */
public class HeartAttackEvent extends Event {
	private final String deviceID;
	private final ArrayList marks;
	private final Object source;

	public HeartAttackEvent(String deviceID, ArrayList marks, Object source) {
		this.deviceID = deviceID;
		this.marks = marks;
		this.source = source;
	}

	public String getDeviceID() {
		return deviceID;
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
