/*
 * Runnable device that hosts the saturimeter services and loads an assembly linking them to a
 * display. createDeviceContext wraps a UDP context in an AssemblyDeviceContext. initDevice relies
 * on that wrapper when it installs a resource manager and an assembly manager. initDevice then
 * creates and starts SaturimeterService and HeartrateInspectionService. After the base
 * initialisation, it parses the embedded assembly script and loads its first assembly. stopDevice
 * stops both services before the base shutdown.
 */
package ist.palcom.services.saturimeter;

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

public class SaturimeterDevice extends AbstractDevice{

	/**
	 * This field has the same name as its class, so SaturimeterService.start() and
	 * SaturimeterService.stop() inside this class call methods on this field's instance.
	 */
	SaturimeterService SaturimeterService;
	HeartrateInspectionService heartrateInspectionService;
	 
	 private static String assemblyScriptTemplate;
     
		public SaturimeterDevice(URN deviceURN) {
			super(deviceURN);
		}
		
		
	    /**
	     * The managers are registered and started first, then the two services, then the base
	     * initialisation; only after all of that is the assembly loaded, so the manager and the
	     * Saturimeterservice it names already exist.
	     */
	    protected void initDevice() throws IOException {
	    	ResourceManager3 rm = new ResourceManager3(context,"resourceManager","ResourceManager");
			((AssemblyDeviceContext)context).setResourceManager(rm);
			context.addService(rm);
			rm.start();
			AssemblyManager am = new AssemblyManager((AssemblyDeviceContext)context,"AssemblyManager","AssemblyManager");
			((AssemblyDeviceContext)context).setAssemblyManager(am);
			context.addService(am);
			am.start();
	    	
	    	 SaturimeterService = new SaturimeterService(context, "Saturimeterservice");
			 context.addService(SaturimeterService);

			 SaturimeterService.start();
			 // The String constructor makes the service URN a sub-URN of this device's URN, with
			 // leaf "heartrateInspectionservice", and applies the Heartrate defaults of 70 to 90.
			 heartrateInspectionService = new HeartrateInspectionService(context, "heartrateInspectionservice");
			 context.addService(heartrateInspectionService);
			 heartrateInspectionService.start();
			
			 super.initDevice();
	            
	             PRDAssemblyList assemblyDescriptor = (PRDAssemblyList)AssemblyParser.parseAssemblyXML(getAssemblyScript());
	        	 System.out.println("script is now parsed");
	        	 // Only the first assembly in the parsed list is loaded.
	        	 PRDAssembly assemblyInfo = assemblyDescriptor.getPRDAssembly(0);
	        	 System.out.println("Assembly info collected from A. Descriptor.");
	             am.loadAssembly(assemblyInfo);
	             System.out.println("Script now loaded!");
			
	    }

	   
	    /**
	     * Shared by every instance of this class.
	     */
	    private static Random rand = new Random();
		
		private String interfaceID;

	// returns a random hexadecimal string
	private String makeNewinterfaceID() {
		// toHexString treats the int as unsigned, giving 1 to 8 lowercase hex digits; for example,
		// 255 gives "ff" and -1 gives "ffffffff".
		return Integer.toHexString(rand.nextInt());
	}

	protected DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler) {
		 // A new ID is drawn each time a context is created.
		 interfaceID = makeNewinterfaceID();
		 
		 // The wrapper is both kept in context and returned, so later casts to
		 // AssemblyDeviceContext in initDevice succeed.
		 context = new AssemblyDeviceContext((new UDPDeviceContext(deviceURN, scheduler)));
		 System.out.println("createDeviceContext");
	       return context;
		
	}

	public URN getDeviceURN() {
		System.out.println("get device urn"+super.getDeviceInfo().getDeviceURN().toString());
		return super.getDeviceInfo().getDeviceURN();
		
		
	}
	/**
	 * Both services are stopped before the base shutdown; only the inspection service is
	 * null-checked.
	 */
	protected void stopDevice() throws IOException {
		SaturimeterService.stop();
		if (heartrateInspectionService != null) {
			heartrateInspectionService.stop();
		}
		super.stopDevice();
	}
	 
		
		public static void main (String [] args) {
			// The URN given here matches the DeviceDecl the assembly script uses for this device.
			SaturimeterDevice device = new SaturimeterDevice(new URN("urn:palcom://Saturimeterdevice"));
			device.setName("SaturimeterDevice");
			System.out.println("Now running the Saturimeter");
			device.run();
			
		}

	  public String getAssemblyScript() {
	    	System.out.println("getAssemblyScript");
	    	// The script declares this device and a second one, and connects SaturimeterService on
	    	// this device to a DisplayService on the other. For each HEARTRATE out event from
	    	// SaturimeterService, it sends DisplayService a Show message carrying the "rate"
	    	// param.
	    	return "<?xml version=\'1.0\' encoding=\'ISO-8859-1\' ?><!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\"><AssemblyDescriptor format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://examplehost1131b38380573f32;232797\"><AssemblyInfo format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://examplehost1131b38380573f32;232797;;;1.0;urn:palcom://examplehost1131b38380573f32;232797\" released=\"true\"><DeviceDeclList><DeviceDecl urn=\"urn:palcom://Saturimeterdevice\"><Identifier id=\"device\" /></DeviceDecl><DeviceDecl urn=\"urn:palcom://45ec9546ea6d2d69\"><Identifier id=\"device2\" /></DeviceDecl></DeviceDeclList><ServiceDeclList><ServiceDecl><Identifier id=\"SaturimeterService\" /><SingleServiceDecl urnSuffix=\"/Saturimeterservice\"><Identifier id=\"Saturimeterservice\" /><DeviceUse><Identifier id=\"device\" /></DeviceUse></SingleServiceDecl></ServiceDecl><ServiceDecl><Identifier id=\"DisplayService\" /><SingleServiceDecl urnSuffix=\"/displayservice\"><Identifier id=\"displayservice\" /><DeviceUse><Identifier id=\"device2\" /></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList><ConnectionDeclList><ConnectionDecl><ServiceUse><Identifier id=\"SaturimeterService\" /></ServiceUse><ThisService /></ConnectionDecl><ConnectionDecl><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse><ThisService /></ConnectionDecl></ConnectionDeclList><EventHandlerScript><VariableList /><EventHandlerList><EventHandlerClause commandName=\"HEARTRATE\"><ServiceUse><Identifier id=\"SaturimeterService\" /></ServiceUse><CommandInfo id=\"HEARTRATE\" direction=\"out\"><ParamInfo id=\"rate\" type=\"text/plain\" dataRef=\"0\" /></CommandInfo><SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse><ParamUse name=\"rate\" /></SendMessageAction></EventHandlerClause></EventHandlerList></EventHandlerScript></AssemblyInfo></AssemblyDescriptor>";
	    
	    }
}
