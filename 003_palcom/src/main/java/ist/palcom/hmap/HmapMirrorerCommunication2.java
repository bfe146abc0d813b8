/*
 * Same mirror node as HmapMirrorerCommunication, but chunked transport is delegated to
 * ChunkMailerThread, which is given the proxy and this node. The handler unwraps local sendmessage
 * events and passes them to mirrorOut. getInvokator and getLocalMirrorDir expose the injection
 * point and this peer's own subtree to other code. Peers whose role is not pushrole send a sync
 * request through MirrorOut every 2000. Construct, then call start.
 */
package ist.palcom.hmap;

import ist.palcom.communication.ChunkMailerThread;
import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

public class HmapMirrorerCommunication2 extends HmapDir
{
	public static final String HMAPMIRRORERCOMMUNICATION_NAME = "mirrorercommunication";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNCED_NAME = "synced";
	public static final String HMAPMIRRORERCOMMUNICATION_COMMAND_SENDMESSAGE = "sendmessage";
	
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSH = "pushrole";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PULL = "pullrole";
	public static final String HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSHPULL = "pushpullrole";

	private HmapPath mirrorPath;
	private HmapPath localMirrorPath;
		
	private ServiceProxy serviceProxy;
	
	public HmapMirrorerCommunicationInvokator commInvokator;
	private String mirrorRole;
	
	private SyncThread syncThread;
	
	private ChunkMailerThread chunkMailerThread;
	
	private DeviceContext context;
	
	public HmapMirrorerCommunication2(DeviceContext context, HmapPath mirrorPath, ServiceProxy serviceProxy, String mirrorRole)
	{
		super(HMAPMIRRORERCOMMUNICATION_NAME, "HmapMirrorerCommunication2", "1.0", "ist.palcom.visualization.communication.HmapMirrorerCommunication2");
		this.context = context;
		this.mirrorPath = mirrorPath;
		this.serviceProxy = serviceProxy;
		this.mirrorRole = mirrorRole;
		
		// Created here but scheduled only by start.
		this.chunkMailerThread = new ChunkMailerThread(serviceProxy, this);
		
		// on top root synced
		this.addNode(new HmapDir(HMAPMIRRORERCOMMUNICATION_SYNCED_NAME));
		
		// invokator what comes is injected ...
		commInvokator = new HmapMirrorerCommunicationInvokator(this);
		this.addInvokator(commInvokator);
		
		// handler what goes out is routed ...
		this.addHandler(new HmapMirrorerCommunicationHandler());
	}	
	
	/**
	 * Returns the chunk mailer thread, since this class has no separate comm thread.
	 */
	public PalcomPriorityThread getCommThread()
	{
		return this.chunkMailerThread;
	}
	
	public void start()
	{
		this.localMirrorPath = new HmapPath(mirrorPath, new HmapKey(serviceProxy.getProviderURN().toString()));
		
		this.context.getScheduler().scheduleThread(this.chunkMailerThread);
		
		// Period 25, far shorter than the 2000 between sync requests.
		this.chunkMailerThread.enablePeriodicEvents(25);
		
		if (!mirrorRole.equals(HMAPMIRRORERCOMMUNICATION_SYNC_ROLE_PUSH))
		{
			this.syncThread = new SyncThread();
			this.context.getScheduler().scheduleThread(this.syncThread);
			this.syncThread.enablePeriodicEvents(2000);
		}	
	}
	
	public HmapMirrorerCommunicationInvokator getInvokator()
	{
		return this.commInvokator;
	}
	
	/**
	 * Resolves this peer's own subtree, mirrorPath plus the provider URN; localMirrorPath is null
	 * before start.
	 */
	public HmapDir getLocalMirrorDir()
	{
		return this.resolveDir(this.localMirrorPath);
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

		public void handle(HmapEvent event)
		{	
			// Forwards only sendmessage events whose parameters are a leaf holding an HmapEvent;
			// everything else is dropped.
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
						 // The wrapped event's path, command and parameters are passed to
						 // mirrorOut as they are.
						 HmapNode outParams = outEvent.getParameters();
						 
						 // going to mirror ...
						 HmapMirrorerCommunication2.this.chunkMailerThread.mirrorOut(tmpPath, command, outParams);
					 }
					 
				 }
			}
		}		
	}
	
	public class HmapMirrorerCommunicationInvokator extends AbstractInvokator
	{
		public HmapMirrorerCommunicationInvokator(HmapNode associatedNode)
		{
			super(associatedNode);
		}
		
		public String getDescription()
		{
			return "";
		}

		public String getName()
		{
			return "";
		}
		
		// expects that a HmapPath, Command and Parameters above are enough to produce event
		// with source deduced
		public void injectMirrorEvent(HmapPath path, String command, HmapNode parameters)
		{		
			HmapMirrorerCommunication2.this.invokation(this, path, command, parameters);			
		}
	}	
	
	/**
	 * Field initializers run when start constructs this thread, so MirrorOut and its fromURN and
	 * commandID params are looked up once and the same objects are refilled on every tick.
	 */
	public class SyncThread extends PalcomPriorityThread
 	{
 		Command outCommand = (Command) HmapMirrorerCommunication2.this.serviceProxy.findItem("MirrorOut"); 
 		Param URN = outCommand.getParam("fromURN");
 		Param command = outCommand.getParam("commandID");

 		public void run()
 		{
 			while (true)
 			{
 				waitEvent();
 				// send sync event
 				URN.setData(HmapMirrorerCommunication2.this.serviceProxy.getProviderURN().toString().getBytes());
 				command.setData("sync".getBytes());
 				outCommand.invoke();
 			}
 		}
 	}

}
