/*
 * Splits outgoing byte blobs into numbered chunks, sends them one at a time over the proxy's
 * MirrorOut command to a single remote URN, and reassembles chunks arriving from that URN.
 * Outgoing blobs wait in a first-in-first-out queue, and only the current message is sent. Each
 * acknowledged chunk is removed from that message's map, and once the map is empty the next queued
 * message takes over. Incoming chunks are acknowledged and collected into one current container.
 * Once all are present they are joined in index order and handed to the parent thread's mirrorIn.
 * The parent thread calls sendOut periodically and routes received data and acks here, so
 * unacknowledged chunks are resent on later ticks.
 */
package ist.palcom.communication;

import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes care of seperation of data into chunks or data of MAX CHUNK SIZE
 * which can then be efficiently transmitted via any mirror commands.
 * 
 * Also sends and received ACKs when chunks arrive
 *
 */
public class ChunkMailer {

	/**
	 * URN of the remote peer, used as toURN on every chunk and ack this mailer sends.
	 */
	private String URN;
	
	//ArrayList containing QueueContainer objects
	private ArrayList outgoingQueue;
	
	//Service proxy used for later communication
	private ServiceProxy proxy;
	
	//QueueContainer objects containing current Out-/Incomming Message 
	private QueueContainer currentOutgoingMessage;
	/**
	 * Reassembly target; a new one replaces it only after it is complete and a different message
	 * ID arrives.
	 */
	private QueueContainer currentIncommingMessage;
	
	//Parent ChunkMailerThread
	private ChunkMailerThread parent;

	
	public ChunkMailer(ServiceProxy proxy, String URN, ChunkMailerThread parent) {
		this.URN = URN;
		this.outgoingQueue = new ArrayList();
		this.proxy = proxy;
		this.parent = parent;
	}
	

	/**
	 * Adds data portions to the outgoing queue
	 * @param data
	 * @param command
	 * @param path
	 */
	public void mailBlob(byte[] data, byte[] command, byte[] path) {
		// Each blob gets a new ID from the shared counter; if nothing is being sent it becomes
		// current at once, otherwise it is appended to the queue tail.
		QueueContainer tmp = new QueueContainer(this.chunkit(data), path, command, MessageIDCounter.get().getBytes());
		if (currentOutgoingMessage == null) {
			this.currentOutgoingMessage = tmp;
		}
		else {
			this.outgoingQueue.add(this.outgoingQueue.size(), tmp);
		}
	}
	
	
	/**
	 * Processes incomming data portions
	 * 
	 * @param chunkID 
	 * @param messageID 
	 * @param byteMirrorCommand 
	 * @param bytePath 
	 * @param byteData 
	 */
	public void receivedData(String chunkID, byte[] messageID, byte[] byteMirrorCommand, byte[] bytePath, byte[] byteData) {
		// A new incoming message starts when there is none, or when the current one is complete
		// and the ID differs. While one is incomplete, chunks with another ID fall through the
		// checks below and are dropped without an ack.
		if (currentIncommingMessage == null || (currentIncommingMessage.gotAll() && !(new String(messageID)).equals(new String(currentIncommingMessage.getMessageID())))) {
			if (chunkID == null || byteMirrorCommand == null || bytePath == null) {
				return;
			}
			
			// chunkID has the form index:total, e.g. "2:5" gives a total of 5. Without exactly one
			// colon, or with a non-numeric total, no container is made.
			String[] ctrs = chunkID.split(":");
			if (ctrs.length == 2) {
				int of = parseCounter(ctrs[1]);
				if (of < 0) {
					return;
				}
				currentIncommingMessage = new QueueContainer(bytePath, byteMirrorCommand, messageID, of);  
			}
		}
		
		if (currentIncommingMessage == null) {
			return;
		}
		
		// A repeat chunk of an already complete message is only acknowledged again, so the sender
		// can stop resending it.
		if (currentIncommingMessage.gotAll() && (new String(messageID)).equals(new String(currentIncommingMessage.getMessageID()))) {
			sendAck(chunkID, messageID);
			return;
		}
		
		if ((new String (messageID)).equals(new String(currentIncommingMessage.getMessageID()))) {
			// The ack goes out before adding, so duplicates are acknowledged too; addChunk rejects
			// them, and the return keeps them from triggering reassembly twice.
			sendAck(chunkID, messageID);
			String[] ctrs = chunkID.split(":");
			if (ctrs.length == 2) {
				int num = parseCounter(ctrs[0]);
				if (!currentIncommingMessage.addChunk(byteData, num)) {
					return;
				}
				
				if (currentIncommingMessage.gotAll()) { 
					//Put together!
					byte[][] indata = currentIncommingMessage.getInData();
					int siz = 0;
					for (int i=0; i<indata.length; i++) {
						siz += indata[i].length;
					}
					byte[] outData = new byte[siz];
					int ct = 0;
					for (int i=0; i<indata.length; i++) {
						for (int j=0; j<indata[i].length; j++) {
							outData[ct] = indata[i][j];
							ct++;
						}
					}
					parent.mirrorIn(currentIncommingMessage.getPath(), currentIncommingMessage.getCommand(), outData);
				}
			}
		}
	}
	
	
	/**
	 * Returns -1 for text that is not an integer, which callers treat as invalid.
	 */
	private static int parseCounter(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	
	/**
	 * Sends an ack
	 * @param chunkID
	 * @param byteMessageID
	 */
	public void sendAck(String chunkID, byte[] byteMessageID) {
		// Reuses the MirrorOut command, echoing the received chunkID and messageID so the sender
		// can match the ack to its pending chunk.
		Command outCommand = (Command)proxy.findItem("MirrorOut");
		Param commandID = outCommand.getParam("commandID");
		commandID.setData(ChunkMailerThread.CMT_COMMANDID_ACK.getBytes());
		
		Param messageID = outCommand.getParam("messageID");
		messageID.setData(byteMessageID);
		
		Param URNfrom = outCommand.getParam("fromURN");
		URNfrom.setData(this.proxy.getURN().toString().getBytes());
		
		Param URNto = outCommand.getParam("toURN");
		URNto.setData(this.URN.getBytes());
		
		Param counterp = outCommand.getParam("chunkID");
		counterp.setData(chunkID.getBytes());
				
		outCommand.invoke();
	}

	
	/**
	 * Processes incoming acks, every incoming ack removes a chunk from the current outgoing message
	 * @param chunkID
	 * @param messageID
	 */
	public void receivedAck(String chunkID, String messageID ) {
		
		// Acks for any other message ID, or arriving while nothing is being sent, are ignored.
		if ((currentOutgoingMessage != null) && messageID.equals(new String(currentOutgoingMessage.getMessageID()))) {
			String[]ctrs = chunkID.split(":");
			if (ctrs.length == 2) {
				int num = Integer.parseInt(ctrs[0]);
				int numChunks = Integer.parseInt(ctrs[0]);
				// A chunk is removed only once; a duplicate ack finds no key and changes nothing
				// here.
				if (currentOutgoingMessage.getData().containsKey(""+num)){
					currentOutgoingMessage.getData().remove(""+num);
				
					//After the first ack, command and path are no longer attached
					if (currentOutgoingMessage.isFirst()) {
						currentOutgoingMessage.notFirst();
					}				
				}
		
				//When the sendStack is empty a new outgoingMessage is taken from the outgoingQueue
				if (currentOutgoingMessage.getData().isEmpty()) {
					if (!outgoingQueue.isEmpty()) {
						// The queue head becomes current; with an empty queue, sending stops until
						// mailBlob supplies a new message.
						currentOutgoingMessage = (QueueContainer)outgoingQueue.get(0);
						outgoingQueue.remove(0);
					} 
					else {
						currentOutgoingMessage = null;
					}
				}
			}
		}
	}
	
	
	/**
	 * Splits data into portions of maximum size CHUNK_SIZE
	 * 
	 * @param data
	 * @return
	 */
	private HashMap chunkit(byte[] data) {
		HashMap outgoing = new HashMap();
		
		// There is always one more chunk than full chunks. For example, 6120 bytes give 3 chunks
		// of 3000, 3000 and 120 bytes, and 6000 bytes also give 3, the last of length 0. An empty
		// array gives one empty chunk.
		int ct = (data.length/ChunkMailerThread.CHUNK_SIZE)+1;
		
		for (int i=0; i<ct; i++) {
			if (i<ct-1) {
				byte[] tmp = new byte[ChunkMailerThread.CHUNK_SIZE];
				// Copies bytes from CHUNK_SIZE*i up to, but not including, (i+1)*CHUNK_SIZE.
				for (int j=ChunkMailerThread.CHUNK_SIZE*i; j<(i+1)*ChunkMailerThread.CHUNK_SIZE; j++) {
					tmp[j-(ChunkMailerThread.CHUNK_SIZE*i)] = data[j];
				}
				outgoing.put("" + i, tmp);
			}
			else {
				byte[] tmp = new byte[(data.length%ChunkMailerThread.CHUNK_SIZE)];
				for (int j=ChunkMailerThread.CHUNK_SIZE*i; j<i*ChunkMailerThread.CHUNK_SIZE+(data.length%ChunkMailerThread.CHUNK_SIZE); j++) {
					tmp[j-(ChunkMailerThread.CHUNK_SIZE*i)] = data[j];
				}
				// Keys are decimal index strings, matching the index part of chunkID and the
				// lookups in receivedAck.
				outgoing.put("" + i, tmp);
			}
				
		}
		
		return outgoing;
	}
	
	
	public void sendOut() {
		if (currentOutgoingMessage != null) {
			if (!currentOutgoingMessage.getData().isEmpty()) {
				// Sends one chunk per call, whichever key the HashMap iterates first. The chunk
				// stays in the map until acked, so it is sent again on later calls.
				Object num = currentOutgoingMessage.getData().keySet().iterator().next(); 
				byte[] outData = (byte[]) currentOutgoingMessage.getData().get(num);
				
				Command outCommand = (Command)proxy.findItem("MirrorOut");
				Param commandID = outCommand.getParam("commandID");
				commandID.setData(ChunkMailerThread.CMT_COMMANDID_DATA.getBytes());
				
				Param messageID = outCommand.getParam("messageID");
				messageID.setData(this.currentOutgoingMessage.messageID);
				
				Param URNfrom = outCommand.getParam("fromURN");
				URNfrom.setData(this.proxy.getURN().toString().getBytes());
				
				Param URNto = outCommand.getParam("toURN");
				URNto.setData(this.URN.getBytes());
				
				Param data = outCommand.getParam("data");
				data.setData(outData);
				
				Param counterp = outCommand.getParam("chunkID");
				// chunkID is index:total, the format receivedData splits on the colon.
				counterp.setData((num + ":" + currentOutgoingMessage.getNumChunks()).getBytes());
				
				//Add parts necessary for every first message 
				if (this.currentOutgoingMessage.isFirst()) {
					// Command and path are attached only until the first ack, because the receiver
					// reads them when it opens a new incoming message.
					Param mirrorcmd = outCommand.getParam("mirrorcommand");
					mirrorcmd.setData(this.currentOutgoingMessage.getCommand());
					Param path = outCommand.getParam("path");
					path.setData(this.currentOutgoingMessage.getPath());
				}

				outCommand.invoke();
			}
		}
	}
	
	
	
	/**
	 * Returns the next available message ID
	 * 
	 *
	 */
	private static class MessageIDCounter {
		/**
		 * Static, so a single sequence of IDs is shared by every ChunkMailer.
		 */
		private static int messageNum = 0;
		
		public static String get() {
			// Wraps after 32000: the call after returning 32000 returns 1, so IDs range from 1 to
			// 32000.
			if (messageNum == 32000) {
				messageNum = 0;
			}
				
			messageNum++;
			return "" + messageNum;
		}
	}
	
	/**
	 * Queue element object
	 */
	private class QueueContainer {
		/**
		 * In outgoing use it holds the chunks still awaiting an ack; in incoming use, the chunks
		 * received so far. Both are keyed by index string.
		 */
		private HashMap data;
		private byte[] path;
		private byte[] command;
		private byte[] messageID;
		//When the first ack arrives isFirst is set to false, after which command and path are no longer attached
		private boolean isFirst = true;
		private int numChunks = 0;
		private int gotChunks = 0;
		private byte[][] inData;
		
		/**
		 * Incoming form: starts empty and expects numChunks chunks, taken from the sender's total.
		 */
		public QueueContainer(byte[] path, byte[] command, byte[] messageID, int numChunks) {
			this.data = new HashMap();
			this.command = command;
			this.messageID = messageID;
			this.path = path;
			this.numChunks = numChunks;
		}

		
		/**
		 * Outgoing form: the total is fixed from the chunk map before any ack shrinks it.
		 */
		public QueueContainer(HashMap  data, byte[] path, byte[] command, byte[] messageID) {
			this.data = data;
			this.command = command;
			this.messageID = messageID;
			this.path = path;
			this.numChunks = data.size();
		}
		
		
		public boolean addChunk(byte[] chunk, int num) {
			// Rejects indexes outside 0..numChunks-1, so gotChunks reaches numChunks only when
			// every index is filled.
			if (chunk == null || num < 0 || num >= this.numChunks) {
				return false;
			}
			String key = "" + num;
			if (!this.data.containsKey(key)) {
				this.data.put(key, chunk);
				// Clears the cached joined array so that getInData rebuilds it.
				this.inData = null;
				gotChunks++;
				return true;
			}	
			return false;
		}
		
		
		public HashMap getData() {
			return this.data;
		}
		
		public byte[] getPath() {
			return this.path;
		}
		
		public byte[] getCommand() {
			return this.command;
		}
		
		public byte[] getMessageID() {
			return this.messageID;
		}
		
		public boolean isFirst() {
			return this.isFirst;
		}
		
		public void notFirst() {
			this.isFirst = false;
		}
		
		public int getNumChunks() {
			return this.numChunks;
		}
		
		public void setNumChunks(int num) {
			this.numChunks = num;
		}
		
		public boolean gotAll() {
			return (this.numChunks == this.gotChunks);
		}
		
		public byte[][] getInData() {
			if (this.inData == null) {
				// A missing index yields an empty array rather than null, so the caller's length
				// sums do not fail.
				byte[][] chunks = new byte[this.data.size()][];
				for (int i=0; i<chunks.length; i++) {
					chunks[i] = (byte[]) this.data.get("" + i);
					if (chunks[i] == null) {
						chunks[i] = new byte[0];
					}
				}
				this.inData = chunks;
			}
			return this.inData;
		}
	}
}
