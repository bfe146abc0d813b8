package ist.palcom.assembly.commandline;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.ResourceManager3;
import ist.palcom.contingency.manager.ContingencyDeviceContext;
import ist.palcom.contingency.manager.ContingencyManager;
import ist.palcom.contingency.manager.ContingencyMonitor;
import ist.palcom.contingency.manager.ResourceDirectory;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A device that runs an assembly: it hosts a ResourceManager3 and an AssemblyManager and runs the
 * first assembly of the file named by its first argument. Its contingency services watch the
 * devices the assembly uses: when one goes, the assembly is rebound to a device of the same kind
 * from its resource directory.
 */
public class CommandLineAssembler extends AbstractDevice {
	private ResourceManager3 resourceManager;
	private AssemblyManager assemblyManager;
	private ContingencyMonitor contingencyMonitor;
	private ContingencyManager contingencyManager;
	private ResourceDirectory resourceDirectory;
	private PRDAssembly fileAssembly;

	/**
	 * Runs the file's assembly on a device of its own; returns only when the file cannot be run.
	 */
	public CommandLineAssembler(String[] args) {
		this(args, new URN("urn:palcom://assembler" + Long.toHexString(System.currentTimeMillis())));
	}

	/**
	 * With a file as first argument, as above; without, the device is only created and a subclass
	 * calls initDevice, loadAssembly and run.
	 */
	public CommandLineAssembler(String[] args, URN deviceURN) {
		super(deviceURN);
		if (args == null || args.length == 0) {
			return;
		}
		fileAssembly = readAssembly(args[0]);
		if (fileAssembly != null && AssemblyManager.isRunnable(fileAssembly)) {
			setName("Assembler " + fileAssembly.getName());
			fileAssembly.prettyprint(System.out);
			run();
		}
	}

	/**
	 * The file's first assembly, or null when the file cannot be read or holds none (printed).
	 */
	private static PRDAssembly readAssembly(String file) {
		try {
			Object xml = AssemblyParser.parseAssemblyXML(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1));
			if (xml instanceof PRDAssemblyList && ((PRDAssemblyList) xml).getNumPRDAssembly() > 0) {
				return ((PRDAssemblyList) xml).getPRDAssembly(0);
			}
			System.err.println(file + ": no assembly descriptor");
		} catch (IOException e) {
			System.err.println(file + ": " + e);
		}
		return null;
	}

	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		return new ContingencyDeviceContext(new UDPDeviceContext(deviceURN, scheduler));
	}

	/**
	 * Starts the two managers, the contingency services and the device, then runs the file's
	 * assembly. Later calls do nothing, since subclasses may call this before run.
	 */
	protected void initDevice() throws IOException {
		if (assemblyManager != null) {
			return;
		}
		AssemblyDeviceContext ctx = (AssemblyDeviceContext) context;
		resourceManager = new ResourceManager3(ctx, ResourceManager3.URN_SUFFIX, ResourceManager3.SERVICE_NAME);
		ctx.setResourceManager(resourceManager);
		ctx.addService(resourceManager);
		resourceManager.start();
		assemblyManager = new AssemblyManager(ctx, "AssemblyManager", "AssemblyManager");
		ctx.setAssemblyManager(assemblyManager);
		ctx.addService(assemblyManager);
		assemblyManager.start();
		startContingencyHandling((ContingencyDeviceContext) ctx);
		super.initDevice();
		if (fileAssembly != null) {
			loadAssembly(fileAssembly);
		}
	}

	/**
	 * The monitor and the manager put their resource queries to the directory, the manager its
	 * contingencies to the monitor and its edits to the assembly manager.
	 */
	private void startContingencyHandling(ContingencyDeviceContext ctx) throws IOException {
		resourceDirectory = new ResourceDirectory(ctx, ResourceDirectory.SERVICE_NAME, ResourceDirectory.SERVICE_NAME);
		contingencyMonitor = new ContingencyMonitor(ctx, ContingencyMonitor.SERVICE_NAME, ContingencyMonitor.SERVICE_NAME);
		contingencyManager = new ContingencyManager(ctx, ContingencyManager.URN_SUFFIX, ContingencyManager.SERVICE_NAME);
		ctx.setResourceDirectory(resourceDirectory);
		ctx.setContingencyMonitor(contingencyMonitor);
		ctx.setContingencyManager(contingencyManager);
		contingencyMonitor.registerResourceDirectoryThread(resourceDirectory.getResourceDirectoryThread());
		contingencyManager.registerResourceDirectoryThread(resourceDirectory.getResourceDirectoryThread());
		contingencyManager.registerContingencyMonitoringThread(contingencyMonitor.getContingencyMonitorThread());
		contingencyManager.registerEditCommandReceiverThread(assemblyManager.getEditCommandReceiverThread());
		AbstractService[] services = { resourceDirectory, contingencyMonitor, contingencyManager };
		for (int i = 0; i < services.length; i++) {
			ctx.addService(services[i]);
			services[i].start();
		}
	}

	protected void stopDevice() throws IOException {
		contingencyManager.stop();
		contingencyMonitor.stop();
		resourceDirectory.stop();
		assemblyManager.stop();
		resourceManager.stop();
		super.stopDevice();
	}

	/**
	 * Runs the assembly and has the contingency manager watch it.
	 */
	public void loadAssembly(PRDAssembly assemblyInfo) {
		assemblyManager.loadAssembly(assemblyInfo);
		contingencyManager.putEvent(new InfoEvent(assemblyInfo, true));
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: CommandLineAssembler file.ass");
		} else {
			new CommandLineAssembler(args);
		}
		System.exit(1);
	}
}
