/*
 * Runs an event loop that drives the ChunkMailer instances, one per remote URN held in
 * chunkMailers. Periodic events make each mailer send its next pending chunk. MirrorIn command
 * events are dispatched by their commandID to sync, ack or data handling. mirrorOut serializes
 * outgoing hmap messages and queues them on every known mailer. Fully reassembled incoming
 * messages come back through mirrorIn, which deserializes them and injects them into the
 * communication layer's invokator.
 */
package ist.palcom.communication;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.hmap.HmapMirrorerCommunication2;
import ist.palcom.hmap.HmapNode;
import ist.palcom.hmap.HmapPath;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.types.SimpleTypeManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This thread is the central processor for all mirror communication
 * between different palcom systems.
 *  
 *
 */
public class ChunkMailerThread extends PalcomPriorityThread {

	/**
	 * commandID values carried by MirrorOut and MirrorIn: sync opens a peer, data carries a chunk,
	 * and ack confirms one.
	 */
	public final static String CMT_COMMANDID_SYNC = "sync";
	public final static String CMT_COMMANDID_DATA = "data";
	public final static String CMT_COMMANDID_ACK = "ack";

	/**
	 * Maps each remote URN string to its ChunkMailer; entries are added on sync or on first data
	 * and are not removed in this class.
	 */
	private HashMap chunkMailers;
	
	private ServiceProxy proxy;
	private HmapMirrorerCommunication2 comm;
	private SimpleTypeManager typeManager;

	//CHUNK_SIZE is used to divide an outgoing message into parts of max size CHUNK_SIZE
	public final static int CHUNK_SIZE = 3000;
	
	
	/**
	 * Create new ChunkMailerThread
	 * 
	 * 
	 * @param proxy
	 * @param comm
	 */
	public ChunkMailerThread(ServiceProxy proxy, HmapMirrorerCommunication2 comm) {
		this.chunkMailers = new HashMap();
		this.proxy = proxy;
		this.comm = comm;
		this.typeManager = new SimpleTypeManager("typemanager");
	}
	
	
	/**
	 * Called to send data
	 * Queues the data at every known ChunkMailer
	 * 
	 * @param path
	 * @param hmapCommand
	 * @param params
	 */
	public void mirrorOut(HmapPath path, String hmapCommand, HmapNode params) {
		
		// Serialized once and shared by every mailer; with no mailers registered, the message is
		// queued nowhere.
		byte[] byteParams = typeManager.serialize(params);
		byte[] byteCommand = hmapCommand.getBytes();
		byte[] bytePath = path.toString().getBytes();
		
		//Hand the message to every chunk mailer
		Collection ss = chunkMailers.values();
		Iterator iter = ss.iterator();
		while (iter.hasNext()) {
			((ChunkMailer)iter.next()).mailBlob(byteParams, byteCommand, bytePath);
		}
	}
	
	
	/**
	 * Creates and injects a mirrorin event
	 *  
	 * @param bytePath 
	 * @param byteCommand 
	 * @param byteParams 
	 */
	public void mirrorIn(byte[] bytePath, byte[] byteCommand, byte[] byteParams) {
		
		String command = new String(byteCommand);
		HmapNode params = typeManager.deSerialize(byteParams);
		// The path arrives as text produced by HmapPath.toString, either in mirrorOut or in the
		// sync handler.
		HmapPath path = HmapPath.fromString(new String(bytePath));
		
		this.comm.getInvokator().injectMirrorEvent(path, command, params);
	}
	
	
	
	@Override
	public void run() {
		
		while (true) {
			// Blocks until the next event; each event is handled fully before the next is taken.
			Event event = waitEvent();
			
			if (event instanceof PeriodicEvent) {
				//send out	
				Collection ss = chunkMailers.values();
				Iterator iter = ss.iterator();
				while (iter.hasNext()) {
					((ChunkMailer)iter.next()).sendOut();
				}
			} else if(event instanceof CommandEvent) {
			
			CommandEvent cmdEvent = (CommandEvent)event;
				
			// MirrorIn Command Received
			if("MirrorIn".equals(cmdEvent.getCommand().getID()))
				{	
					
					// All params are read up front; which ones matter depends on commandID.
					String commandID = new String(cmdEvent.getCommand().getParam("commandID").getData()); 

					byte[] byteToURN = cmdEvent.getCommand().getParam("toURN").getData();
					byte[] byteFromURN = cmdEvent.getCommand().getParam("fromURN").getData();
					
					byte[] byteMessageID = cmdEvent.getCommand().getParam("messageID").getData();
					byte[] byteChunkID = cmdEvent.getCommand().getParam("chunkID").getData();
					
					byte[] byteMirrorCommand = cmdEvent.getCommand().getParam("mirrorcommand").getData();
					byte[] bytePath = cmdEvent.getCommand().getParam("path").getData();
					byte[] byteData = cmdEvent.getCommand().getParam("data").getData();
					
					
					//Sync is received when communication with a remote service is requested
					//It helps to initialise a new chunkmailer object
					if (commandID.equals(ChunkMailerThread.CMT_COMMANDID_SYNC)){
						
						String tmp = new String(byteFromURN);
						// A repeated sync from a known URN is ignored, so the local mirror
						// directory is queued only once per mailer.
						if (!chunkMailers.containsKey(tmp)) {
							ChunkMailer tmpMailer = new ChunkMailer(this.proxy, tmp, this);
							chunkMailers.put(tmp, tmpMailer);
							
							//Send out entire local MirrorDir
							byte[] byteParams = typeManager.serialize(this.comm.getLocalMirrorDir());
							byte[] byteCommand = "addNode".getBytes();
							byte[] outPath = this.comm.getLocalMirrorDir().getParent().getPath().toString().getBytes();
							// Queued as addNode under the directory's parent path, so the peer
							// receives the whole local directory as one message.
							tmpMailer.mailBlob(byteParams, byteCommand, outPath);
						}
					
					}else if (commandID.equals(ChunkMailerThread.CMT_COMMANDID_ACK)){
						
						String to = new String(byteToURN);
						String from = new String(byteFromURN);
						
						// Acks addressed to another URN, or coming from peers without a mailer,
						// are dropped.
						if (this.proxy.getURN().toString().equals(to) && chunkMailers.containsKey(from)) {
							String chunkID = new String(byteChunkID);
							String messageID = new String(byteMessageID);
							
							ChunkMailer tmp = (ChunkMailer)this.chunkMailers.get(from);
							tmp.receivedAck(chunkID, messageID);
						}
						
					}else if (commandID.equals(ChunkMailerThread.CMT_COMMANDID_DATA)){
						
						String to = new String(byteToURN);
						String from = new String(byteFromURN);
						
						// Data for other URNs is ignored; an unknown sender gets a new mailer so
						// its chunk can still be acked and reassembled.
						if (this.proxy.getURN().toString().equals(to)) {
							if (chunkMailers.containsKey(from)) {
								String chunkID = new String(byteChunkID);
								((ChunkMailer)chunkMailers.get(from)).receivedData(chunkID, byteMessageID, byteMirrorCommand, bytePath, byteData);
							}else{	
								ChunkMailer tmpMailer = new ChunkMailer(this.proxy, from, this);
								chunkMailers.put(from, tmpMailer);
								String chunkID = new String(byteChunkID);
								((ChunkMailer)chunkMailers.get(from)).receivedData(chunkID,byteMessageID, byteMirrorCommand, bytePath, byteData);
							}
						}
					}
				}
			}
		}
	}	
}
