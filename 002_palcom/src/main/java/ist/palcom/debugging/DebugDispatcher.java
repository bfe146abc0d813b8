package ist.palcom.debugging;

import java.util.ArrayList;

/**
 * Hands debug lines to the registered listeners; with none registered a line goes nowhere. The
 * mask names the part of the middleware a line comes from (32 assembly resources, 256 descriptor
 * editing, 512 browser); every listener gets every line.
 */
public class DebugDispatcher {
	private static final DebugDispatcher instance = new DebugDispatcher();
	private final ArrayList listeners = new ArrayList();

	public static DebugDispatcher getDefault() {
		return instance;
	}

	public static void debug(String line) {
		instance.dispatch(line);
	}

	public static void debug(String line, int mask) {
		instance.dispatch(line);
	}

	public synchronized void registerDebugListener(DebugListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeDebugListener(DebugListener listener) {
		listeners.remove(listener);
	}

	private synchronized void dispatch(String line) {
		for (int i = 0; i < listeners.size(); i++)
			((DebugListener) listeners.get(i)).debug(line);
	}
}
