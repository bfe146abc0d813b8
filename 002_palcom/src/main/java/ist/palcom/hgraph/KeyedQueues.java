package ist.palcom.hgraph;

import ist.palcom.base.HashMap;

import java.util.Vector;

/**
 * Queues kept in a map under a key, oldest entry first. The hgraph managers keep their pending
 * calls and queries so, since several may wait under one key.
 */
public class KeyedQueues {
	/**
	 * Appends o to the queue kept in map under key.
	 */
	public static void enqueue(HashMap map, String key, Object o){
		synchronized (map) {
			Vector queue = (Vector) map.get(key);
			if (queue == null) {
				queue = new Vector();
				map.put(key, queue);
			}
			queue.addElement(o);
		}
	}

	/**
	 * Takes the oldest entry queued in map under key, or null if there is none.
	 */
	public static Object dequeue(HashMap map, String key){
		synchronized (map) {
			Vector queue = (Vector) map.get(key);
			if (queue == null || queue.isEmpty()) {
				return null;
			}
			Object o = queue.elementAt(0);
			queue.removeElementAt(0);
			if (queue.isEmpty()) {
				map.remove(key);
			}
			return o;
		}
	}

	/**
	 * Removes o from the queue kept in map under key, if it is still there.
	 */
	public static void discard(HashMap map, String key, Object o){
		synchronized (map) {
			Vector queue = (Vector) map.get(key);
			if (queue != null) {
				queue.removeElement(o);
				if (queue.isEmpty()) {
					map.remove(key);
				}
			}
		}
	}
}
