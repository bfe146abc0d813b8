package ist.palcom.services;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinearSet;
import ist.palcom.connections.Connection;
import ist.palcom.connections.ConnectionEvent;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.Service;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.xml.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The default implementation of the <code>Service</code>
 * interface. Inherit from this class to create your own
 * services.<p>
 * The lifecycle works like this. First a
 * <codE>PRDService</code> must be created either with
 * <code>createResourceDescriptor</code>. Then
 * <code>start</code> must be called.
 * <p>
 * To stop the service
 * <code>stop</code> must be called. While the service is
 * running, information about the service must not be
 * changed. If it needs to be changed while the service is
 * running, a new <code>PRDService</code> must be created,
 * the service must be stopped, the information must be
 * changed, and the service must be started again.
 *
 * All methods that do I/O may throw <code>IOException</code>.
 */
public class AbstractService implements Service
{
	/**
	 * The context with which this service was created.
	 */
	protected final DeviceContext context;
	/**
	 * Information about the service.
	 */
	protected final PRDService info;
	/**
	 * A list of the subservices of this service.
	 */
	private final ArrayList subservices;
	/**
	 * A <code>PRDServiceList</code> that has all subservices
	 * in it.
	 */
	protected final PRDServiceList subserviceList;
	/**
	 * The lone service proxy (if any) which generates and
	 * receives commands of this service.
	 */
	private ServiceProxy serviceProxy;
	/**
	 * The remote service proxies connected to this service.
	 */
	private ServiceProxyMonitor remoteServiceProxies;
	/**
	 * The service thread.
	 */
	private ServiceThread serviceThread;
	/**
	 * The connections to other services
	 */
	protected ConnectionsMonitor connectionsMonitor;
	/**
	 * The <code>ControlItemFactory</code> used by the
	 * <code>serviceProxy</code>.
	 */
	private ControlItemFactory itemFactory;
	/**
	 * A <code>SelfTestProvider</code> which maintains the
	 * self test state of the service.
	 */
	protected SelfTestProvider selfTest;
	/**
	 * Is the service active or not?
	 */
	private boolean active;
	
	/**
	 * Maps a local selector string to a provider URN, with one entry per connection this service
	 * opened.
	 */
	private LinearMap serviceURNs;
	
	/**
	 * Holds the provider URNs for which a connection event has been seen. A provider in this set
	 * is not opened again.
	 */
	private LinearSet existingConnections;

	protected HgraphNode _node;
	
	/**
	 * Creates a new service.
	 * @param context the <code>DeviceContext</code> which will be
	 * used as the context of the service.
	 * @param urnLeaf the node in the device's tree in the
	 * discovery manager to which the service should be added.
	 * @param name the name of the service.
	 * @param role the role of this service.
	 * @param contentType the content type of this service.
	 */
	public AbstractService(DeviceContext context, URNLeaf urnLeaf, String name, String role, String contentType) throws IOException
	{
		this(context, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(urnLeaf.getString())), name, role, contentType);
	}
	
	/**
	 * Creates a new service.
	 * @param context the <code>DeviceContext</code> which will be
	 * used as the context of the service.
	 * @param urn the node in the device's tree in the
	 * discovery manager to which the service should be added.
	 * @param name the name of the service.
	 * @param role the role of this service.
	 * @param contentType the content type of this service.
	 */
	public AbstractService(DeviceContext context, URN urn, String name, String role, String contentType) throws IOException
	{
		this.context = context;
		active = false;
		itemFactory = new ControlItemFactory();
		// Only a provider of the control content type carries a service description. Every role
		// other than provider can connect remotely.
		boolean hasDesc = "provider".equals(role) && "application/x-palcom-control+xml".equals(contentType);
		boolean remoteConnect = !"provider".equals(role);
		info = new PRDService(
			name,
			contentType,
			role,
			null, // PRDServiceDescription
			new Opt(),
			urn,
			hasDesc,
			remoteConnect, // remoteConnect
			false, // localConnect
			null, // url
			null); // selector
		subservices = new ArrayList();
		subserviceList = new PRDServiceList(urn);
		connectionsMonitor = new ConnectionsMonitor();
		serviceThread = new ServiceThread();
		remoteServiceProxies = new ServiceProxyMonitor(context.getScheduler());
		// This runs after info, subservices and subserviceList exist, which getServiceInfo and
		// addSubservice need, but before serviceURNs and existingConnections are created. Because
		// it is called from the constructor, overrides of getSelfTestService and getSelfTester run
		// before a subclass's own fields are initialized.
		addSelfTester();
		
		serviceURNs = new LinearMap();
		existingConnections = new LinearSet();
		
		_node = new HgraphNode(name);
	}
	
	/**
	 * Creates a new service with the given urn and
	 * serviceName in the context as provider of the
	 * <code>sp</code>.
	 * @param context the <code>DeviceContext</code> which will be
	 * used as the context of the service.
	 * @param urnLeaf the node in the device's tree in the
	 * discovery manager to which the service should be added.
	 * @param serviceName the name of the service.
	 * @param sp the ServiceProxy to represent the service
	 */
	public AbstractService(DeviceContext context, String urnLeaf, String serviceName, ServiceProxy sp) throws IOException
	{
		this(context, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(urnLeaf)), serviceName, sp);
	}
	
	/**
	 * Creates a new service with the given urn and
	 * serviceName in the context as provider of the
	 * <code>sp</code>.
	 * @param context the <code>DeviceContext</code> which will be
	 * used as the context of the service.
	 * @param urn the node in the device's tree in the
	 * discovery manager to which the service should be added.
	 * @param serviceName the name of the service.
	 * @param sp the ServiceProxy to represent the service
	 */
	public AbstractService(DeviceContext context, URN urn, String serviceName, ServiceProxy sp) throws IOException
	{
		// The delegated constructor fixes the role and content type to the only combination
		// setServiceProxy accepts. sp must not be null here, since getInfo is called on it.
		this(context, urn, serviceName, "provider", "application/x-palcom-control+xml");
		setServiceProxy(sp);
		info.setPRDServiceFMDescription((PRDServiceFMDescription)sp.getInfo());
	}

	private void addSelfTester() 
	{
		// A null provider, for instance when construction failed, leaves the service without a
		// self-test subservice.
		selfTest = getSelfTestService(getServiceInfo().getURN().createSubUrn(new URNLeaf("selfTest")));
		if(selfTest != null)
			addSubservice(selfTest);
	}

	/**
	 * Gets a <code>SelfTestProvider</code> or null if no
	 * SelfTestService is wanted. By default this will provide
	 * a self test for the service with the specified
	 * <code>SelfTester</code> implementation.
	 */ 
	protected SelfTestProvider getSelfTestService(URN urn) 
	{
		// An IOException is printed and turned into null, which means no self test.
		try {
			return new SelfTestProvider(context, urn, "SelfTest", getSelfTester());		
		} catch (IOException e) {e.printStackTrace();}
		return null;
	}

	/**
	 * Gets the <code>SelfTester</code> for the service.<br>
	 * 
	 * Note: By default, this method always returns
	 * <code>DefaultSelfTester</code> which performs no tests.
	 * Subclasses should override this method to provide their 
	 * own <code>SelfTester</code> implementation.
	 */
	protected SelfTester getSelfTester() {
		return new DefaultSelfTester();
	}	
	
	/**
	 * Gets the information about this service.
	 */
	public PRDService getServiceInfo()
	{
		return info;
	}
	
	/**
	 * Sets the full URN in this service's tree in the
	 * discovery manager. This may only be set once, and only
	 * while the service is inactive.
	 */
	public void setURN(URN urn)
	{
		// Every constructor stores its urn argument, so this only succeeds when null was passed
		// there.
		if(info.getURN() != null)
			throw new IllegalStateException("The URN of a service cannot be set twice.");
		info.setURN(urn);
	}
	
	/**
	 * Sets the name of this service. This may only be set
	 * while the service is inactive.
	 */
	public void setName(String name)
	{
		info.setName(name);	
	}
	
	/**
	 * Starts the service. It serviceURN and contentType in
	 * the serviceInformation must have been set prior to
	 * calling this method.
	 */
	public void start() throws IOException
	{
		// The thread is scheduled before listening starts because it is the receiver for the new
		// selector. An existing selector is reused, and a service without a content type does not
		// listen.
		context.getScheduler().scheduleThread(serviceThread);
		String contentType = info.getContentType();
		Selector selector = info.getSelector();
		if(selector == null && contentType != null)
		{
			selector = context.getConnectionsManager().startListening2(serviceThread);
			info.setSelector(selector);
		}
		
		// Only the start of an inactive service announces the subservice list.
		if(!active)
		{
			if(info.getURN() == null)
				throw new IllegalStateException();

			active = true;
			if(subserviceList.getNumPRDService() > 0)
				context.getDiscoveryManager().updateLocalServiceList(subserviceList);
		}
		
		// start self test if there is one.
		if (selfTest != null) {
			selfTest.start();
		}
	}

	/**
	 * Stops the service. The connections from this service
	 * are closed automatically.
	 */
	public void stop() throws IOException
	{
		// Listening stops before existing connections are closed, so no new connection arrives
		// while they are being closed.
		Selector selector = info.getSelector();
		if(selector != null)
		{
			context.getConnectionsManager().stopListening(selector);
			info.setSelector(null);
		}

		// stop self test if there is one.
		if (selfTest != null) {
			selfTest.stop();
		}

		active = false;
		context.getDiscoveryManager().removeLocalServiceList(subserviceList);

		// getConnections returns a new array filled under the monitor, so the connections are
		// closed without holding it.
		Connection []conns = connectionsMonitor.getConnections();

		for(int i=0;i<conns.length;i++)
		{
			conns[i].close();
		}
		
		serviceThread.terminate();
	}

	/**
	 * Adds a subservice to this service. The
	 * <code>subservice</code> should have been set using
	 * <code>createResourceDescriptor</code> before calling
	 * this method.
	 */
	public void addSubservice(AbstractService subservice)
	{
		subservices.add(subservice);
		subserviceList.addPRDService(subservice.getServiceInfo());
		// While the service is inactive the list is only collected, and start announces it.
		if(active)
		{
			context.getDiscoveryManager().updateLocalServiceList(subserviceList);
		}
	}
	
	/**
	 * Gets the number of subservices of this service.
	 */
	public int getNumberOfSubservices() {
		return subservices.size();
	}
	
	/**
	 * Gets the subservice at the index specified by
	 * <code>index</code>.
	 */
	public Service getSubservice(int index) {
		return (AbstractService) subservices.get(index);
	}

	/**
	 * Sets the service proxy.<br>
	 * Note: Only Context-aware Services (i.e. as provider of
	 * serviceProxy of type application/x-palcom-control+xml)
	 * can have service proxies. Therefore, this method will
	 * throw the Exception if a palcom service has a
	 * serviceProxy of different type than of
	 * application/x-palcom-control+xml, explicitly for a
	 * palcom service without UI.
	 */	
	public void setServiceProxy(ServiceProxy sp) {
		// The content type must not be null, because equals is called on it.
		if(!info.isProvider() || !info.getContentType().equals("application/x-palcom-control+xml")) {
			throw new RuntimeException("Only providers of the type application/x-palcom-control+xml can have service proxies.");
		}
		
		serviceProxy = sp;
		if (sp != null) {
			// The service thread receives this proxy's commands as CommandEvents, and sends "out"
			// commands on to every connection.
			sp.addOutCommandReceiver(serviceThread);
			((PRDServiceFMDescription)sp.getInfo()).setProviderURN(info.getURN());
			context.getDiscoveryManager().updateLocalServiceDescription((PRDServiceFMDescription)getServiceProxy().getInfo());
		}
	}
	
	/**
	 * Returns its corresponding service proxy. Its
	 * corresponding service proxy is in the form of
	 * <code>PRDServiceFMDescription</code>.
	 */
	public ServiceProxy getServiceProxy() {
		return serviceProxy;
	}
	
	/**
	 * Starts to connect the service with the service
	 * labelled with <code>serviceURN</code>. Note that this
	 * method will not wait until such connection is ready.
	 */
	public void connectTo(URN serviceURN)
	{
		// The request only queues the connection info on the service thread. The connection is
		// opened when a service list for the provider's device reaches that thread, so the thread
		// is registered below as a receiver for it.
		PRDConnection connectionInfo = new PRDConnection(serviceURN, info.getURN());
		serviceThread.putEvent(new InfoEvent(connectionInfo, true));
		URN serviceDeviceURN = serviceURN.getDeviceURN();
		context.getResourceManager2().removePRDServiceListReceiver(serviceDeviceURN, serviceThread);
		context.getResourceManager2().updatePRDServiceListReceiver(serviceDeviceURN, serviceThread);
		// A subservice is in its parent service's list, which is asked for by the parent's URN and
		// then reaches the receivers of the device.
		context.getResourceManager2().updatePRDServiceListReceiver(serviceURN.getParentURN(), serviceThread);
		context.getResourceManager2().updatePRDDeviceReceiver(serviceThread);
	}
	
	/**
	 * Adds a listener for this service's service 
	 * proxy commands.
	 */
	public void addServiceProxyListener(PalcomThread listener)
	{
		remoteServiceProxies.addListener(listener);
	}
	
	/**
	 * Removes a listener for this service's service proxy
	 * commands.
	 */
	public void removeServiceProxyListener(PalcomThread listener)
	{
		remoteServiceProxies.removeListener(listener);
	}
	
	/**
	 * Gets the remote service proxy associated with the
	 * service URN.
	 */
	protected ServiceProxy getRemoteServiceProxy(URN urn)
	{
		return remoteServiceProxies.getServiceProxy(urn);
	}
	
	/**
	 * Gets iterator of remote service proxy .
	 */
	protected Iterator remoteServiceProxyIterator()
	{
		return remoteServiceProxies.serviceProxyIterator();
	}
	
	/**
	 * Disconnects from a service provider with the service URN 
	 * @param serviceURN
	 */
	public void disconnectFrom(URN serviceURN) throws IOException
	{
		Connection connection = null;
		
		synchronized (serviceURNs) {
			// serviceURNs maps a local selector string to the URN of the provider at the other end.
			// The lookup relies on keySet() and values() listing entries in the same order, so the
			// index of the URN among the values is also the index of its selector among the keys.
			int index = serviceURNs.values().indexOf(serviceURN);
			
			// An unknown URN leaves connection null, and nothing else changes.
			if (index > -1) {
				LinearSet set = serviceURNs.keySet();
				String localSelector = (String)set.toArray()[index];
				connection = connectionsMonitor.removeConnection(localSelector);
				existingConnections.remove(serviceURN);
				serviceURNs.remove(localSelector.toString());
			}
		}
		
		if (connection != null) {
			try {
				connection.close();
			} finally {
				PRDConnection connectionInfo = new PRDConnection(serviceURN, info.getURN());
				context.getDiscoveryManager().removeLocalConnectionInfo(connectionInfo);
				
				ServiceProxy sp = remoteServiceProxies.getServiceProxy(serviceURN);
				if (sp != null) {
					remoteServiceProxies.removeServiceProxy(serviceURN);
					fireServiceProxy(sp, false);
				}
			}
		}
	}
	
	private void disconnectFrom(String localSelector) throws IOException {
		Connection connection = connectionsMonitor.removeConnection(localSelector);
		if (connection != null) {
			connection.close();
		}
		synchronized (serviceURNs) {
			serviceURNs.remove(localSelector.toString());
		}
	}
	
	private void disconnectAllFromDevice(URN deviceURN) throws IOException {
		synchronized (serviceURNs) {
			URN serviceURN = null;
			ArrayList urns = serviceURNs.values();
			// After an entry is removed, the value list is fetched again and index is stepped back by
			// one, so the entry that moved into this position is not skipped. With entries A, B, C
			// where A matches, A is removed, index goes from 0 to -1 and back to 0, which now points
			// at B.
			for (int index = 0; index < urns.size(); ++index) {
				
				serviceURN = (URN)urns.get(index);
				
				if (deviceURN.equals(serviceURN.getDeviceURN())) {
					LinearSet set = serviceURNs.keySet();
					Object[] selectors = set.toArray();
					
					// If the key list is shorter than the value list, the entry is reported and left
					// in place.
					if (index < selectors.length) {
						String localSelector = (String)selectors[index];
					
						Connection connection = connectionsMonitor.removeConnection(localSelector);
						existingConnections.remove(serviceURN);
						serviceURNs.remove(localSelector.toString());
						urns = serviceURNs.values();
						--index;
						
						if (connection != null) {
							connection.close();
							PRDConnection connectionInfo = new PRDConnection(serviceURN, info.getURN());
							context.getDiscoveryManager().removeLocalConnectionInfo(connectionInfo);
							
							ServiceProxy sp = remoteServiceProxies.getServiceProxy(serviceURN);
							if (sp != null) {
								remoteServiceProxies.removeServiceProxy(serviceURN);
								fireServiceProxy(sp, false);
							}
						}
					}
					else {
						System.err.println("Could not find selector for urn: "+deviceURN.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Called when a new connection has been established.
	 */
	protected void connectionCreated(Connection connection)
	{
	}

	/**
	 * Sends a message to all services connected to this
	 * service.
	 * @param message the message which basically is the Command
	 * from the ServiceProxy of this service.
	 */
	protected void sendToAll(Message message)
	{
		Connection []conns = connectionsMonitor.getConnections();
		for(int i=0;i<conns.length;i++)
		{
			Connection connection = conns[i];
			if(connection != null)
				connection.sendMessage(message);
		}
	}
	
	/**
	 * Finds and returns the connection with specific urn.
	 */
	protected Connection getConnectionForURN(URN serviceURN) {
		
		// This uses the same parallel key and value lookup as disconnectFrom. It returns null when
		// the URN has no connection.
		Connection connection = null;
		
		synchronized (serviceURNs) {
			int index = serviceURNs.values().indexOf(serviceURN);
			
			if (index > -1) {
				LinearSet set = serviceURNs.keySet();
				String localSelector = (String)set.toArray()[index];
				connection = connectionsMonitor.getConnection(localSelector);
			}
		}
		return connection;
	}
	
	/**
	 * Finds and returns all the connections from the connection monitor.
	 */
	protected Connection[] getConnections() {
		return connectionsMonitor.getConnections();
	}
	
	/**
	 * active is true when a remote proxy has been created and false when it has been removed.
	 */
	private void fireServiceProxy(ServiceProxy sp, boolean active)
	{
		PalcomThread []listeners = remoteServiceProxies.getListenerThreads();
		for(int i=0;i<listeners.length;i++)
		{
			listeners[i].putEvent(new ServiceProxyEvent(sp, active));
		}
	}
	
/**
 * Sometimes it can be useful to wait until the number of
 * connections matches the number specified by
 * <code>nbr</code>. This method returns when the number of
 * connections is <code>nbr</code>.
 */
	public void waitUntilNumberOfConnectionsIs(int nbr)
	{
		connectionsMonitor.waitUntilNumberOfConnectionsIs(nbr);
	}

	/**
	 * The default processing thread of a service.
	 */
	private class ServiceThread extends PalcomPriorityThread
	{	
		public void run()
		{
			// Both lists are local to the thread, so only this loop touches them. A connection
			// request waits in pendingSendingOpen until a service list naming its provider
			// arrives. It then waits in pendingOpenReply until the connection event for it comes
			// back.
			ArrayList pendingSendingOpen = new ArrayList();
			ArrayList pendingOpenReply = new ArrayList();

			while(true)
			{
				Event event = waitEvent();
				
				if(event instanceof MessageEvent)
				{
					MessageEvent messageEvent = (MessageEvent)event;
					Message message = messageEvent.getMessage();
					
					try 
					{
						ControlItem item = itemFactory.createFromMessage(message);
						
						if(item instanceof Command)
						{
							Command command = (Command)item;
	
							// "in" commands update this service's own proxy. "out" commands update
							// the proxy made for the provider at the other end of the source
							// connection, found through its local selector.
							if(command.getDirection().equals("in"))
							{
								if(getServiceProxy() != null)
								{
									getServiceProxy().update(command);
								}
							}
							else if(command.getDirection().equals("out"))
							{
								Connection source = (Connection)messageEvent.getSource();
								URN providerURN;
								synchronized (serviceURNs) {
									providerURN = (URN)serviceURNs.get(source.getLocalSelector().toString());
								}
								ServiceProxy sp = remoteServiceProxies.getServiceProxy(providerURN);
								
								if (sp != null) 
								{
									sp.update(command);
								}
							}
						}
					}					
					catch(XMLException e) 
					{
						e.printStackTrace();
					}
				}
				else if(event instanceof CommandEvent)
				{
					CommandEvent commandEvent = (CommandEvent)event;
					Command command = commandEvent.getCommand();
					// "out" commands come from this service's own proxy and go to every
					// connection. "in" commands come from a remote proxy and go only to the
					// connection of its provider, or nowhere if there is none.
					if(command.getDirection().equals("out"))
					{
						Message message = command.getMessage();
						sendToAll(message);
					}
					else if(command.getDirection().equals("in"))
					{
						ServiceProxy source = (ServiceProxy)commandEvent.getSource();
						URN providerURN = source.getProviderURN();
						Connection connection = getConnectionForURN(providerURN);
						
						if(connection != null) {
							Message message = commandEvent.getCommand().getMessage();
							connection.sendMessage(message);
						}
					}
				}				
				else if(event instanceof InfoEvent)
				{
					InfoEvent infoEvent = (InfoEvent)event;
					PRDData info = infoEvent.getInfo();
	
					if(info instanceof PRDConnection)
					{
						// The connection stays pending until the
						// provider's service list arrives and the
						// connection can be opened.
						
						PRDConnection connectionInfo = (PRDConnection)info;
						if(!pendingSendingOpen.contains(connectionInfo))
							pendingSendingOpen.add(connectionInfo);
					}
					else if(info instanceof PRDServiceList)
					{
						PRDServiceList list = (PRDServiceList)info;
						
						// Entries whose provider is missing from this list stay pending for a
						// later list. Entries whose provider is already connected or already being
						// opened are dropped. Removing an entry shifts the rest down, so i is
						// stepped back to avoid skipping the next one.
						for(int i=0;i<pendingSendingOpen.size();i++)
						{
							PRDConnection connectionInfo =
								(PRDConnection)pendingSendingOpen.get(i);
							URN providerURN = connectionInfo.
								getProviderURN();
							PRDService providerInfo = list.
								getPRDService(providerURN);
							if(providerInfo != null)
							{
								Selector connectionSelector = providerInfo.getSelector();
								boolean connected;
								synchronized (serviceURNs) {
									connected = existingConnections.contains(providerURN);
								}
								if(!connected 
										&& !pendingOpenReply.contains(connectionInfo))
								{
									// Should be pending until
									// open message from the
									// other part.
									
									Selector localSelector = context.getConnectionsManager().open(
										providerURN.getDeviceURN().toString(), connectionSelector, this);
									pendingSendingOpen.remove(i);
									i--;
									pendingOpenReply.add(connectionInfo);
									// Recording the selector here lets the later ConnectionEvent,
									// and messages arriving on this connection, be mapped back to
									// the provider URN.
									synchronized (serviceURNs) {
										serviceURNs.put(localSelector.toString(), providerURN);
									}
								}
								else {
									pendingSendingOpen.remove(i);
									i--;
								}
							}
						}
					}
					else if(info instanceof PRDServiceFMDescription)
					{
						// What we are interested in here is only
						// the providers whose serviceProxy 
						// can receive or send a command. That is,
						// the service should be a provider and
						// of type application/x-palcom-control+xml.

						if (infoEvent.infoShouldBeKept()) {
							
							PRDServiceFMDescription sd = (PRDServiceFMDescription)infoEvent.getInfo();
							URN providerURN = sd.getProviderURN();
							
							if(!remoteServiceProxies.hasServiceProxy(providerURN))
							{
								// Create a new ServiceProxy
								ServiceProxy sp = (ServiceProxy)sd.createInstance();
								
								// Map the URN of the provider to the created service proxy
								remoteServiceProxies.putServiceProxy(providerURN, sp);
								
								// All commands are received by the service thread
								sp.addInCommandReceiver(this);
								
								// Inform the world about the service proxy
								fireServiceProxy(sp, true);
								// Provider serviceURN has already been registered.
								context.getResourceManager2().removePRDServiceFMDescriptionReceiver(providerURN, this);
							}
						}
					}
					else if(info instanceof PRDDevice)
					{
						// A device whose information is being withdrawn has its service
						// connections dropped. I/O failures while closing them are ignored.
						if (!infoEvent.infoShouldBeKept()) {
							PRDDevice deviceInfo = (PRDDevice)info;
							
							// Disconnect from all services provided by this device
							try 
							{
								disconnectAllFromDevice(deviceInfo.getDeviceURN());
							}
							catch(IOException e) {}
						}
					}
				}
				else if(event instanceof ConnectionEvent)
				{
					ConnectionEvent connectionEvent = (ConnectionEvent) event;
					Connection connection = connectionEvent.getConnection();
					// A connection found under its local selector was opened by this service. Any
					// other connection gets a URN built from the remote device ID, and the
					// disconnect branch below tests for exactly that case.
					URN remoteURN;
					synchronized (serviceURNs) {
						remoteURN = (URN)serviceURNs.get(connection.getLocalSelector().toString());
						
						if (remoteURN != null) {
							existingConnections.add(remoteURN);
						} 
						else {
							remoteURN = new URN(connection.getRemoteDeviceID().toString());
						}
					}
					
					if(connectionEvent.isConnected())
					{
						connectionsMonitor.updateConnection(connection.getLocalSelector().toString(), connection);
						// This thread also receives the disconnect event, which is handled in the
						// else branch below.
						connection.addDisconnectReceiver(this);
					
						// Only control services read incoming messages.
						if (info.getContentType().equals("application/x-palcom-control+xml")) {	
							connection.addMessageReceiver(serviceThread);
						}
						connectionCreated(connection);
						
						PRDConnection connectionInfo = new PRDConnection(remoteURN, info.getURN());
						
						// Only connections this service opened are reported to the discovery
						// manager. For control services they also request the provider's service
						// proxy description. The contains check relies on PRDConnection comparing
						// by value, since connectionInfo is a new object.
						if (pendingOpenReply.contains(connectionInfo)) {
							
							if (info.getContentType().equals("application/x-palcom-control+xml")) {
								URN providerURN = remoteURN;
								context.getResourceManager2().
									updatePRDServiceFMDescriptionReceiver(providerURN, this);
							}
							context.getDiscoveryManager().updateLocalConnectionInfo(connectionInfo);
							pendingOpenReply.remove(connectionInfo);
						}
					}
					else
					{
						ServiceProxy sp = remoteServiceProxies.getServiceProxy(remoteURN);
						if (sp != null)
						{
							remoteServiceProxies.removeServiceProxy(remoteURN);
							fireServiceProxy(sp, false);
						}

						try 
						{
							// A known service URN is disconnected by its URN,
							// a bare device URN by the local selector of the
							// connection.
							if (!remoteURN.
									toString().equals(connection.getRemoteDeviceID().toString())) {
								
								disconnectFrom(remoteURN);
							}
							else {
								disconnectFrom(connection.getLocalSelector().toString());
							}
						}
						catch(IOException e) {}
					}
				}
			}
		}
	}

	/**
	 * Used by the service thread for managing and checking
	 * current connections.
	 */
	private class ConnectionsMonitor extends Monitor
	{
		/**
		 * Keyed by local selector string, the same keys that serviceURNs uses.
		 */
		private LinearMap connections;
		private Condition modified = new Condition();
		
		ConnectionsMonitor()
		{
			super(context.getScheduler());
			connections = new LinearMap();
		}

		/**
		 * Every change wakes all threads waiting in waitUntilNumberOfConnectionsIs so they can
		 * recheck the count.
		 */
		void updateConnection(String connectionKey, Connection connection)
		{
			enterMonitor();
			try
			{
				connections.put(connectionKey, connection);
				modified.causeAll();
			}
			finally
			{
				exitMonitor();
			}
		}

		Connection removeConnection(String connectionKey)
		{
			enterMonitor();
			try
			{
				Connection connection = (Connection) connections.
					remove(connectionKey);
				modified.causeAll();
				return connection;
			}
			finally
			{
				exitMonitor();
			}
		}
		
		Connection getConnection(String connectionKey)
		{
			enterMonitor();
			try
			{
				return (Connection) connections.get(connectionKey);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		boolean connectionExists(String connectionKey)
		{
			enterMonitor();
			try
			{
				return connections.containsKey(connectionKey);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		public String[] getServiceConnectionKeys()
		{
			enterMonitor();
			try
			{
				Object[] array = connections.keySet().toArray();
				String[] connectionKeys = new String[array.length];
				
				for(int i = 0; i < array.length; i++)
				{
					connectionKeys[i] = (String) array[i];
				}
				return connectionKeys;
			}
			finally
			{
				exitMonitor();
			}
		}
		
		Connection[] getConnections()
		{
			enterMonitor();
			try
			{
				Connection[] array = new Connection[connections.size()];
				for(int i=0;i<array.length;i++)
				{
					array[i] = (Connection) connections.values().get(i);
				}
				return array;
			}
			finally
			{
				exitMonitor();
			}
		}
		
		/**
		 * This waits for the exact count rather than a minimum, with no timeout. A count that is
		 * never reached blocks the caller forever.
		 */
		void waitUntilNumberOfConnectionsIs(int nbr)
		{
			enterMonitor();
			try
			{
				while(connections.size() != nbr)
					modified.await();
			}
			finally
			{
				exitMonitor();
			}
		}
	}
	
	/**
	 * Used by the service thread for managing and checking
	 * service proxies.
	 */
	private class ServiceProxyMonitor extends Monitor
	{
		private ArrayList spListenerThreads;
		/**
		 * Holds one proxy per provider URN.
		 */
		private LinearMap urnToSPMap;
		
		public ServiceProxyMonitor(PalcomScheduler scheduler)
		{
			super(scheduler);
			spListenerThreads = new ArrayList();
			urnToSPMap = new LinearMap();
		}
		
		void putServiceProxy(URN providerURN, ServiceProxy sp)
		{
			enterMonitor();
			try
			{
				urnToSPMap.put(providerURN, sp);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		void removeServiceProxy(URN providerURN)
		{
			enterMonitor();
			try
			{
				urnToSPMap.remove(providerURN);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		ServiceProxy getServiceProxy(URN providerURN)
		{
			enterMonitor();
			try
			{	
				return (ServiceProxy) urnToSPMap.get(providerURN);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		boolean hasServiceProxy(URN providerURN)
		{
			enterMonitor();
			try
			{	
				return urnToSPMap.containsKey(providerURN);
			}
			finally
			{
				exitMonitor();
			}
		}

		void addListener(PalcomThread listener)
		{
			enterMonitor();
			try
			{
				spListenerThreads.add(listener);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		void removeListener(PalcomThread listener)
		{
			enterMonitor();
			try
			{
				spListenerThreads.remove(listener);
			}
			finally
			{
				exitMonitor();
			}
		}
		
		/**
		 * A new array is returned so events can be posted to the listeners without holding the
		 * monitor.
		 */
		PalcomThread[] getListenerThreads()
		{
			enterMonitor();
			try
			{
				Object []array = spListenerThreads.toArray();
				PalcomThread []threads = new PalcomThread[array.length];
				for(int i=0;i<array.length;i++)
				{
					threads[i] = (PalcomThread)array[i];
				}
				return threads;				
			}
			finally
			{
				exitMonitor();
			}
		}
		
		Iterator serviceProxyIterator()
		{
			enterMonitor();
			try
			{
				return urnToSPMap.values().iterator();
			}
			finally
			{
				exitMonitor();
			}
		}
	}
	
	public String getNodeName() {
		return _node.getNodeName();
	}
	
	public int setNodeName(String name) {
		return _node.setNodeName(name);
	}
	
	public Path getPath() {
		return _node.getPath();
	}
	public void updatePath() {
		_node.updatePath();
	}
	public boolean hasChildNamed(String label) {
		return _node.hasChildNamed(label);
	}
	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}
	public int removeNodeChild(String label) {
		return _node.removeNodeChild(label);
	}
	
	public String toStringSimple() {
		return _node.toStringSimple();
	}
	public String toStringFull() {
		return _node.toStringFull();
	}
	public String toStringRecursively(int indent) {
		return _node.toStringRecursively(indent);
	}
	public String toStringFullRecursively(int indent) {
		return _node.toStringFullRecursively(indent);
	}
	public int setNodeParent(IHgraphNode newParent) {
		return _node.setNodeParent(newParent);
	}
	public int addNodeChild(IHgraphNode node) {
		return _node.addNodeChild(node);
	}
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}
	
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}
	
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}


}
