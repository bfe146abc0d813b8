/*
 * Keeps the browser view in step with changes in the device tree. When a service node appears, the
 * listener asks the view's device for status changes of that service's URN. When a control service
 * gets a proxy, it walks the proxy's commands and groups and attaches a listener to each "out"
 * command, which copies the received command into the descriptor and refreshes the view. Each
 * control service shares one CommandListenerThread, kept in commandThreads and created with its
 * first out command. When the service is removed or loses its proxy, that thread is dropped from
 * the map, loses its listeners and is sent a TerminateEvent.
 */
package ist.palcom.eclipse.browserplugin.views;

import ist.palcom.collections.LinearMap;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.localnetworkview.DeviceTreeChangeListener;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.StreamingService;
import ist.palcom.services.CommandEventListener;
import ist.palcom.services.CommandListenerThread;

public class ServiceNodeListener implements DeviceTreeChangeListener {

	private BrowserView myView;
	/**
	 * Keyed by ControlService; the value is that service's single CommandListenerThread.
	 */
	private LinearMap commandThreads;

	public ServiceNodeListener(BrowserView view) {
		myView = view;
		commandThreads = new LinearMap();
	}
	
	public void nodeAdded(NetworkNode node) {
		if (node instanceof Service) {
			// Listen for status changes.
			myView.getDevice().listenForStatusChanges(((Service) node).getURN());
		}
	}

	public void nodeRemoved(NetworkNode node) {
		// A control service's listener thread is shut down before the refresh. Node kinds other
		// than control and streaming services cause no refresh.
		if (node instanceof ControlService) {
			terminateListenerThreads(((ControlService) node));
			myView.doRefresh();
		} else if (node instanceof StreamingService) {
			myView.doRefresh();
		}
	}

	public void nodeChanged(NetworkNode node) {
		if (node instanceof ControlService) {
			if (((ControlService) node).hasProxy()) {
				ServiceProxy proxy = ((ControlService) node).getProxy();
				// Only the old listeners are dropped; the thread stays in the map, so
				// processChange re-adds one listener per out command to the same thread instead of
				// starting another.
				CommandListenerThread existing = (CommandListenerThread)commandThreads.get(node);
				if (existing != null) {
					existing.removeAllListeners();
				}
				Object[] children = proxy.getChildArray();
				processChange(((ControlService) node), proxy, children);
			}
			else {
				// Without a proxy no commands can arrive, so the service's thread is stopped and
				// forgotten.
				terminateListenerThreads(((ControlService) node));
			}
		} else if (node instanceof StreamingService) {
		} else if (node instanceof Device) {

		}
	}

	/**
	 * Recursive walk over a proxy's children: commands are handled directly, groups are descended
	 * into, and any other child is ignored. A null proxy or child array is reported on standard
	 * output and skipped.
	 */
	private void processChange(final ControlService service, final ServiceProxy desc, final Object[] objs) {
		if (desc == null || objs == null) {
			System.out.println("ServiceNodeListener::processChange: strange input: desc ==" + desc + ", objs ==" + objs);
			return;
		}
		for (Object o : objs) {
			// Commands get a listener; groups are searched recursively.
			if (o instanceof Command) {
				commandUpdated(service, desc, o);
			} else if (o instanceof Group) {
				Object[] groupChildren = ((Group) o).getChildArray();
				processChange(service, desc, groupChildren);
			}
		}
	}

	private void commandUpdated(final ControlService service, final ServiceProxy proxy, final Object o) {
		final Command c = (Command) o;
		// Only a direction of exactly "out" gets a listener; every other direction is skipped.
		if (c.getDirection().equals("out")) {
			// Add change listener that receives and stores the event.
			CommandEventListener commandListener = new CommandEventListener() {
				// c is captured from the enclosing call, so the descriptor shown in the tree is
				// updated in place.
				public void commandReceived(CommandEvent e) {
					// Set c's parameters to those of the triggered command!
					c.update(e.getCommand());
					
					// Trigger the update of the view.
					myView.doRefresh();
				}
			};
			addListenerThreadToProxy(service, proxy, c, commandListener);
		}
	}

	private void addListenerThreadToProxy(final ControlService service, final ServiceProxy proxy, final Command c, CommandEventListener commandListener) {
		// Reuse the service's CommandListenerThread, or start a new one.
		CommandListenerThread commandThread = (CommandListenerThread)commandThreads.get(service);
		// Only the first out command of a service creates, schedules and stores the thread and
		// registers it as the proxy's receiver; later commands of that service only add a listener
		// to it.
		if (commandThread == null) {
			commandThread = new CommandListenerThread();
			myView.getDevice().scheduleThread(commandThread);
			commandThreads.put(service, commandThread);
			proxy.addOutCommandReceiver(commandThread);
			
			PalcomBrowserPlugin.getDefault().debugCommandListenerThread(c);
		}
		commandThread.addListener(commandListener);
	}
	
	private void terminateListenerThreads(final ControlService node) {
		// remove both fetches the thread and drops the entry, so a second call for the same node
		// finds null and does nothing.
		CommandListenerThread commandThread = (CommandListenerThread)commandThreads.remove(node);
		if(commandThread != null) {
			commandThread.removeAllListeners();
			// The thread is stopped by an event passed through the device, not directly, and its
			// listeners are cleared first.
			myView.getDevice().safePutEvent(new CommandListenerThread.TerminateEvent(), commandThread);
		}
	}
	
	/*
	 * Debug functions!
	 */
	private void debugPrintCommand(CommandEvent e) {
		// Try printing the command!
		System.out.println("command = "+e.getCommand());
		System.out.println("param0 = "+e.getCommand().getParam(0));
		System.out.println("param0.dataref = "+e.getCommand().getParam(0).getDataRef());
		System.out.println("param0.data = "+new String(e.getCommand().getParam(0).getData()));
	}	
}
