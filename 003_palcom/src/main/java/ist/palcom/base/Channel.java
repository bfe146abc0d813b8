package ist.palcom.base;

/**
 * A source of data that can be polled without blocking (System.select, PalcomThread.enableIOEvent).
 */
public abstract class Channel {
	public abstract boolean dataAvailable();
}
