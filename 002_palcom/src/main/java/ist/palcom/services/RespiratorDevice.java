/*
 * Runs a standalone device whose context is a UDP device context wrapped in an
 * AssemblyDeviceContext. initDevice creates, registers and starts a resource manager, then an
 * assembly manager, then a RespiratorService. It then calls the superclass init, parses the
 * built-in assembly XML and loads its first assembly. runAssembly offers a second route: it fills
 * the assembly manager's "load" command with the same script bytes and invokes it. Each script
 * links the RespiratorService's RESPIRATOR output to a Show command on a DisplayService.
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
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;
import java.util.Random;

public class RespiratorDevice extends AbstractDevice {
	
	/**
	 * Assigned in initDevice and used by stopDevice, so it is null if stopDevice runs before
	 * initDevice.
	 */
	RespiratorService RespiratorService;
		
	private static String assemblyScriptTemplate;
	
	public RespiratorDevice(URN deviceURN) {
		super(deviceURN);
	}

	@Override
	protected void initDevice() throws IOException{	
				
		// These casts rely on createDeviceContext having stored an AssemblyDeviceContext in
		// context.
		ResourceManager3 rm = new ResourceManager3(context, "resourceManager", "ResourceManager");
		((AssemblyDeviceContext) context).setResourceManager(rm);		
		context.addService(rm);
		// Each manager is registered with the context before it is started, and the resource
		// manager is set up before the assembly manager.
		rm.start();
						
		AssemblyManager am = new AssemblyManager((AssemblyDeviceContext) context, "AssemblyManager", "AssemblyManager");
		((AssemblyDeviceContext) context).setAssemblyManager(am);
		context.addService(am);
		am.start();

		// The urnLeaf "Respiratorservice" matches the urnSuffix "/Respiratorservice" declared for
		// RespiratorService in both assembly scripts.
		RespiratorService = new RespiratorService(context, "Respiratorservice");			
		context.addService(RespiratorService);
		RespiratorService.start();
						
		// The superclass init runs only after all three services are registered and started.
		super.initDevice();	
	
		// load the assembly ////		
		PRDAssemblyList assemblyDescriptor = (PRDAssemblyList)AssemblyParser.parseAssemblyXML(getAssemblyScript());
		// Index 0 is taken because the script holds a single AssemblyInfo.
		PRDAssembly assemblyInfo = assemblyDescriptor.getPRDAssembly(0);
		am.loadAssembly(assemblyInfo);
		
	}
	@Override
	protected void stopDevice() throws IOException{
		// Only the respirator service is stopped here before the superclass stop; the two managers
		// are not stopped here.
		RespiratorService.stop();
		super.stopDevice();
	
	}
	private static Random rand = new Random();	
	private String makeNewinterfaceID() {
		// Gives a hex id of up to eight digits; negative ints appear in two's complement, for
		// example -1 gives "ffffffff" and 255 gives "ff".
		return Integer.toHexString(rand.nextInt());
	}

	private String interfaceID;

	@Override
	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		interfaceID = makeNewinterfaceID();
	
			// Assigns the inherited context field and also returns it, so later casts to
			// AssemblyDeviceContext succeed.
			context = new AssemblyDeviceContext(new UDPDeviceContext(deviceURN, scheduler));
		
	System.out.println("createDeviceContext");
		return context;
	
	}

	public static void main(String []args)
	{
	RespiratorDevice device = new RespiratorDevice(new URN("urn:palcom://Respiratordevice"));
 
	device.setName("RespiratorDevice");
	System.out.println("Now running the Respirator");
	
		device.run();
		
	}
	
	public URN getDeviceURN() {
		System.out.println("get device urn" + super.getDeviceInfo().getDeviceURN().toString());
		// Reads the URN from the device info; the line above only logs the same value.
		return super.getDeviceInfo().getDeviceURN();
	}

public void runAssembly() {
		System.out.println("runAssembly");
		
		Command c = null;
		try{
		// If the lookup fails, the error is printed and c stays null, so the next block then
		// throws NullPointerException and prints error2.
		c = (Command)((AssemblyDeviceContext)context).getAssemblyManager().getServiceProxy().findItem("load");
		}catch (Exception e) { System.out.println("runAssembly error1: " + e);}
		try{
		// Parameter 0 of "load" receives the whole script as bytes in the platform default
		// charset.
		c.getParam(0).setData(getAssemblyScript().getBytes());
		c.invoke();
		} catch (Exception e) { System.out.println("runAssembly error2: " + e);}
		
		
	}

/**
 * An alternative script with a different name and version; its device identifiers are swapped, so
 * "device2" is the Respiratordevice here.
 */
public String getAssemblyScript2(){
	String assemblyDescriptor = "<?xml version='1.0' encoding='ISO-8859-1' ?><!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\"><AssemblyDescriptor format=\"2\" name=\"test\" version=\"urn:palcom://11332543534g3;15330\">  <AssemblyInfo format=\"2\" name=\"test\" version=\"urn:palcom://11332543534g3;15330;;;1.0;urn:palcom://11332543534g3;15330\" released=\"true\">    <DeviceDeclList>      <DeviceDecl urn=\"urn:palcom://45ec9546ea6d2d69\">        <Identifier id=\"device\" />      </DeviceDecl>      <DeviceDecl urn=\"urn:palcom://Respiratordevice\">        <Identifier id=\"device2\" />      </DeviceDecl>    </DeviceDeclList>    <ServiceDeclList>      <ServiceDecl>        <Identifier id=\"DisplayService\" />        <SingleServiceDecl urnSuffix=\"/displayservice\">          <Identifier id=\"displayservice\" />          <DeviceUse>            <Identifier id=\"device\" />          </DeviceUse>        </SingleServiceDecl>      </ServiceDecl>      <ServiceDecl>        <Identifier id=\"RespiratorService\" />        <SingleServiceDecl urnSuffix=\"/Respiratorservice\">          <Identifier id=\"Respiratorservice\" />          <DeviceUse>            <Identifier id=\"device2\" />          </DeviceUse>        </SingleServiceDecl>      </ServiceDecl>    </ServiceDeclList>    <ConnectionDeclList>      <ConnectionDecl>        <ServiceUse>          <Identifier id=\"DisplayService\" />        </ServiceUse>        <ThisService />      </ConnectionDecl>      <ConnectionDecl>        <ServiceUse>          <Identifier id=\"RespiratorService\" />        </ServiceUse>        <ThisService />      </ConnectionDecl>    </ConnectionDeclList>    <EventHandlerScript>      <VariableList />      <EventHandlerList>        <EventHandlerClause commandName=\"RESPIRATOR\">          <ServiceUse>            <Identifier id=\"RespiratorService\" />          </ServiceUse>          <CommandInfo id=\"RESPIRATOR\" direction=\"out\">            <ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" />          </CommandInfo>          <SendMessageAction command=\"Show\">            <ServiceUse>              <Identifier id=\"DisplayService\" />            </ServiceUse>            <ParamUse name=\"value\" />          </SendMessageAction>        </EventHandlerClause>      </EventHandlerList>    </EventHandlerScript>  </AssemblyInfo></AssemblyDescriptor>";
	return assemblyDescriptor;
}

	
/**
 * Used both by initDevice, which parses it directly, and by runAssembly, which sends it through
 * the load command.
 */
public String getAssemblyScript(){
	System.out.println("getAssemblyScript");
	String assemblyDescriptor = "<?xml version='1.0' encoding='ISO-8859-1' ?><!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\"><AssemblyDescriptor format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://demodsnvdnsvdnvsd1131b38380573f32;232797\"><AssemblyInfo format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://demodsnvdnsvdnvsd1131b38380573f32;232797;;;1.0;urn:palcom://demodsnvdnsvdnvsd1131b38380573f32;232797\" released=\"true\"><DeviceDeclList><DeviceDecl urn=\"urn:palcom://Respiratordevice\"><Identifier id=\"device\" /></DeviceDecl><DeviceDecl urn=\"urn:palcom://45ec9546ea6d2d69\"><Identifier id=\"device2\" /></DeviceDecl></DeviceDeclList><ServiceDeclList><ServiceDecl><Identifier id=\"RespiratorService\" /><SingleServiceDecl urnSuffix=\"/Respiratorservice\"><Identifier id=\"Respiratorservice\" /><DeviceUse><Identifier id=\"device\" /></DeviceUse></SingleServiceDecl></ServiceDecl><ServiceDecl><Identifier id=\"DisplayService\" /><SingleServiceDecl urnSuffix=\"/displayservice\"><Identifier id=\"displayservice\" /><DeviceUse><Identifier id=\"device2\" /></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList><ConnectionDeclList><ConnectionDecl><ServiceUse><Identifier id=\"RespiratorService\" /></ServiceUse><ThisService /></ConnectionDecl><ConnectionDecl><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse><ThisService /></ConnectionDecl></ConnectionDeclList><EventHandlerScript><VariableList /><EventHandlerList><EventHandlerClause commandName=\"RESPIRATOR\"><ServiceUse><Identifier id=\"RespiratorService\" /></ServiceUse><CommandInfo id=\"RESPIRATOR\" direction=\"out\"><ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" /></CommandInfo><SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse><ParamUse name=\"value\" /></SendMessageAction></EventHandlerClause></EventHandlerList></EventHandlerScript></AssemblyInfo></AssemblyDescriptor>";
	return assemblyDescriptor;
}

}
