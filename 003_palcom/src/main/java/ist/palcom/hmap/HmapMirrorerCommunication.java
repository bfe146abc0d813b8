/*
 * Mirrors a tree of Hmap nodes between peers through a ServiceProxy. The handler turns local
 * sendmessage events into Outbound commands, and the comm thread turns Inbound and SyncIn command
 * events back into events injected through the invokator under mirrorPath. Peers whose role is not
 * pushrole periodically send syncget. A peer answering one serializes its own subtree and hands it
 * to ChunkMailer, which resends 3000-byte chunks until each is acknowledged. The receiver
 * reassembles the chunks and injects the subtree with one addNode. The constructor only builds the
 * parts, and start must run before events are handled.
 */
package ist.palcom.hmap;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.types.SimpleTypeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class HmapMirrorerCommunication extends HmapDir
{
	public static final String HMAPMIRRORERCOMMUNICATION_NAME = "mirrorercommunication";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNCED_NAME = "synced";
	public static final String HMAPMIRRORERCOMMUNICATION_COMMAND_SENDMESSAGE = "sendmessage";
	
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GET = "syncget";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_DATA = "syncdata";	
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_DATA_CHUNKED = "syncdatachunked";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT = "syncgot";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT_CHUNK = "syncgotchunk";
	
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSH = "pushrole";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PULL = "pullrole";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSHPULL = "pushpullrole";
	/**
	 * Size of every chunk but the last; a blob of n bytes becomes n / 3000 + 1 chunks, so 7000
	 * bytes give chunks of 3000, 3000 and 1000, and exactly 6000 bytes give 3000, 3000 and an
	 * empty third chunk.
	 */
	public static final int CHUNK_SIZE = 3000; //3 kbytes
	
	private HmapMirrorerCommunicationThread commThread;
	
	/**
	 * The mirror's root path, and that path extended by this provider's URN key, which is the
	 * subtree this peer serves to others; localMirrorPath stays null until start.
	 */
	private HmapPath mirrorPath;
	private HmapPath localMirrorPath;
		
	private ServiceProxy serviceProxy;
	
	public HmapMirrorerCommunicationInvokator commInvokator;
	private String mirrorRole;
	
	/**
	 * Created and scheduled in start only when the role is not pushrole; null otherwise.
	 */
	private SyncThread syncThread;
	
	private SimpleTypeManager typeManager;
	/**
	 * Keeps per-URN senders and receivers for chunked sync data and sends through the same
	 * serviceProxy as this object.
	 */
	private ChunkMailer chunkMailer;
	
	private DeviceContext context;
	
	public HmapMirrorerCommunication(DeviceContext context, HmapPath mirrorPath, ServiceProxy serviceProxy, String mirrorRole)
	{
		super(HMAPMIRRORERCOMMUNICATION_NAME, "HmapMirrorerCommunication", "1.0", "ist.palcom.visualization.communication.HmapMirrorerCommunication");
		this.context = context;
		this.mirrorPath = mirrorPath;
		this.serviceProxy = serviceProxy;
		this.mirrorRole = mirrorRole;
		this.chunkMailer = new ChunkMailer(serviceProxy);
		// Serializes subtrees for sync and Outbound parameters and deserializes them on receipt,
		// so both ends go through the same conversion.
		this.typeManager = new SimpleTypeManager("typemanager");
		// on top root synced
		this.addNode(new HmapDir(HMAPMIRRORERCOMMUNICATION_SYNCED_NAME));
		
		// invokator what comes is injected ...
		commInvokator = new HmapMirrorerCommunicationInvokator(this);
		this.addInvokator(commInvokator);
		
		// handler what goes out is routed ...
		this.addHandler(new HmapMirrorerCommunicationHandler());
		
		// Built here but only scheduled by start.
		commThread = new HmapMirrorerCommunicationThread();
	}	
	
	public void start()
	{
		// Computed here rather than in the constructor; getThisMirrorDir resolves this path, so
		// serving sync requests is only meaningful after start.
		this.localMirrorPath = new HmapPath(mirrorPath, new HmapKey(serviceProxy.getProviderURN().toString()));
		
		this.context.getScheduler().scheduleThread(this.commThread);
		
		this.context.getScheduler().scheduleThread(this.chunkMailer);
		// Period 200, ten times shorter than the sync request period below; each tick sends at
		// most one chunk per sender, so a 7000-byte blob needs at least three ticks.
		this.chunkMailer.enablePeriodicEvents(200);
		
		// Any role other than pushrole, including an unknown string, makes this peer ask for the
		// others' subtrees by sending syncget every 2000.
		if (!mirrorRole.equals(HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSH))
		{
			this.syncThread = new SyncThread();
			this.context.getScheduler().scheduleThread(this.syncThread);
			this.syncThread.enablePeriodicEvents(2000);
		}	
	}
	
	public PalcomPriorityThread getCommThread()
	{
		return this.commThread;
	}
	
	/**
	 * Holds one leaf per requesting URN: absent means never asked, false means asked but nothing
	 * sent yet, true means the subtree was handed to the mailer or the peer reported syncgot.
	 */
	private HmapDir getSyncDir()
	{
		return this.resolveDirLocally("synced");
	}
	
	private HmapDir getThisMirrorDir()
	{
		return this.resolveDir(this.localMirrorPath);
	}

	private HmapDir getMirrorDir()
	{
		return this.resolveDir(this.mirrorPath);
	}
	
 	public class HmapMirrorerCommunicationThread extends PalcomPriorityThread
	{
		/**
		 * Blocks on each event and dispatches CommandEvents by command ID: Inbound carries a
		 * mirrored event, SyncIn carries sync traffic; other IDs and other event types are
		 * dropped.
		 */
		public void run()
		{
			while (true)
			{
				Event tmp = waitEvent();
				if(tmp instanceof CommandEvent) {
					CommandEvent event = (CommandEvent) tmp;
					if ("Inbound".equals(event.getCommand().getID()))
					{
						byte[] byteURN = event.getCommand().getParam("URN").getData();
						byte[] bytePath = event.getCommand().getParam("path").getData();
						byte[] byteCommand = event.getCommand().getParam("command").getData();
						byte[] byteParameters = event.getCommand().getParam("parameters").getData();
						this.inbound(byteURN, bytePath, byteCommand, byteParameters);
					}
					else if ("SyncIn".equals(event.getCommand().getID()))
					{
						byte[] byteURN = event.getCommand().getParam("URN").getData();	
						byte[] byteCommand = event.getCommand().getParam("command").getData();
						byte[] byteData = event.getCommand().getParam("data").getData();
						byte[] byteCounter = event.getCommand().getParam("counter").getData();
						this.syncIn(byteURN,byteCommand, byteData, byteCounter);
					}
				}
			}
		}
		
		/**
		 * Handles the five sync commands; urn names the peer the message concerns: for syncget it
		 * is the requester, and for syncdatachunked and syncgotchunk it is the requester the data
		 * is addressed to.
		 */
		private void syncIn(byte[] byteURN, byte[] byteCommand, byte[] byteData, byte[] byteCounter)
		{
			String urn = new String(byteURN);
			String command = new String(byteCommand);
		
			if (command.equals(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GET))
			{
				// Sync Get
				HmapLeaf tmp = HmapMirrorerCommunication.this.getSyncDir().resolveLeafLocally(urn);
				
				// A first request from this URN records false and goes on; a false leaf also goes
				// on, so a request whose answer found no local subtree is retried next time; a
				// true leaf stops here.
				if (tmp == null)
					HmapMirrorerCommunication.this.getSyncDir().addNode(new HmapLeaf(urn,"false"));
				else if (tmp.getValue().equals("true"))
					return; 

				// Ok, let's get the data out
				HmapDir outDir = HmapMirrorerCommunication.this.getThisMirrorDir();
				
				// if there is something to send
				if (outDir != null)
				{
					// This branch always sends the subtree through the chunker, never as a single
					// syncdata message.
					byte[] data = HmapMirrorerCommunication.this.typeManager.serialize(outDir);
					// mark it as was sent ... 
					tmp = HmapMirrorerCommunication.this.getSyncDir().resolveLeafLocally(urn);
					// Re-resolved because tmp was null when the leaf was just created; marking
					// true before mailing makes later syncget from this URN return early even
					// while chunks are still in flight.
					if (tmp != null)
						tmp.setValue("true");
					
					// send it
					HmapMirrorerCommunication.this.chunkMailer.mailBlob(urn, data);
				}

			}
			else if (command.equals(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT))
			{
				// Got data and now I know
				HmapLeaf urnLeaf = HmapMirrorerCommunication.this.getSyncDir().resolveLeafLocally(urn);
				// Only an existing leaf is updated; a syncgot for a URN never seen by syncget is
				// ignored.
				if (urnLeaf != null)
					urnLeaf.setValue("true");

			}
			else if (command.equals(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT_CHUNK))
			{
				// chunks send, anymore ?
				HmapMirrorerCommunication.this.chunkMailer.chunkAck(urn, new String(byteCounter));
			}
			else if (command.equals(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_DATA))
			{
				// I have data
				if (urn.equals(HmapMirrorerCommunication.this.serviceProxy.getProviderURN().toString()))
				{
					// trust our mirror
					HmapNode data = HmapMirrorerCommunication.this.typeManager.deSerialize(byteData);
					
					// Accepted only when urn names this provider; a null result from deSerialize
					// sends nothing, neither the addNode nor the syncgot reply.
					if (data != null)
					{
						// inject it 
						HmapMirrorerCommunication.this.commInvokator.injectMirrorEvent(HmapMirrorerCommunication.this.mirrorPath, "addNode", data);
						
						// tell got all of it
						Command outCommand = (Command) HmapMirrorerCommunication.this.serviceProxy.findItem("SyncOut");
						// Replies syncgot carrying this provider's URN, which the other side uses
						// to set its synced leaf for this peer to true.
						Param outURN = outCommand.getParam("URN");
						outURN.setData(HmapMirrorerCommunication.this.serviceProxy.getProviderURN().toString().getBytes());
						Param theCommand = outCommand.getParam("command");
						theCommand.setData(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT.getBytes());
						outCommand.invoke();  
					}
				}				
			}
			else if (command.equals(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_DATA_CHUNKED))
			{
				// chunked data comes in, collect
				HmapMirrorerCommunication.this.chunkMailer.chunk(urn, byteData, new String(byteCounter));
			}
		}

		/**
		 * Maps a received event into the local mirror: a non-empty path is treated as relative and
		 * merged onto mirrorPath, an empty path targets mirrorPath plus the sender's URN, matching
		 * how sendOutbound encodes paths; empty parameters become null.
		 */
		private void inbound(byte[] byteURN, byte[] bytePath, byte[] byteCommand, byte[] byteParameters)
		{
			String URN = new String(byteURN);
			HmapPath toPath = HmapMirrorerCommunication.this.mirrorPath;
			String command = new String(byteCommand);
			
			if (bytePath.length > 0)
			{
				// the path inside mirror was determined 
				HmapPath tmpPath = HmapPath.fromString(new String(bytePath));
				toPath = HmapPath.mergePaths(toPath, tmpPath);
			}
			else
			{
				// it should be added directly under mirror
				toPath = new HmapPath(HmapMirrorerCommunication.this.mirrorPath, new HmapKey(URN));
			}
			
			HmapNode parameters = null;
			if (byteParameters.length > 0)
			{
				parameters = HmapMirrorerCommunication.this.typeManager.deSerialize(byteParameters);
			}
			
			// inject into invokator ...
			HmapMirrorerCommunication.this.commInvokator.injectMirrorEvent(toPath, command, parameters);
		}		
	}
 	
 	/**
 	 * Sends a syncget request carrying this provider's URN on every periodic event; the event
 	 * content is ignored.
 	 */
 	public class SyncThread extends PalcomPriorityThread
 	{
 		public void run()
 		{
 			while (true)
 			{
 				waitEvent();
 				sendSyncEvent();
 			}
 		}
 		
 		private void sendSyncEvent()
 		{
 			Command outCommand = (Command) HmapMirrorerCommunication.this.serviceProxy.findItem("SyncOut"); 
 			Param urnParam = outCommand.getParam("URN");
 			urnParam.setData(HmapMirrorerCommunication.this.serviceProxy.getProviderURN().toString().getBytes());
 			Param command = outCommand.getParam("command");
 			command.setData(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GET.getBytes());
 			outCommand.invoke();
 		}
 	}
	
	public class HmapMirrorerCommunicationHandler extends AbstractHandler {

		private final static String description = "";
		private final static String name = "Mirrorer Communication Handler";
		
		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		/**
		 * Forwards only sendmessage events whose parameters are a leaf holding an HmapEvent; the
		 * wrapped event's target path, command and parameters go out, and anything else is
		 * dropped.
		 */
		public void handle(HmapEvent event)
		{	
			if (event.getCommand().equals(HMAPMIRRORERCOMMUNICATION_COMMAND_SENDMESSAGE))
			{
				 if (event.getParameters() != null && event.getParameters().isLeaf()) 
				 {
					 HmapLeaf mirrEvent = event.getParameters().asLeaf();
					 
					 if (mirrEvent.getValue() != null && mirrEvent.getValue() instanceof HmapEvent)
					 {
						 HmapEvent outEvent = (HmapEvent) mirrEvent.getValue();
						 HmapPath tmpPath = outEvent.getToPath();
						 String command = outEvent.getCommand();
						 HmapNode outParams = outEvent.getParameters();
						 this.sendOutbound(tmpPath, command, outParams);
					 }
				 }
			}
		}
		
		/**
		 * Sets all four Outbound params on every call, in both branches, so no value from a
		 * previous message is left behind, then invokes the command.
		 */
		private void sendOutbound(HmapPath tmpPath, String stringCommand, HmapNode outParams)
		{
			 Command outCommand = (Command) HmapMirrorerCommunication.this.serviceProxy.findItem("Outbound"); 
			 Param urnParam = outCommand.getParam("URN");
			 urnParam.setData(HmapMirrorerCommunication.this.serviceProxy.getProviderURN().toString().getBytes());
			 
			 Param path = outCommand.getParam("path");
			 // Drops the first mirrorPath.getLength() keys, so with a two-key mirrorPath a
			 // four-key target is sent as its last two keys; a target equal to mirrorPath goes out
			 // as an empty path, which inbound maps to mirrorPath plus this URN.
			 if (!tmpPath.equals(HmapMirrorerCommunication.this.mirrorPath))
			 {
				tmpPath = tmpPath.subPath(HmapMirrorerCommunication.this.mirrorPath.getLength(), tmpPath.getLength());
				path.setData(tmpPath.toString().getBytes());	
			 }
			 else
			 {
				path.setData(new byte[0]);
			 }
			 
			 Param command = outCommand.getParam("command");
			 command.setData(stringCommand.getBytes());
			 
			 // Null parameters are sent as zero bytes, which inbound turns back into null.
			 if (outParams != null)
			 {
				 Param parameters = outCommand.getParam("parameters");
				 parameters.setData(HmapMirrorerCommunication.this.typeManager.serialize(outParams));	 
			 }
			 else
			 {
				 outCommand.getParam("parameters").setData(new byte[0]);
			 }
			 
			 outCommand.invoke();
		}		
	}
	
	/**
	 * Entry point for events arriving from peers; every injected event is passed to the enclosing
	 * node's invokation with this invokator as its source.
	 */
	public class HmapMirrorerCommunicationInvokator extends AbstractInvokator
	{
		private final static String description = "";
		private final static String name = "";
		
		public HmapMirrorerCommunicationInvokator(HmapNode associatedNode)
		{
			super(associatedNode);
		}
		
		public String getDescription()
		{
			return description;
		}

		public String getName()
		{
			return name;
		}
		
		// expects that a HmapPath, Command and Parameters above are enough to produce event
		// with source deduced
		public void injectMirrorEvent(HmapPath path, String command, HmapNode parameters)
		{			
			HmapMirrorerCommunication.this.invokation(this, path, command, parameters);			
		}
	}	
	
	/**
	 * Timer-driven chunk transport: senders and receivers are kept per peer URN and created on
	 * first use, so transfers for different URNs stay apart, while the run loop drives every
	 * sender.
	 */
	public class ChunkMailer extends PalcomPriorityThread
	{
		/**
		 * URN to ChunkMailerSender and URN to ChunkMailerReceiver; entries are never removed, so a
		 * URN's sender and receiver are reused for later blobs.
		 */
		private HashMap senders;
		private HashMap receivers;
		private ServiceProxy proxy;
		
		public ChunkMailer (ServiceProxy proxy)
		{
			this.senders = new HashMap();
			this.receivers = new HashMap();
			this.proxy = proxy;
		}
		
		/**
		 * Reuses the URN's sender if there is one, otherwise creates it; the blob is handed over
		 * before the new sender is stored.
		 */
		public void mailBlob (String URN, byte[] data)
		{
			if (this.senders.containsKey(URN))
			{
				ChunkMailerSender tmp = (ChunkMailerSender) this.senders.get(URN);
				tmp.mailBlob(data);
			}
			else
			{
				ChunkMailerSender tmp = new ChunkMailerSender(this.proxy, URN, this);
				tmp.mailBlob(data);
				this.senders.put(URN, tmp);
			}
		}
		
		/**
		 * Same lookup-or-create pattern as mailBlob, for incoming chunks addressed to URN.
		 */
		public void chunk(String URN, byte[] data, String counter)
		{
			if (this.receivers.containsKey(URN))
			{
				ChunkMailerReceiver tmp = (ChunkMailerReceiver) this.receivers.get(URN);
				tmp.processChunk(data, counter);
			}
			else
			{
				ChunkMailerReceiver tmp = new ChunkMailerReceiver(this.proxy, URN, this);
				tmp.processChunk(data, counter);
				this.receivers.put(URN, tmp);
			}
		}
		
		/**
		 * Acknowledgements for a URN that has no sender are ignored.
		 */
		public void chunkAck(String URN, String counter)
		{
			if (this.senders.containsKey(URN))
			{
				ChunkMailerSender tmp = (ChunkMailerSender) this.senders.get(URN);
				tmp.ackChunk(counter);
			}
		}

		
		/**
		 * Each periodic event asks every sender to send once; chunks leave a sender's map only
		 * when acknowledged, so an unacknowledged chunk is sent again on later ticks.
		 */
		public void run()
		{
			while (true)
			{
				waitEvent();
				
				// on each timer event let all senders send their data ...
				Collection ss = this.senders.values();
				Iterator iter = ss.iterator();
				
				while(iter.hasNext())
				{
					((ChunkMailerSender)iter.next()).sendOut();
				}
			}
		}
	}
	
	/**
	 * Reassembles one blob at a time for one URN and answers each newly stored chunk with
	 * syncgotchunk.
	 */
	private class ChunkMailerReceiver
	{
		private String URN;
		private ChunkMailer parent;
		/**
		 * -1 with chunks null means idle; otherwise it counts the chunks still missing from the
		 * current blob.
		 */
		private int internalCtr;
		private byte[][] chunks;
		private ServiceProxy proxy;
		
		public ChunkMailerReceiver(ServiceProxy proxy, String URN, ChunkMailer parent)
		{
			this.internalCtr = -1;
			this.chunks = null;
			this.URN = URN;
			this.parent = parent;
			this.proxy = proxy;
		}
		
		public void processChunk(byte[] data, String counter)
		{
			// Counter text is num;of with num counted from 1; anything without exactly one
			// semicolon, or with a non-numeric part, is ignored.
			String[] ctrs = counter.split(";"); // num;of
			if (ctrs.length == 2)
			{
				int num;
				int of;
				try
				{
					num = Integer.parseInt(ctrs[0]);
					of = Integer.parseInt(ctrs[1]);
				}
				catch (NumberFormatException e)
				{
					return;
				}
				
				// Rejects out-of-range numbers: 3;2 and 0;2 are dropped, 2;2 is accepted.
				if (of <= 0 || num < 1 || num > of)
					return;
				// While a blob is being collected, a chunk announcing a different total is
				// dropped.
				if (this.chunks != null && of != this.chunks.length)
					return;
				
				// First chunk of a new blob: the array is sized from of and the count starts at of
				// minus one, so 2;3 leaves internalCtr at 2, and a single-chunk blob 1;1 completes
				// at once.
				if (this.internalCtr == -1 && this.chunks == null)
				{
					this.chunks = new byte[of][];
					this.chunks[num - 1] = data;
					
					this.internalCtr = of;
					this.internalCtr--;
					
					// chunk send
					Command outCommand = (Command) this.proxy.findItem("SyncOut"); 
					Param URNp = outCommand.getParam("URN");
					URNp.setData(URN.getBytes());				
					Param command = outCommand.getParam("command");
					command.setData(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT_CHUNK.getBytes());
					Param counterp = outCommand.getParam("counter");
					// Echoes the received counter unchanged so the sender can match it against its
					// own chunk number and total.
					counterp.setData(counter.getBytes()); // reverse back
					outCommand.invoke();
				}
				else if (this.chunks[num - 1] == null)
				{
					// Stores a chunk not yet held; a chunk already held is neither stored nor
					// acknowledged again.
					this.chunks[num - 1] = data;					
					this.internalCtr--;
					
					// chunk send
					Command outCommand = (Command) this.proxy.findItem("SyncOut"); 
					Param URNp = outCommand.getParam("URN");
					URNp.setData(URN.getBytes());				
					Param command = outCommand.getParam("command");
					command.setData(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_GOT_CHUNK.getBytes());
					Param counterp = outCommand.getParam("counter");
					counterp.setData(counter.getBytes()); // reverse back
					outCommand.invoke();
				}
				// else the chunk was already received, nothing to do
				
				// check if all chunks arrived ...
				if (this.internalCtr == 0)
				{
					// The count reaches zero only when every slot is filled, so the lengths can be
					// summed: chunks of 3000, 3000 and 1000 bytes give a 7000-byte buffer, copied
					// in chunk order.
					int siz = 0;
					// compute size
					for (int i=0; i<this.chunks.length; i++)
					{
						siz += this.chunks[i].length;
					}
					
					byte[] outData = new byte[siz];
					int ct = 0;
					for (int i=0; i<this.chunks.length; i++)
					{
						for(int j=0; j<this.chunks[i].length; j++)
						{
							outData[ct] = this.chunks[i][j];
							ct++;
						}
					}
					// The reassembled subtree is added at mirrorPath in one addNode event.
					HmapNode nn = HmapMirrorerCommunication.this.typeManager.deSerialize(outData);
					HmapMirrorerCommunication.this.commInvokator.injectMirrorEvent(HmapMirrorerCommunication.this.mirrorPath, "addNode", nn);

					// Back to idle so the next blob for this URN starts with a fresh array.
					this.internalCtr = -1;
					this.chunks = null;
				}
			}			
		}
	}
	
	/**
	 * Sends one blob at a time to one URN: chunkit fills outgoing, sendOut emits one chunk per
	 * tick, and ackChunk removes acknowledged chunks and starts the next queued blob once all are
	 * gone.
	 */
	private class ChunkMailerSender
	{
		private String URN;
		private ChunkMailer parent;
		/**
		 * Chunk number to chunk bytes for the current blob; null until the first blob, then kept
		 * and only emptied by acknowledgements.
		 */
		private HashMap outgoing;
		/**
		 * Total chunks of the current blob and how many are still unacknowledged; both -1 until
		 * the first blob.
		 */
		private int outgoingCount;
		private int outgoingLeft;
		/**
		 * Blobs waiting for the current one to be fully acknowledged, oldest first.
		 */
		private ArrayList queue;
		private ServiceProxy proxy;
		
		public ChunkMailerSender(ServiceProxy proxy, String URN, ChunkMailer parent)
		{
			this.outgoingCount = -1;
			this.outgoingLeft = -1;
			this.URN = URN;
			this.parent = parent;
			this.queue = new ArrayList();
			this.proxy = proxy;
		}
		
		public void mailBlob(byte[] data)
		{
			// Only the first blob is chunked directly; once outgoing exists, later blobs are
			// appended to the queue and taken from it only inside ackChunk.
			if (this.outgoing == null)
			{
				// it is the same as if added in queue
				chunkit(data);
			}
			else
			{
				this.queue.add(this.queue.size(), data);
			}
		}
		
		public void ackChunk(String counter)
		{
			String[] ctrs = counter.split(";"); // num;of
			if (ctrs.length == 2)
			{
				int num = Integer.parseInt(ctrs[0]);
				int of = Integer.parseInt(ctrs[1]);
				
				// An acknowledgement counts only if its total matches the current blob and the
				// chunk is still pending, so a repeated acknowledgement leaves outgoingLeft
				// unchanged.
				if (of == this.outgoingCount)
				{
					// yes for me
					if (this.outgoing.containsKey(num))
					{
						this.outgoing.remove(num);
						this.outgoingLeft--;
					}
				} 
				
				// now let's see if we have some to send out
				if (this.outgoingLeft == 0 && this.outgoing.isEmpty() && !this.queue.isEmpty())
				{
					// we sent all of them, and the outgoing chunks are empty
					byte[] tmp = (byte[]) this.queue.get(0);
					// Starts the oldest queued blob only after every chunk of the current one was
					// acknowledged.
					this.queue.remove(0);
					chunkit(tmp);
				}
			}
		}
		
		/**
		 * Splits data into chunks numbered from 1, each 3000 bytes except the last, which holds
		 * length % 3000 bytes, and sets both counters to the chunk count.
		 */
		private void chunkit(byte[] data)
		{
			if (this.outgoing == null)
				this.outgoing = new HashMap();

			// divide data into packs ...
			int ct = data.length / CHUNK_SIZE + 1;
			
			for (int i=0; i<ct; i++)
			{
				if (i < ct-1)
				{
					// Chunk i copies bytes 3000*i up to 3000*(i+1), so chunk number 2 holds bytes
					// 3000 to 5999.
					byte[] tmp = new byte[CHUNK_SIZE];
					
					for (int j=CHUNK_SIZE*i; j< (i+1)*CHUNK_SIZE; j++)
					{
						tmp[j-CHUNK_SIZE*i] = data[j];
					}
					this.outgoing.put(i+1, tmp); // first chunk number is 1
				}
				else
				{
					byte[] tmp = new byte[data.length % CHUNK_SIZE];
					
					for (int j=CHUNK_SIZE*i; j < (i)*CHUNK_SIZE + data.length % CHUNK_SIZE; j++)
					{
						tmp[j - CHUNK_SIZE*i] = data[j];
					}
					this.outgoing.put(i+1, tmp); // first chunk number is 1
				}
			}
			
			this.outgoingCount = ct;
			this.outgoingLeft = ct;
		}
		
		public void sendOut()
		{
			// Does nothing when no chunk is pending; otherwise it sends the first key the map's
			// iteration yields, which stays in the map, so that same chunk goes out on each tick
			// until acknowledged.
			if (!this.outgoing.isEmpty() && this.outgoingCount != -1 && this.outgoingLeft != -1)
			{
				Object num = this.outgoing.keySet().iterator().next();
				byte[] tmp = (byte[]) this.outgoing.get(num);
				
				// chunk send
				Command outCommand = (Command) this.proxy.findItem("SyncOut"); 
				Param URNp = outCommand.getParam("URN");
				URNp.setData(URN.getBytes());				
				Param command = outCommand.getParam("command");
				command.setData(HMAPMIRRORERCOMMUNICATION_SYNC_COMMAND_DATA_CHUNKED.getBytes());
				Param data = outCommand.getParam("data");
				data.setData(tmp);
				Param counterp = outCommand.getParam("counter");
				// Counter is num;total, for example 2;3, the form ChunkMailerReceiver parses and
				// echoes back.
				counterp.setData(( num + ";" + this.outgoingCount).getBytes());
				outCommand.invoke();				
			}
		}
	}
}
