/*
 * Keeps a fixed-size ring buffer of timestamped invocations and forwards each one to the owning
 * node. invoke wraps its arguments in an HgraphEvent, records it with log, then hands it to the
 * node's getFuncFunc(). writeNum is the next slot to overwrite and actualNum counts filled slots;
 * getLast and LogIterator both read back from them.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

/**
 * Example implementation for an Invokator. It logs the last 100 invokations
 */
public abstract class AbstractInvokator implements Invokator {
	
	private int numLogs;
	/**
	 * Next slot to write; wraps to 0 after numLogs-1.
	 */
	private int writeNum = 0;
	/**
	 * Number of filled slots, which stops rising at numLogs once the buffer wraps.
	 */
	private int actualNum = 0;
	public static final int DEFAULT_NUM_LOGS = 100;
	private Value[] logs;
	private IHgraphNode node;
	private String name;
	private String description;
	
	public AbstractInvokator(IHgraphNode node, String name, String description) {
		this(DEFAULT_NUM_LOGS, node, name, description);
	}
	
	public AbstractInvokator(int numLogs, IHgraphNode node, String name, String description) {
		this.numLogs = numLogs;
		this.logs = new Value[numLogs];
		this.node = node;
		this.name = name;
		this.description = description;
	}
	
	public void invoke(String command, Path path, String returnCommand, Value value) {
		HgraphEvent tmp = new HgraphEvent(path, command, returnCommand, value);
		log(System.currentTimeMillis(), tmp);
		// The event is logged before dispatch, so it is recorded even if the handler throws.
		node.getFuncFunc().invoke(this, tmp);
	}
	
	public class LogIterator implements Iterator {
		private int numLogs;
		private int actualNum;
		private int writeNum;
		private int ctr = 0;
		/**
		 * The counts are copied when the iterator is made, but logs is read live. With numLogs
		 * 100, actualNum 100 and writeNum 3, the first next() reads slot (3-100+0+100)%100 = 3,
		 * the oldest.
		 */
		public LogIterator(int numLogs, int actualNum, int writeNum) {
			this.numLogs = numLogs;
			this.actualNum = actualNum;
			this.writeNum = writeNum;
		}
		public boolean hasNext() {
			if(ctr < actualNum) {
				return true;
			} else return false;
		}
		public Object next() {
			// Oldest first: the filled slots end just before writeNum.
			HgraphEvent tmp = (HgraphEvent)logs[(writeNum-actualNum+ctr+numLogs)%numLogs].getValue();
			ctr++;
			return tmp;
		}
		public void remove() {}
		
	}
	
	protected void log(long time, HgraphEvent event) {
		// The timestamp is stored as a decimal string beside the event.
		logs[writeNum] = new Value(""+time, event);
		if(writeNum == numLogs-1) writeNum = 0;
		else writeNum++;
		if(actualNum < numLogs) actualNum++;
	}
	
	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Value[] getLast(int num) {
		Value[] tmp = new Value[num];
		// With fewer entries than requested, slots are copied from 0 onward and the rest of the
		// result stays null.
		if(actualNum < num) {
			for(int i = 0; i < actualNum; i++) {
				tmp[i] = logs[i];
			}
		} else {
			int offset = writeNum - num;
			// For numLogs 100, writeNum 3 and num 5, offset is -2, so slots 98 and 99 are copied,
			// then 0 to 2.
			if(offset < 0) {
				int j = 0;
				for(int i = (numLogs+offset); i < numLogs; i++) {
					tmp[j] = logs[i];
					j++;
				}
				for(int i = 0; i < num+offset; i++) {
					tmp[j] = logs[i];
					j++;
				}
			} else {
				int j = 0;
				for(int i = (writeNum-num); i < writeNum; i++) {
					tmp[j] = logs[i%numLogs];
					j++;
				}
			}
		}
		return tmp;
	}

	public Iterator getLogIterator() {
		return new LogIterator(numLogs, actualNum, writeNum);
	}
	
}
