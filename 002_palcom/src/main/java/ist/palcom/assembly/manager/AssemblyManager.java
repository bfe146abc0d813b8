/*
 * Keeps the running Assembly objects in a list and changes it in two ways. loadAssembly replaces
 * every related running assembly with a new one. The command thread applies declaration edits to a
 * running assembly, or parses the XML of a "load" command and passes its first assembly to
 * loadAssembly. The constructor registers that thread as the proxy's in-command receiver, start
 * schedules it, and stop stops every assembly before terminating it.
 */
package ist.palcom.assembly.manager;

import ist.palcom.assemblies.AddDeclCommandEvent;
import ist.palcom.assemblies.Assembly;
import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assemblies.DeclCommandEvent;
import ist.palcom.assemblies.IAssemblyManager;
import ist.palcom.assemblies.SemanticError;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs the assemblies of a device. Its command "load" (parameter 0: assembly XML) runs the first
 * assembly of the descriptor it is given; its edit thread takes AddDeclCommandEvents and
 * RemoveDeclCommandEvents for running assemblies.
 */
public class AssemblyManager extends AbstractService implements IAssemblyManager {
	private final AssemblyDeviceContext assemblyContext;
	/**
	 * Raw list of Assembly. The only additions come from loadAssembly, which refuses a descriptor
	 * equal to a running one, so no two elements have equal descriptors.
	 */
	private final ArrayList assemblies = new ArrayList();
	private final CommandThread commandThread = new CommandThread();

	public AssemblyManager(AssemblyDeviceContext context, String urnLeaf, String serviceName) throws IOException {
		super(context, urnLeaf, serviceName, createServiceProxy(serviceName));
		assemblyContext = context;
		// In-commands to this service, such as "load", arrive as events in commandThread's queue.
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	private static ServiceProxy createServiceProxy(String name) {
		ServiceProxy sp = new ServiceProxy(name);
		// The single in-command, with one text/xml parameter that the command thread reads as
		// parameter 0.
		Command load = new Command("load", "in");
		load.addParamAndInfo(new Param("assembly", "text/xml"));
		sp.addControlItemAndInfo(load);
		return sp;
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}

	public void stop() throws IOException {
		// An IOException from any assembly's stop propagates at once, skipping the later
		// assemblies and the thread's termination.
		for (int i = 0; i < assemblies.size(); i++) {
			((Assembly) assemblies.get(i)).stop();
		}
		commandThread.terminate();
		super.stop();
	}

	/**
	 * Prints the semantic errors of the assembly and returns TRUE if it has none.
	 */
	public static boolean isRunnable(PRDAssembly ai) {
		// Errors are printed on every call, so a caller that checks first and then calls
		// loadAssembly prints them twice.
		ArrayList errors = ai.getErrorList();
		for (int i = 0; i < errors.size(); i++) {
			System.err.println("Assembly " + ai.getName() + ": " + ((SemanticError) errors.get(i)).getMessage());
		}
		return errors.isEmpty();
	}

	/**
	 * Runs the assembly as a service named after it, unless it has errors or this version runs
	 * already. Another running version of it is stopped first.
	 */
	public void loadAssembly(PRDAssembly ai) {
		// A descriptor equal to a running one is ignored, so loading the same one twice starts it
		// once.
		if (!isRunnable(ai) || find(ai) != null) {
			return;
		}
		try {
			for (int i = 0; i < assemblies.size(); i++) {
				Assembly a = (Assembly) assemblies.get(i);
				// Every running assembly the new one is related to is stopped and dropped. i--
				// revisits the index the next element slides into: removing index 1 of [a, b, c]
				// puts c at 1, and i-- followed by i++ checks 1 again.
				if (a.assemblyInfo.isRelatedTo(ai)) {
					a.stop();
					assemblies.remove(i--);
				}
			}
			// The assembly's URN is the device URN extended by a leaf holding the assembly's name.
			Assembly a = new Assembly(assemblyContext, ai, context.getDeviceInfo().getURN().createSubUrn(new URNLeaf(ai.getName())));
			a.start();
			assemblies.add(a);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] readAssembly(int index) {
		// index runs from 0 to getNumAssemblies() - 1, in load order with replaced assemblies
		// removed; outside that range the list throws IndexOutOfBoundsException.
		return ((Assembly) assemblies.get(index)).assemblyInfo.getXMLData();
	}

	public int getNumAssemblies() {
		return assemblies.size();
	}

	/**
	 * Stops every running assembly.
	 */
	public void removeAssemblies() {
		try {
			// Each assembly leaves the list before its stop runs, so one whose stop throws is
			// already gone; the exception ends the loop and later ones stay listed.
			while (!assemblies.isEmpty()) {
				((Assembly) assemblies.remove(0)).stop();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PalcomThread getEditCommandReceiverThread() {
		return commandThread;
	}

	private Assembly find(PRDAssembly ai) {
		for (int i = 0; i < assemblies.size(); i++) {
			// Compares by equals, returning the first match or null.
			if (((Assembly) assemblies.get(i)).assemblyInfo.equals(ai)) {
				return (Assembly) assemblies.get(i);
			}
		}
		return null;
	}

	/**
	 * Adds the declaration to the running assembly or removes it; after an edit of a device or a
	 * service the connections are asked for again.
	 */
	private void edit(DeclCommandEvent e) {
		// Edits for an assembly that is not running are dropped.
		Assembly a = find(e.getAssembly());
		if (a == null) {
			return;
		}
		PRDData decl = e.getDeclaration();
		boolean add = e instanceof AddDeclCommandEvent;
		// Connection edits return here without asking for connections again; device and service
		// edits, and any other declaration type, fall through to requestConnectionsAgain.
		if (decl instanceof ConnectionDecl) {
			if (add) ((ConnectionDecl) decl).addToAssembly(a); else ((ConnectionDecl) decl).removeFromAssembly(a);
			return;
		}
		if (decl instanceof DeviceDecl) {
			if (add) ((DeviceDecl) decl).addToAssembly(a); else ((DeviceDecl) decl).removeFromAssembly(a);
		} else if (decl instanceof ServiceDecl) {
			if (add) ((ServiceDecl) decl).addToAssembly(a); else ((ServiceDecl) decl).removeFromAssembly(a);
		}
		a.requestConnectionsAgain();
	}

	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				// Blocks until the next event; the loop itself has no exit condition.
				Event e = waitEvent();
				if (e instanceof DeclCommandEvent) {
					edit((DeclCommandEvent) e);
				} else if (e instanceof CommandEvent && "load".equals(((CommandEvent) e).getCommand().getID())) {
					// The parameter's bytes are decoded with the platform's default charset.
					Object xml = AssemblyParser.parseAssemblyXML(new String(((CommandEvent) e).getCommand().getParam(0).getData()));
					if (xml instanceof PRDAssemblyList) {
						// A list without assemblies becomes null and fails the check below. A bare
						// PRDAssembly from the parser is loaded as it is; any other result is
						// ignored.
						xml = ((PRDAssemblyList) xml).getNumPRDAssembly() > 0 ? ((PRDAssemblyList) xml).getPRDAssembly(0) : null;
					}
					if (xml instanceof PRDAssembly) {
						loadAssembly((PRDAssembly) xml);
					}
				}
			}
		}
	}
}
