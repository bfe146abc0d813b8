package ist.palcom.services;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;

import java.util.ArrayList;

/**
 * Hands each CommandEvent it receives to its listeners, until a TerminateEvent. Listeners may be
 * added and removed from any Java thread.
 */
public class CommandListenerThread extends PalcomPriorityThread {
	/** Ends the thread. */
	public static class TerminateEvent extends Event {
	}

	private final ArrayList listeners = new ArrayList();

	public CommandListenerThread() {
	}

	public CommandListenerThread(CommandEventListener listener) {
		addListener(listener);
	}

	public synchronized void addListener(CommandEventListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeAllListeners() {
		listeners.clear();
	}

	public void run() {
		for (Event event = waitEvent(); !(event instanceof TerminateEvent); event = waitEvent()) {
			if (event instanceof CommandEvent) {
				Object[] l;
				synchronized (this) {
					l = listeners.toArray();
				}
				for (int i = 0; i < l.length; i++)
					((CommandEventListener) l[i]).commandReceived((CommandEvent) event);
			}
		}
	}
}
