package ist.palcom.assemblies;

import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.mal.Message;
import ist.palcom.device.RemoteConnectHelper;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.ActionWithParams;
import ist.palcom.resource.descriptor.AssignAction;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.ConstantUse;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerList;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ParamUse;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceExp;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.Use;
import ist.palcom.resource.descriptor.VariableUse;
import ist.palcom.services.ServiceProxyEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A running assembly. Its own service (the ThisService of the script) is the customer end of the
 * connections to the assembled services and provides the commands of the assembly's
 * PRDServiceFMDescription, if it has one. The connection declarations are handed to the device's
 * resource manager; its answers, the proxies of the connected services and their commands all
 * come to one thread, which makes and drops the connections and runs the event handler clauses.
 */
public class Assembly {
	private static final int CONNECT_PERIOD = 1000, CONNECT_TIMEOUT = 10000;

	/**
	 * The assembly's declarations and script; edits of a running assembly change this tree.
	 */
	public PRDAssembly assemblyInfo;
	private final AssemblyDeviceContext context;
	private final URN urn;
	private Assembly$2 service;
	private final AssemblyThread thread = new AssemblyThread();
	/** The proxies of the connected providers, by provider URN. */
	private final HashMap proxies = new HashMap();
	/** The connection each ConnectionDecl has now. */
	private final HashMap connections = new HashMap();
	/** The value each variable of the script was last assigned, by name. */
	private final HashMap variables = new HashMap();

	/**
	 * @param urn the URN of the assembly's own service
	 */
	public Assembly(AssemblyDeviceContext context, PRDAssembly assemblyInfo, URN urn) {
		this.context = context;
		this.assemblyInfo = assemblyInfo;
		this.urn = urn;
	}

	/**
	 * Starts the assembly's service and asks for the declared connections.
	 */
	public void start() throws IOException {
		ServiceProxy proxy = assemblyInfo.hasPRDServiceFMDescription()
			? (ServiceProxy) ((PRDServiceFMDescription) assemblyInfo.getPRDServiceFMDescription().fullCopy()).createInstance()
			: new ServiceProxy(assemblyInfo.getName());
		service = new Assembly$2(this, context, urn, assemblyInfo.getName(), proxy);
		service.addServiceProxyListener(thread);
		proxy.addInCommandReceiver(thread);
		context.addService(service);
		context.getScheduler().scheduleThread(thread);
		service.start();
		setThisReferencesToDeviceURN();
		ConnectionDeclList cdl = assemblyInfo.getConnections();
		for (int i = 0; i < cdl.getNumConnectionDecl(); i++) {
			doRequestConnection(cdl.getConnectionDecl(i));
		}
	}

	/**
	 * Withdraws the connection requests, drops the connections and stops the service.
	 */
	public void stop() throws IOException {
		ConnectionDeclList cdl = assemblyInfo.getConnections();
		for (int i = 0; i < cdl.getNumConnectionDecl(); i++) {
			doRequestDisconnection(cdl.getConnectionDecl(i));
		}
		thread.terminate();
		service.stop();
	}

	public PRDService getServiceInfo() {
		return service.getServiceInfo();
	}

	/**
	 * The proxy of a provider this assembly is connected to, or null.
	 */
	public ServiceProxy getServiceProxyForUrn(URN providerURN) {
		return (ServiceProxy) proxies.get(providerURN);
	}

	/**
	 * Gives every ThisService of the connection declarations and of the clauses the URN of the
	 * assembly's service.
	 */
	public void setThisReferencesToDeviceURN() {
		ConnectionDeclList cdl = assemblyInfo.getConnections();
		for (int i = 0; i < cdl.getNumConnectionDecl(); i++) {
			cdl.getConnectionDecl(i).getProvider().setURN(urn);
			cdl.getConnectionDecl(i).getCustomer().setURN(urn);
		}
		if (assemblyInfo.hasEventHandlerScript()) {
			EventHandlerList l = assemblyInfo.getEventHandlerScript().getEventHandlers();
			for (int i = 0; i < l.getNumEventHandlerClause(); i++) {
				l.getEventHandlerClause(i).getServiceExp().setURN(urn);
			}
		}
	}

	public void doRequestConnection(ConnectionDecl cd) {
		context.getResourceManager().putEvent(new ResourceRequestEvent(cd, this, thread, true));
	}

	/**
	 * Withdraws the request and drops the connection the declaration has.
	 */
	public void doRequestDisconnection(ConnectionDecl cd) {
		context.getResourceManager().putEvent(new ResourceRequestEvent(cd, this, thread, false));
		PRDConnection ci = (PRDConnection) connections.remove(cd);
		if (ci != null) {
			disconnect(ci);
		}
	}

	/**
	 * Asks again for every declared connection whose ends an edit of the devices or services
	 * changed; a connection still between its declared ends is kept.
	 */
	public void requestConnectionsAgain() {
		ConnectionDeclList cdl = assemblyInfo.getConnections();
		for (int i = 0; i < cdl.getNumConnectionDecl(); i++) {
			ConnectionDecl cd = cdl.getConnectionDecl(i);
			if (!cd.asInfo().equals(connections.get(cd))) {
				doRequestDisconnection(cd);
				doRequestConnection(cd);
			}
		}
	}

	public void replaceServiceDecl(ServiceDecl oldDecl, ServiceDecl newDecl) {
		List list = assemblyInfo.getServices().getServiceDeclList();
		list.setChild(newDecl, list.getIndexOfChild(oldDecl));
	}

	/**
	 * Code 1 makes the connection, 2 replaces the old one by the new one, 3 drops it.
	 */
	private void respond(ResourceResponseEvent r) {
		PRDConnection ci = r.getConnectionInfo();
		if (r.getCode() == 3) {
			ci = (PRDConnection) connections.remove(r.getDeclaration());
			if (ci != null) {
				disconnect(ci);
			}
			return;
		}
		if (r.getCode() == 2) {
			disconnect(r.getOldConnectionInfo());
		}
		if (!ci.equals(connections.put(r.getDeclaration(), ci))) {
			DebugDispatcher.debug("Assembly " + assemblyInfo.getName() + ": connecting " + ci.getProviderURN() + " -> " + ci.getCustomerURN(), 32);
			if (urn.equals(ci.getCustomerURN())) {
				service.connectTo(ci.getProviderURN());
			} else {
				new RemoteConnectHelper(context).doConnect(ci, CONNECT_PERIOD, CONNECT_TIMEOUT);
			}
		}
	}

	private void disconnect(PRDConnection ci) {
		try {
			if (urn.equals(ci.getCustomerURN())) {
				service.disconnectFrom(ci.getProviderURN());
			} else {
				context.getRemoteConnectManager().requestDisconnect(ci);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * TRUE if the expression denotes the service with this URN: for a ServiceUse, its
	 * declaration's service or one of its alternatives.
	 */
	private boolean refersTo(ServiceExp e, URN u) {
		ServiceDecl d = e.getDecl();
		return d != null ? d.lookupService(u) != null : u.equals(e.getURN());
	}

	/**
	 * Runs the actions of the clauses that listen for this command from its source.
	 */
	private void handle(CommandEvent event) {
		if (!assemblyInfo.hasEventHandlerScript()) {
			return;
		}
		Command command = event.getCommand();
		URN source = ((ServiceProxy) event.getSource()).getProviderURN();
		EventHandlerList l = assemblyInfo.getEventHandlerScript().getEventHandlers();
		for (int i = 0; i < l.getNumEventHandlerClause(); i++) {
			EventHandlerClause c = l.getEventHandlerClause(i);
			if (command.getID().equals(c.getCommandName()) && refersTo(c.getServiceExp(), source)) {
				for (int j = 0; j < c.getNumAction(); j++) {
					run(c.getAction(j), command);
				}
			}
		}
	}

	/**
	 * A SendMessageAction invokes the command on the proxy of its connected target, an
	 * InvokeAction on the assembly's own service; an AssignAction sets its variable. A target
	 * without commands, a customer of the assembly's service (such as an image viewer), gets each
	 * parameter value as a message.
	 */
	private void run(ActionWithParams action, Command received) {
		if (action instanceof AssignAction) {
			variables.put(action.getCommand(), valueOf(action.getParamValue(0), received));
			return;
		}
		ServiceProxy sp = service.getServiceProxy();
		if (action instanceof SendMessageAction) {
			sp = null;
			for (Iterator it = proxies.keySet().iterator(); it.hasNext();) {
				URN u = (URN) it.next();
				if (refersTo(((SendMessageAction) action).getTarget(), u)) {
					sp = (ServiceProxy) proxies.get(u);
				}
			}
			for (Iterator it = connections.values().iterator(); sp == null && it.hasNext();) {
				PRDConnection ci = (PRDConnection) it.next();
				if (urn.equals(ci.getProviderURN()) && refersTo(((SendMessageAction) action).getTarget(), ci.getCustomerURN())) {
					for (int i = 0; i < action.getNumParamValue(); i++) {
						service.sendToDevice(ci.getCustomerURN().getDeviceURN(), new Message(valueOf(action.getParamValue(i), received)));
					}
					return;
				}
			}
		}
		ControlItem item = sp == null ? null : sp.findItem(action.getCommand());
		if (!(item instanceof Command)) {
			DebugDispatcher.debug("Assembly " + assemblyInfo.getName() + ": no command for " + action.getAssemblyLabel(), 32);
			return;
		}
		Command command = (Command) item;
		for (int i = 0; i < action.getNumParamValue(); i++) {
			command.getParam(i).setData(valueOf(action.getParamValue(i), received));
		}
		command.invoke();
	}

	/**
	 * A ParamUse gives the data of the received command's parameter of that name, a ConstantUse
	 * its text, a VariableUse the value last assigned to its variable; a variable not assigned yet
	 * and a MissingUse give empty data.
	 */
	private byte[] valueOf(Use use, Command received) {
		if (use instanceof ParamUse) {
			Param p = received.getParam(((ParamUse) use).getName());
			if (p != null) {
				return p.getData();
			}
		} else if (use instanceof ConstantUse) {
			return ((ConstantUse) use).getConstant().getBytes();
		} else if (use instanceof VariableUse && variables.containsKey(((VariableUse) use).getName())) {
			return (byte[]) variables.get(((VariableUse) use).getName());
		}
		return new byte[0];
	}

	private class AssemblyThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof ResourceResponseEvent) {
					respond((ResourceResponseEvent) e);
				} else if (e instanceof ServiceProxyEvent) {
					ServiceProxy sp = ((ServiceProxyEvent) e).getServiceProxy();
					if (((ServiceProxyEvent) e).isActive()) {
						proxies.put(sp.getProviderURN(), sp);
						sp.addOutCommandReceiver(this);
					} else {
						proxies.remove(sp.getProviderURN());
					}
				} else if (e instanceof CommandEvent) {
					handle((CommandEvent) e);
				}
			}
		}
	}
}
