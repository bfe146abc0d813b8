/*
 * Turns assembly connection declarations into watcher threads that follow discovery info and tell
 * the assembly when a declared connection becomes possible, is replaced or is lost. Requests
 * arrive through putEvent on ResourceThread, and each active ConnectionDecl gets its own
 * ConnectionRequestThread, kept in connectionDeclToThread until it is cancelled or the manager
 * stops. InfoThread stores every received info in remoteInfoHandler, the shared store of known PRD
 * data, and subscribes to service lists and connections of each device it hears of. Each
 * connection thread checks incoming and periodically replayed infos against a single or an
 * alternative request, and posts ResourceResponseEvents with codes 1, 2 or 3 to the assembly's
 * receiver.
 */
package ist.palcom.assembly.manager;

import ist.palcom.assemblies.Assembly;
import ist.palcom.assemblies.IResourceManager;
import ist.palcom.assemblies.ResourceRequestEvent;
import ist.palcom.assemblies.ResourceResponseEvent;
import ist.palcom.collections.LinearMap;
import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.RemoteConnectHelper;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.info.ModifiableInfoHandler;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.AltServiceDecl;
import ist.palcom.resource.descriptor.AltServiceDeclList;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceExp;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A resource manager for assemblies.
 * It spawns a thread for each declaration per assembly.
 * 
 * The threads listen for info about PRD Services and Devices, and try satisfy the declarations.
 */
public class ResourceManager3 extends AbstractService implements IResourceManager {

	public static final String URN_SUFFIX = "resourceManager";
	
	/**
	 * Service Name - aka. control name
	 */
	public static final String SERVICE_NAME = "ResourceManager";

	/**
	 * Single consumer of resource requests, so declarations are handled one request at a time, in
	 * arrival order.
	 */
	private ResourceThread resourceThread = new ResourceThread();
	/**
	 * Registered in the constructor as the PRDDevice receiver; every device info it gets widens
	 * the subscriptions.
	 */
	private InfoThread infoThread = new InfoThread();
	/**
	 * Written by InfoThread and read by every connection thread and by tryLoadingSoftwareComponent
	 * to judge whether a connection is possible.
	 */
	private ModifiableInfoHandler remoteInfoHandler = new ModifiableInfoHandler();
	/**
	 * Maps each active ConnectionDecl to its ConnectionRequestThread, so a later inactive request
	 * or stop can find and terminate it.
	 */
	private LinearMap connectionDeclToThread = new LinearMap();
	private RemoteConnectHelper rch;

    public ResourceManager3(DeviceContext context, String urnLeaf, String serviceName) throws IOException {
        super(context, urnLeaf, serviceName, createServiceProxy(serviceName));
        // Registering infoThread first is what starts discovery: service list and connection
        // subscriptions are only made once a device info reaches it.
        context.getResourceManager2().updatePRDDeviceReceiver(infoThread);
        context.getScheduler().scheduleThread(resourceThread);
        context.getScheduler().scheduleThread(infoThread);
        rch = new RemoteConnectHelper(context);
    }
    
    /**
     * Defaults service to "ResourceManager"
     *  
     * @throws IOException
     */
    public ResourceManager3(DeviceContext context, URN urn) throws IOException {
        this(context, urn.getLeaf().getString(), SERVICE_NAME);
    }

    
    /**
     * Start resource manager
     */
    public void start() throws IOException {
        super.start();
    }

    /**
     * Stop resource manager
     */
    public void stop() throws IOException {
        // The manager threads stop first, then every connection thread still in the map; the map
        // entries themselves are left in place.
        resourceThread.terminate();
        infoThread.terminate();
        for (Object t : connectionDeclToThread.values()) {
            ((PalcomThread) t).terminate();
        }
        super.stop();
    }
	
	/**
	 * Connects the declared device's ServiceManager subservice to this assembly, invokes its
	 * "load" command with the component URN, then asks to disconnect. Nothing happens if the
	 * device isn't declared in the assembly info or the connection isn't possible yet.
	 */
	protected void tryLoadingSoftwareComponent(Assembly assembly, PRDAssembly ai, URN urn) {
		DeviceDecl dev = ai.lookupDevice(urn.getDeviceURN());
		if (dev != null) {
			URN swcmanurn = dev.getURN().createSubUrn(new URNLeaf("ServiceManager"));
			PRDConnection ci = new PRDConnection(swcmanurn, assembly.getServiceInfo().getURN());
			
			if (!remoteInfoHandler.connectionIsPossible(ci)) 
			{
			    return;
			}
		    rch.doConnect(ci,5000,20000);
			
			// The proxy may be null if the connection didn't come up; then no load is sent, but
			// the disconnect below is still requested.
			ServiceProxy sp = assembly.getServiceProxyForUrn(swcmanurn);
			if (sp != null) {
				ControlItem item = sp.findItem("load");
				if (item instanceof Command) {
					Command command = (Command) item;
					// The URN string is encoded with the platform default charset as the command's
					// first parameter.
					command.getParam(0).setData(urn.getString().getBytes());
					DebugDispatcher.debug("ResourceManager trying to load SWC " + urn, 32);
					command.invoke();
				} else {
					DebugDispatcher.debug("tryLoading...:Not a command "+item , 32);
				}
			}
			try {
				context.getRemoteConnectManager().requestDisconnect(ci);
			}
			catch (IOException ie) {
				ie.printStackTrace();
			} 
		}
		
	}
	
	/**
	 * Loops forever; events other than ResourceRequestEvent are taken and dropped.
	 */
	private class ResourceThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof ResourceRequestEvent) {
					DebugDispatcher.debug("ResourceManager :"+event, 32);
					processResourceRequest((ResourceRequestEvent) event);
				}
			}
		}
	}

	/**
	 * Assumes every event it receives is an InfoEvent.
	 */
	private class InfoThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				// The info is stored before subscribing, so the periodic replay in connection
				// threads already sees it.
				remoteInfoHandler.infoReceived(event);
				URN deviceURN = event.getInfo().getDeviceURN();
				// These subscriptions are renewed for every info, whatever its type, for the
				// device it concerns.
				context.getResourceManager2().updatePRDServiceListReceiver(deviceURN, this);
				context.getResourceManager2().updatePRDConnectionReceiver(deviceURN, this);
				// A subservice is named in its parent service's list, whatever its URN shows of
				// the parent: the list of each service listed is asked for too.
				if (event.getInfo() instanceof PRDServiceList) {
					PRDServiceList sl = (PRDServiceList) event.getInfo();
					for (int i = 0; i < sl.getNumPRDService(); i++) {
						context.getResourceManager2().updatePRDServiceListReceiver(sl.getPRDService(i).getURN(), this);
					}
				}
			}
		}
	}

	
	/**
	 * Starts a connection request thread for an active declaration, or cancels it otherwise.
	 * @param rre
	 */
	private void doProcessConnectionDecl(ConnectionDecl connectionDecl, ResourceRequestEvent rre) {
	    ServiceExp prov = connectionDecl.getProvider();
		ServiceExp cust = connectionDecl.getCustomer();
		try {
		    DebugDispatcher.debug("ResourceManager.doProcessConnectionDecl: "+connectionDecl + "(" + rre.isActive() + ")", 32);
		    // An active request starts a watcher thread; an inactive one terminates the thread of
		    // the same declaration, if any.
		    if (rre.isActive()) {
		        PalcomThread t;
		        // The single kind is used only when both ends are single; otherwise one end is an
		        // alternative list.
		        if (servicesAreSingle(prov, cust)) {
		            SingleConnectionRequest singleConnectionRequest = new SingleConnectionRequest(connectionDecl, rre.getAssembly(), rre.getReceiver());
		            t = new ConnectionRequestThread(singleConnectionRequest);
		        } else {
		            AltConnectionRequest altConnectionRequest = new AltConnectionRequest(connectionDecl, rre.getAssembly(), rre.getReceiver());
		            t = new ConnectionRequestThread(altConnectionRequest);
		        }
		        context.getScheduler().scheduleThread(t);
		        connectionDeclToThread.put(connectionDecl, t);
			} 
		 	else {
		 	    cancelConnectionRequest(connectionDecl);
		 	}
		} catch(IllegalArgumentException e) {
            DebugDispatcher.debug("ResourceManager.doProcessConnectionDecl: "+e.getMessage(), 32);        
		} catch(Exception e) {
		    DebugDispatcher.debug("ResourceManager.doProcessConnectionDecl: ("+prov + ", " + cust + ")" + e, 32);
		    e.printStackTrace();
		}
	}
	
	/**
	 * Process resource requests
	 * @param rre
	 */
	protected void processResourceRequest(ResourceRequestEvent rre) {
		// A request carries either one declaration or a list, each handled the same way with the
		// same active flag.
		PRDData data = rre.getDeclaration();
		if (data instanceof ConnectionDecl) {
			doProcessConnectionDecl((ConnectionDecl) data, rre);
		} else {
		    if (data instanceof ConnectionDeclList) {
	            
			    ConnectionDeclList cdl = (ConnectionDeclList) data;
	            for (int i=0; i<cdl.getNumConnectionDecl(); i++) {
	                ConnectionDecl connectionDecl = cdl.getConnectionDecl(i);
	                doProcessConnectionDecl(connectionDecl, rre);
	            }
		    } else {
                DebugDispatcher.debug("ResourceManager.addResourceRequest: unknown type:"+data, 32);
			}
		}
		// Runs after every request, including one of unknown type, once any new threads have been
		// scheduled.
		remoteInfoHandler.fireAllInfos();
	}
	
	private void cancelConnectionRequest(ConnectionDecl decl) {
		// Removes the entry, so a second cancel for the same declaration finds null and does
		// nothing.
		PalcomThread t = (PalcomThread) connectionDeclToThread.remove(decl);
		if (t != null) {
		    DebugDispatcher.debug("ResourceManager.cancelConnectionRequest: Killing thread for "+decl.getAssemblyLabel(), 32);
			t.terminate();
		}
	}
	
	
	/**
	 * True only when both ends are single: a ThisService provider and a customer bound to a
	 * SingleServiceDecl give true, but an alternative list on either side gives false.
	 */
	public boolean servicesAreSingle(ServiceExp prov, ServiceExp cust) {
		boolean provIsSingle = serviceExpRefersToSingle(prov);
		boolean custIsSingle = serviceExpRefersToSingle(cust); 
		return provIsSingle && custIsSingle; 
	}
	
	/**
	 * ThisService always counts as single; a ServiceUse depends on its declaration; any other
	 * expression is logged and counts as not single.
	 */
	public boolean serviceExpRefersToSingle(ServiceExp se) {
		boolean seIsSingle = false;
		if (se instanceof ThisService) {
		    seIsSingle = true;
		} else {
			if (se instanceof ServiceUse) {
			    seIsSingle = serviceUseRefersToSingle((ServiceUse) se);
			} else {
				DebugDispatcher.debug("ResourceManager.serviceExpRefersToSingle:"+se.toString() +" not this or ServiceExp?", 32);
			}
		}
		return seIsSingle;
	}
	
	/**
	 * A null use gives false; a use with no declaration throws IllegalArgumentException rather
	 * than returning.
	 */
	private boolean serviceUseRefersToSingle(ServiceUse svc) {
		if (svc != null) {
		    ServiceDecl decl = svc.getDecl();
			if (decl != null) {
				AbstractServiceDecl inner = decl.getDecl();
				return inner instanceof SingleServiceDecl;
			}
			DebugDispatcher.debug("ResourceManager.serviceUseRefersToSingle: no declaration found for " + svc, 32);
			throw new IllegalArgumentException("No declaration found for Service " + svc.getIDforEditing());
			
		} else return false;
	}
	
	private static ServiceProxy createServiceProxy(String controlName) {
        ServiceProxy proxy = new ServiceProxy(controlName);
		return proxy;
    }
	
	
    /**
     * Only queues the event; the request is handled later on resourceThread.
     */
    public void putEvent(ResourceRequestEvent event) {
    	resourceThread.putEvent(event);
    }
	
	
	/**
	 * Holds one declaration with its assembly and the receiver thread that gets
	 * ResourceResponseEvents; its ConnectionRequestThread drives it through checkAgainstInfo,
	 * satisfied, unsatisfied and checkIfPossible.
	 */
	private abstract class ConnectionRequest {
		private ConnectionDecl cd;
		private Assembly assembly;
		private PalcomThread recv;
		
		ConnectionRequest(ConnectionDecl cd, Assembly assembly, PalcomThread recv) {
			this.cd =cd;
			this.assembly = assembly;
			this.recv = recv;
		}
		
		/**
		 * A connection request was satisfied by a PRDConnection that appeared
		 */
		public abstract void satisfied();

		/**
		 * A given connection request was unsatisfied by a PRDConnection that disappeared
		 */
		public abstract void unsatisfied();
		
		/**
		 * @param info a PRDConnection received from a device
		 * @return the info if it matches this connection request, either as the current choice or (if NO alts) the declaration; otherwise null.
		 */
		public abstract PRDConnection getMatchingConnectionInfo(PRDData info);

		/** 
		 * @param x a PRDConnection that appeared or disappeared
		 * @return true if the resource A-->B contains x, as appropriate - as the declaration, or (if app) as the current chosen alternative 
		 */
		public abstract boolean isActiveConnection(PRDConnection x);

		
		/**
		 * @return the cd
		 */
		ConnectionDecl getDeclaration() {
			return cd;
		}
		/**
		 * @return the assembly
		 */
		Assembly getAssembly() {
			return assembly;
		}
		
		/**
		 * @return the recv
		 */
		PalcomThread getReceiver() {
			return recv;
		}
		
		
		/**
		 * @param ie InfoEvent received from another device
		 * @return a ConnectionRequest if info about its PRD match the request (with NO alts) or such a matching alternative; otherwise null. 
		 */
		public abstract ConnectionRequest checkAgainstInfo(InfoEvent ie);

		/**
		 * @return true if this request is an alternative request
		 */
		public abstract boolean isAlternative();
		
		
		public String toString() {
			return getClass().toString() + ":" + getDeclaration().toString();
		}
		
		/**
         * @return true if this request is approx. possible now, from the information processed so far.
         */
        public abstract boolean checkIfPossible();
	}
	
	
	/**
	 * Watches the exact connection from the declaration; sat is set once that connection has been
	 * seen and cleared again when it is lost.
	 */
	private class SingleConnectionRequest extends ConnectionRequest {
		private boolean sat;

		SingleConnectionRequest(ConnectionDecl cd, Assembly assembly, PalcomThread recv) {
			super(cd, assembly, recv);
		}

		
		/**
		 * Each service in the list that is the provider or the customer triggers a code 1 response
		 * when no info about the same connection is known and the connection is possible; a list
		 * naming both ends fires twice.
		 */
		private void fireConnectionResponseIfPossible(PRDServiceList sl) {
			for (int i=0; i<sl.getNumPRDService(); i++) {
			    URN discoveredURN = sl.getPRDService(i).getURN();
				ConnectionDecl cd = getDeclaration();
				if (cd.getProvider().getURN().equals(discoveredURN) || cd.getCustomer().getURN().equals(discoveredURN)) { 
				    PRDConnection ci = cd.asInfo();
				    PRDConnection current = (PRDConnection) remoteInfoHandler.getInfoThatIsAboutTheSameEntity(ci);
					
				    // Handle new connections
					if (current == null) {
						if (remoteInfoHandler.connectionIsPossible(ci)){
							getReceiver().putEvent(new ResourceResponseEvent(cd, ci, 1));
						}
					}
				}
			}
		}
		
		public ConnectionRequest checkAgainstInfo(InfoEvent ie) {
			// While satisfied, all infos are ignored until unsatisfied clears the flag.
			if (sat) {
				return null;
			}
			
			ConnectionRequest result = null;
			
			if (ie.getInfo() instanceof PRDServiceList) {
			    final PRDServiceList sl = (PRDServiceList) ie.getInfo();
				fireConnectionResponseIfPossible(sl);
			}
			
			else if (ie.getInfo() instanceof PRDConnection) {
				ConnectionDecl cd = getDeclaration();
				// Only an exact match with the declared connection returns this, which makes the
				// caller mark the request satisfied.
				if (cd.asInfo().equals(ie.getInfo())) {
					result = this;
				}
			}
			else if (ie.getInfo() instanceof PRDDevice) {
				ConnectionDecl cd = getDeclaration();
				ServiceExp prov = cd.getProvider();
				if (prov instanceof ServiceUse) {
				    final ServiceDecl provDecl = ((ServiceUse) prov).getDecl();
					if ( provDecl != null) {
				        // This request is only built when servicesAreSingle holds, so a ServiceUse
				        // provider's declaration is a SingleServiceDecl.
				        final SingleServiceDecl asd = (SingleServiceDecl) provDecl.getDecl();
				        // The provider's device appeared: try to load its software component there
				        if (asd.getURN().getDeviceURN().equals(((PRDDevice) ie.getInfo()).getDeviceURN())) {
							DebugDispatcher.debug("checkAgainstInfo("+asd.getAssemblyLabel()+"..."+ie.getInfo()+"  try loading...", 32);
							final PRDAssembly assemblyInfo = cd.ai();
					        tryLoadingSoftwareComponent(getAssembly(), assemblyInfo, asd.getURN());
				        }
					}
				}
			}
			return result;
		}
		
		public PRDConnection getMatchingConnectionInfo(PRDData info) {
			PRDConnection ci = getDeclaration().asInfo();
			if (info.equals(ci)) {
				return ci;
			} else {
				return null;
			}
		}
		
		public boolean isAlternative() {
			return false;
		}
		
		public void satisfied() {
			sat = true;
		}
		
		public void unsatisfied() {
			// Code 3 is sent with the declared connection before the flag is cleared.
			getReceiver().putEvent(new ResourceResponseEvent(getDeclaration(), getDeclaration().asInfo(), 3));
			sat = false;
		}

		/**
		 * Active means equal to the declared connection, via getMatchingConnectionInfo.
		 */
		public boolean isActiveConnection(PRDConnection info) {
			return getMatchingConnectionInfo(info) != null;
		}

        public boolean checkIfPossible() {
            PRDConnection ci = getDeclaration().asInfo();
            return remoteInfoHandler.connectionIsPossible(ci);
        }
		
	}
	
	
	/**
	 * One end is a list of alternatives; currentAlternative and currentConnectionInfo hold the
	 * chosen one, and null means none is chosen yet.
	 */
	private class AltConnectionRequest extends ConnectionRequest {
		private AltServiceDecl currentAlternative;
		private PRDConnection currentConnectionInfo;

		private boolean sat;

		
		AltConnectionRequest(ConnectionDecl cd, Assembly assembly, PalcomThread recv) {
			super(cd, assembly, recv);
		}
		
		
		/**
		 * @return true if a response was fired for the given alternative
		 */
		private boolean fireConnectionResponseIfPossible(AltServiceDecl asd, PRDServiceList sl, boolean altProvider) {
	        // A lower priority number wins: with current priority 2 and a possible alternative of
	        // priority 1, the choice switches and code 2 carries new and old connections. The
	        // current alternative again gives code 1 with no old connection; a worse one sends
	        // nothing.
	        boolean result = false;
			for (int i=0; i<sl.getNumPRDService(); i++) {
			    final URN discoveredURN = sl.getPRDService(i).getURN();
				final URN asdURN = asd.getURN(); 
				if (asdURN.equals(discoveredURN)) {
				    PRDConnection ci = connectionInfoForASD(altProvider, getDeclaration(), asd);
				    final PRDConnection current = (PRDConnection) remoteInfoHandler.getInfoThatIsAboutTheSameEntity(ci);
					// Handle new connections
					if (current == null) {
						if (remoteInfoHandler.connectionIsPossible(ci)) {
							if (currentAlternative == null) {
								currentAlternative = asd;
								currentConnectionInfo = ci;
								// The first possible alternative seen becomes the current choice.
								getReceiver().putEvent(new ResourceResponseEvent(getDeclaration(), ci, 1));
							}
							else if (asd.equals(currentAlternative)) {
								getReceiver().putEvent(new ResourceResponseEvent(getDeclaration(), ci, null, 1));
							}
							else if (asd.getPriority() < currentAlternative.getPriority()) {
								// Replace the current alternative with one of higher priority
							    PRDConnection oldCi = currentConnectionInfo;
								currentAlternative = asd;
								currentConnectionInfo = ci;
								sat = false;
								getReceiver().putEvent(new ResourceResponseEvent(getDeclaration(), ci, oldCi, 2));
							}
							// Set even when no event was sent for a worse alternative, which still
							// stops the caller's loop.
							result = true;
						}
					}
				}

			}
			return result;
		}
		
		/**
		 * Finds which end is the alternative list, the provider being checked first, then walks
		 * the alternatives best first. Only a matching PRDConnection while not satisfied returns
		 * non-null.
		 */
		public synchronized ConnectionRequest checkAgainstInfo(InfoEvent ie) {
			final ConnectionRequest result;
		    AltServiceDeclList asdl = null;
			result = null;
			boolean altProvider = false;
			final ConnectionDecl cd = getDeclaration();
			try {
				if (!serviceExpRefersToSingle(cd.getProvider())) {
					asdl = (AltServiceDeclList) cd.getProvider().getDecl().getDecl();
					altProvider = true;
				}
				else if (!serviceExpRefersToSingle(cd.getCustomer())) {
					asdl = (AltServiceDeclList) cd.getCustomer().getDecl().getDecl();
					altProvider = false;
				}
			} catch (Exception e) {
				DebugDispatcher.debug("AltConnectionRequest.checkAgainstInfo:"+e.toString(), 32);
			}
			if (asdl == null) {
				DebugDispatcher.debug("AltConnectionRequest.checkAgainstInfo: adsl == null", 32);
				return null;
			}
			
			// Best-first order means the first alternative that fires a response stops the search.
			ArrayList al = asdl.getChildrenInPriorityOrder();
			Iterator iter = al.iterator();
			while (iter.hasNext()) {
			    AltServiceDecl asd = (AltServiceDecl) iter.next();
				if (ie.getInfo() instanceof PRDServiceList) {
				    PRDServiceList sl = (PRDServiceList) ie.getInfo();
					if (!fireConnectionResponseIfPossible(asd, sl, altProvider)) {
					    continue;
					}
				}
				else if (ie.getInfo() instanceof PRDConnection) {
				    PRDConnection asdInfo = connectionInfoForASD(altProvider, cd, asd);
					// Any alternative's connection counts here, not only the current one.
					if (sat ||!asdInfo.equals(ie.getInfo())) {
					    continue;
					}
					else return this;
				}
				// Reached for other info types after the first alternative, and after a successful
				// fire.
				break;
			}
			
			return result;
		}
		
		/**
		 * With altProvider the alternative provides to the fixed customer; otherwise the fixed
		 * provider serves the alternative.
		 */
		private PRDConnection connectionInfoForASD(boolean altProvider, ConnectionDecl cd, AltServiceDecl asd) {
			PRDConnection asdInfo;
			if (altProvider) {
			    asdInfo = new PRDConnection(asd.getURN(), cd.getCustomer().getURN());
			} else {
			    asdInfo = new PRDConnection(cd.getProvider().getURN(), asd.getURN());
			}
			return asdInfo;
		}
		
		public PRDConnection getMatchingConnectionInfo(PRDData info) {
			ConnectionDecl cd = getDeclaration();
			
			AltServiceDeclList asdl = null;
			boolean altProvider = false; 
			if (!serviceExpRefersToSingle(cd.getProvider())) {
				asdl = (AltServiceDeclList) cd.getProvider().getDecl().getDecl();
				altProvider = true;
			} else {
				if (!serviceExpRefersToSingle(cd.getCustomer())) {
					asdl = (AltServiceDeclList) cd.getCustomer().getDecl().getDecl();
					altProvider = false;
				} else {
					DebugDispatcher.debug("AltConnectionRequest.checkAgainstInfo: neither provider nor customer is alternative???", 32);
					return null;
				}
			}
			
			// Once an alternative is chosen only its connection matches; before that, any
			// alternative's connection does.
			if (currentConnectionInfo != null) {
				if (currentConnectionInfo.equals(info)) {
					return currentConnectionInfo;
				}
			}
			else {
				for (int i=0; i<asdl.getNumServiceDecl(); i++) {
					AltServiceDecl asd = asdl.getServiceDecl(i);
					PRDConnection ci = connectionInfoForASD(altProvider, cd, asd);
					if (ci.equals(info)) return ci;
				}
				
			}
			return null;
		}
		
		public boolean isAlternative() {
			return true;
		}

		public synchronized void satisfied() {
			sat = true;
		}
		
		public synchronized void unsatisfied() {
			// Code 3 carries the current connection, which is null if none was chosen, and the
			// choice is then reset.
			getReceiver().putEvent(new ResourceResponseEvent(getDeclaration(), currentConnectionInfo, 3));
			currentAlternative = null;
			currentConnectionInfo = null;
			sat = false;
		}
		
		public boolean isActiveConnection(PRDConnection info) {
			return info.isAboutTheSameEntityAs(currentConnectionInfo);
		}


        /**
         * False while no alternative is chosen.
         */
        public boolean checkIfPossible() {
            return currentConnectionInfo != null && remoteInfoHandler.connectionIsPossible(currentConnectionInfo);
        }
	}
	
	
	/**
	 * Runs one ConnectionRequest: subscribes to discovery of both ends, then reacts to info events
	 * and periodic ticks until terminated.
	 */
	private class ConnectionRequestThread extends PalcomPriorityThread {
		
		/**
		 * Interval passed to enablePeriodicEvents for the recheck below.
		 */
		private static final int PERIOD = 1000;

		ConnectionRequest cr;
		
		public ConnectionRequestThread(ConnectionRequest connectionRequest) {
	        cr = connectionRequest;
        }

		public void run() {
			// Subscriptions are made here on the thread itself; terminate undoes the same four
			// registrations.
			cr.getDeclaration().getCustomer().listenForDiscovery(context.getResourceManager2(), this, true);
			cr.getDeclaration().getProvider().listenForDiscovery(context.getResourceManager2(), this, true);
			context.getResourceManager2().updatePRDConnectionReceiver(cr.getDeclaration().getCustomer().getURN().getDeviceURN(), this);
			context.getResourceManager2().updatePRDConnectionReceiver(cr.getDeclaration().getProvider().getURN().getDeviceURN(), this);
			enablePeriodicEvents(PERIOD);
			
            while (true) {
                Event e = waitEvent();
				if (e instanceof InfoEvent) {
					final InfoEvent ie = (InfoEvent) e;
					// Infos to keep are offered to the request; any non-null result marks it
					// satisfied.
					if (ie.infoShouldBeKept()) {
					    final ConnectionRequest req = cr.checkAgainstInfo(ie);
						if (req != null) {
							cr.satisfied();
						}
					}
					else {
						// A vanished connection makes the request unsatisfied only if it is the
						// one the request counts as active.
						if (ie.getInfo() instanceof PRDConnection && !ie.infoShouldBeKept()) {
						    if (cr.isActiveConnection((PRDConnection) ie.getInfo())) {
							    cr.unsatisfied();
							}
						}
						else if (ie.getInfo() instanceof PRDDevice && !ie.infoShouldBeKept()) {
						    // A vanished device makes the request unsatisfied when the stored
						    // infos no longer show it as possible.
						    if (!cr.checkIfPossible()) {
						        cr.unsatisfied();
						    }
						}
					}
				}
				else {
				    // Periodically recheck against all infos known so far
				    if (e instanceof PeriodicEvent) {
				        // Every known info is replayed as one to keep, so a match missed on
				        // arrival, or possible only after later infos, is still found.
				        for (int i=0; i<remoteInfoHandler.getNumberOfInfos(); i++) {
				            PRDData info = remoteInfoHandler.getInfo(i);
				            final ConnectionRequest req = cr.checkAgainstInfo(new InfoEvent(info, true));
				            if (req != null) {
					            cr.satisfied();
				            }
				        }
				    }
				}
			}
		}
		
		
		/**
		 * Unsubscribes before ending the thread, so no further infos are routed to it.
		 */
		public void terminate() {
			cr.getDeclaration().getCustomer().listenForDiscovery(context.getResourceManager2(), this, false);
			cr.getDeclaration().getProvider().listenForDiscovery(context.getResourceManager2(), this, false);
			context.getResourceManager2().removePRDConnectionReceiver(cr.getDeclaration().getCustomer().getURN().getDeviceURN(), this);
			context.getResourceManager2().removePRDConnectionReceiver(cr.getDeclaration().getProvider().getURN().getDeviceURN(), this);
			super.terminate();
		}

	}
	
	
}
