/*
 * Starts a device that hosts assembly management plus a bio-belt sensor service and a breathing
 * inspection service, then loads a built-in assembly. createDeviceContext wraps a UDP device
 * context in an AssemblyDeviceContext, which initDevice relies on when it casts context to attach
 * the resource and assembly managers. initDevice then starts both sensor-side services and
 * completes the base setup. After that it parses the XML from getAssemblyScript and loads the
 * first assembly it describes through the assembly manager. stopDevice stops the two services
 * before the base teardown.
 */
package ist.palcom.services;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.ResourceManager3;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;
import java.util.Random;

public class BioBeltDevice extends AbstractDevice
{

	/**
	 * Both service fields are set in initDevice and used by stopDevice, so stopDevice must not run
	 * before initDevice.
	 */
	BioBeltService BioBeltService;
	BreathingInspectionService BreathingInspectionService;
	private static String assemblyScriptTemplate;
	private String interfaceID;

	public BioBeltDevice(URN deviceURN)
	{
		super(deviceURN);
		
	}

	/**
	 * The casts below need the context built by createDeviceContext; a context of any other type
	 * would throw ClassCastException.
	 */
	protected void initDevice() throws IOException
	{
		// Each manager is stored on the context, registered as a service and started, in that
		// order, before the sensor services are created.
		ResourceManager3 rm =
			new ResourceManager3(context, "resourceManager","ResourceManager");
		((AssemblyDeviceContext)context).setResourceManager(rm);
		context.addService(rm);
		rm.start();
 
		AssemblyManager am = new AssemblyManager(
				(AssemblyDeviceContext)context, "AssemblyManager", "AssemblyManager");
		((AssemblyDeviceContext)context).setAssemblyManager(am);
		context.addService(am);
		am.start();		
		
		
		BioBeltService =
			new BioBeltService(context, "BioBeltservice");
		context.addService(BioBeltService);
		BioBeltService.start();
		BreathingInspectionService = new BreathingInspectionService(context, "breathingInspectionservice");
		context.addService(BreathingInspectionService);
		BreathingInspectionService.start();
		
		// Base initialisation runs after every service is registered and before the assembly is
		// parsed and loaded.
		super.initDevice();
		
		
		PRDAssemblyList assemblyDescriptor =
			(PRDAssemblyList) AssemblyParser.parseAssemblyXML(getAssemblyScript());
		System.out.println("script is now parsed");
		// Only index 0 is used. The built-in script holds a single AssemblyInfo, so any further
		// assemblies in a changed script would be ignored.
		PRDAssembly assemblyInfo =
			assemblyDescriptor.getPRDAssembly(0);
		System.out.println("Assembly info collected from A. Descriptor.");
		// Assembly loading
		am.loadAssembly(assemblyInfo);
		System.out.println("Script now loaded!");
		
		
		
		
	}

	protected void stopDevice() throws IOException
	{
		BioBeltService.stop();
		BreathingInspectionService.stop();
		
		super.stopDevice();
	}
	
	private static Random rand = new Random();

	/**
	 * Returns the hex text of a random int, from 1 to 8 digits; for example, -1 gives "ffffffff"
	 * and 255 gives "ff". The random source is static and shared by all instances.
	 */
	private String makeNewinterfaceID()
	{
		return Integer.toHexString(rand.nextInt());
	}
	
	/**
	 * Assigns the context field directly as well as returning it. The wrapped UDP context is built
	 * from the same URN and scheduler.
	 */
	protected DeviceContext createDeviceContext( URN deviceURN, PalcomScheduler scheduler )
	{
		interfaceID = makeNewinterfaceID();
		context = new AssemblyDeviceContext(
				new UDPDeviceContext(deviceURN, scheduler));
		System.out.println("createDeviceContext");
			
		return context;
	}
	
	/**
	 * Prints the URN taken from the base device info, then returns it unchanged.
	 */
	public URN getDeviceURN()
	{
		System.out.println("get device urn" + super.getDeviceInfo().getDeviceURN().toString());
		return super.getDeviceInfo().getDeviceURN();
	}

	/**
	 * The main method needed to start a device.
	 */
	public static void main(String[] args)
	{
		// This URN matches the first DeviceDecl in getAssemblyScript, which is how the assembly
		// refers to this device.
		BioBeltDevice device = new BioBeltDevice(new URN(
											"urn:palcom://BioBeltdevice"));
		device.setName("BioBeltDevice");
		System.out.println("Now running the BioBelt");
		device.run();
	}

	/**
	 * The assembly declares this device and two other devices by URN. The bio-belt service runs on
	 * this device, and a display service runs on each of the others. Its handlers react to the
	 * HEARTRATE and BREATHINGRATE out commands of the bio-belt service by sending Show with the
	 * same value param to the first and second display respectively. TEMPERATURE and ACCELEROMETER
	 * have no handler here. The command and param ids in the script must match those declared by
	 * BioBeltService.
	 */
	public String getAssemblyScript()
	{
		// assembly that forwards the heartrate and breathingrate to two display services
		System.out.println("getAssemblyScript");
		return
			"<?xml version='1.0' encoding='ISO-8859-1' ?>" +
			"<!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\">" +
			"<AssemblyDescriptor format=\"2\" name=\"biodisplay_template\" version=\"urn:palcom://exampledsnvdnsvdnvsd1131b38380573f32;1868954\">" +
			"\t\t\t<AssemblyInfo format=\"2\" name=\"biodisplay_template\" version=\"urn:palcom://exampledsnvdnsvdnvsd1131b38380573f32;1868954;;;1.0;urn:palcom://exampledsnvdnsvdnvsd1131b38380573f32;1868954\" released=\"true\">" +
			"\t\t\t<DeviceDeclList>" +
			"\t\t\t\t<DeviceDecl urn=\"urn:palcom://BioBeltdevice\">" +
			"\t\t\t\t\t<Identifier id=\"device\" />" +
			"\t\t\t\t</DeviceDecl>" +
			"\t\t\t\t<DeviceDecl urn=\"urn:palcom://fc85819e073c7b7d\">" +
			"\t\t\t\t\t<Identifier id=\"device2\" />" +
			"\t\t\t\t</DeviceDecl>" +
			"\t\t\t\t<DeviceDecl urn=\"urn:palcom://248105805b4accf5\">" +
			"\t\t\t\t\t<Identifier id=\"device3\" />" +
			"\t\t\t\t</DeviceDecl>" +
			"\t\t\t</DeviceDeclList>" +
			"\t\t\t<ServiceDeclList>" +
			"\t\t\t\t<ServiceDecl>" +
			"\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
			"\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/BioBeltservice\">" +
			"\t\t\t\t\t\t\t<Identifier id=\"BioBeltservice\" />" +
			"\t\t\t\t\t\t\t\t<DeviceUse>" +
			"\t\t\t\t\t\t\t\t\t<Identifier id=\"device\" />" +
			"\t\t\t\t\t\t\t\t</DeviceUse>" +
			"\t\t\t\t\t\t</SingleServiceDecl>" +
			"\t\t\t\t</ServiceDecl>" +
			"\t\t\t\t<ServiceDecl>" +
			"\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
			"\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/displayservice\">" +
			"\t\t\t\t\t\t\t<Identifier id=\"displayservice\" />" +
			"\t\t\t\t\t\t\t\t<DeviceUse>" +
			"\t\t\t\t\t\t\t\t\t<Identifier id=\"device2\" />" +
			"\t\t\t\t\t\t\t\t</DeviceUse>" +
			"\t\t\t\t\t\t</SingleServiceDecl>" +
			"\t\t\t\t</ServiceDecl>" +
			"\t\t\t\t<ServiceDecl>" +
			"\t\t\t\t\t<Identifier id=\"DisplayService2\" />" +
			"\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/displayservice\">" +
			"\t\t\t\t\t\t\t<Identifier id=\"displayservice\" />" +
			"\t\t\t\t\t\t\t\t<DeviceUse>" +
			"\t\t\t\t\t\t\t\t\t<Identifier id=\"device3\" />" +
			"\t\t\t\t\t\t\t\t</DeviceUse>" +
			"\t\t\t\t\t\t</SingleServiceDecl>" +
			"\t\t\t\t</ServiceDecl>" +
			"\t\t\t</ServiceDeclList>" +
			"\t\t\t<ConnectionDeclList>" +
			"\t\t\t\t<ConnectionDecl>" +
			"\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
			"\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t<ThisService />" +
			"\t\t\t\t</ConnectionDecl>" +
			"\t\t\t\t<ConnectionDecl>" +
			"\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
			"\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t<ThisService />" +
			"\t\t\t\t</ConnectionDecl>" +
			"\t\t\t\t<ConnectionDecl>" +
			"\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t<Identifier id=\"DisplayService2\" />" +
			"\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t<ThisService />" +
			"\t\t\t\t</ConnectionDecl>" +
			"\t\t\t</ConnectionDeclList>" +
			"\t\t\t<EventHandlerScript>" +
			"\t\t\t\t<VariableList />" +
			"\t\t\t\t\t<EventHandlerList>" +
			"\t\t\t\t\t\t<EventHandlerClause commandName=\"HEARTRATE\">" +
			"\t\t\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
			"\t\t\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t\t\t<CommandInfo id=\"HEARTRATE\" direction=\"out\">" +
			"\t\t\t\t\t\t\t\t<ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" />" +
			"\t\t\t\t\t\t\t</CommandInfo>" +
			"\t\t\t\t\t\t\t<SendMessageAction command=\"Show\">" +
			"\t\t\t\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
			"\t\t\t\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t\t\t\t<ParamUse name=\"value\" />" +
			"\t\t\t\t\t\t\t</SendMessageAction>" +
			"\t\t\t\t\t\t</EventHandlerClause>" +
			"\t\t\t\t\t\t<EventHandlerClause commandName=\"BREATHINGRATE\">" +
			"\t\t\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
			"\t\t\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t\t\t<CommandInfo id=\"BREATHINGRATE\" direction=\"out\">" +
			"\t\t\t\t\t\t\t\t<ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" />" +
			"\t\t\t\t\t\t\t</CommandInfo>" +
			"\t\t\t\t\t\t\t<SendMessageAction command=\"Show\">" +
			"\t\t\t\t\t\t\t\t<ServiceUse>" +
			"\t\t\t\t\t\t\t\t\t<Identifier id=\"DisplayService2\" />" +
			"\t\t\t\t\t\t\t\t</ServiceUse>" +
			"\t\t\t\t\t\t\t\t<ParamUse name=\"value\" />" +
			"\t\t\t\t\t\t\t</SendMessageAction>" +
			"\t\t\t\t\t\t</EventHandlerClause>" +
			"\t\t\t\t\t</EventHandlerList>" +
			"\t\t\t\t</EventHandlerScript>" +
			"\t\t\t</AssemblyInfo>" +
			"\t\t</AssemblyDescriptor>";
	}

}
