package ist.palcom.test;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.DeviceDisplayAccompliceService;
import ist.palcom.services.SwingDisplayService;

/**
 * Unlike the other test devices, this one extends CommandLineAssembler, so it can load an assembly
 * as well as host services.
 */
public class OverViewBrowserDevice extends CommandLineAssembler {
	// Assembly that forwards MirrorOut from each GUI service as MirrorIn to the other one
	private final static String ass="<?xml version='1.0' encoding='ISO-8859-1' ?><!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\"><PRDAssemblyList format=\"2\" name=\"VizBrowser3\" version=\"urn:palcom://palisade;27625\"><PRDAssembly format=\"2\" name=\"VizBrowser3\" version=\"urn:palcom://palisade;27625;;;1.0;urn:palcom://palisade;27625\" released=\"true\"><DeviceDeclList><DeviceDecl urn=\"urn:palcom://OVB\"><Identifier id=\"device\" /></DeviceDecl></DeviceDeclList><ServiceDeclList><ServiceDecl><Identifier id=\"Device GUI Provider\" /><SingleServiceDecl urnSuffix=\"/deviceguiout\"><Identifier id=\"deviceguiout\" /><DeviceUse><Identifier id=\"device\" /></DeviceUse></SingleServiceDecl></ServiceDecl><ServiceDecl><Identifier id=\"GUI Receiver\" /><SingleServiceDecl urnSuffix=\"/guiin\"><Identifier id=\"guiin\" /><DeviceUse><Identifier id=\"device\" /></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList><ConnectionDeclList><ConnectionDecl><ServiceUse><Identifier id=\"Device GUI Provider\" /></ServiceUse><ThisService /></ConnectionDecl><ConnectionDecl><ServiceUse><Identifier id=\"GUI Receiver\" /></ServiceUse><ThisService /></ConnectionDecl></ConnectionDeclList><EventHandlerScript><VariableList /><EventHandlerList><EventHandlerClause commandName=\"MirrorOut\"><ServiceUse><Identifier id=\"GUI Receiver\" /></ServiceUse><CommandInfo id=\"MirrorOut\" direction=\"out\"><ParamInfo id=\"commandID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"fromURN\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"toURN\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"messageID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"chunkID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"mirrorcommand\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"path\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"data\" type=\"application/x-hmap\" dataRef=\"0\" /></CommandInfo><SendMessageAction command=\"MirrorIn\"><ServiceUse><Identifier id=\"Device GUI Provider\" /></ServiceUse><ParamUse name=\"commandID\" /><ParamUse name=\"fromURN\" /><ParamUse name=\"toURN\" /><ParamUse name=\"messageID\" /><ParamUse name=\"chunkID\" /><ParamUse name=\"mirrorcommand\" /><ParamUse name=\"path\" /><ParamUse name=\"data\" /></SendMessageAction></EventHandlerClause><EventHandlerClause commandName=\"MirrorOut\"><ServiceUse><Identifier id=\"Device GUI Provider\" /></ServiceUse><CommandInfo id=\"MirrorOut\" direction=\"out\"><ParamInfo id=\"commandID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"fromURN\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"toURN\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"messageID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"chunkID\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"mirrorcommand\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"path\" type=\"text/plain\" dataRef=\"0\" /><ParamInfo id=\"data\" type=\"application/x-hmap\" dataRef=\"0\" /></CommandInfo><SendMessageAction command=\"MirrorIn\"><ServiceUse><Identifier id=\"GUI Receiver\" /></ServiceUse><ParamUse name=\"commandID\" /><ParamUse name=\"fromURN\" /><ParamUse name=\"toURN\" /><ParamUse name=\"messageID\" /><ParamUse name=\"chunkID\" /><ParamUse name=\"mirrorcommand\" /><ParamUse name=\"path\" /><ParamUse name=\"data\" /></SendMessageAction></EventHandlerClause></EventHandlerList></EventHandlerScript></PRDAssembly></PRDAssemblyList>";
	DeviceDisplayAccompliceService accomplice;
	SwingDisplayService display;

	public OverViewBrowserDevice(String asm) throws Exception {
		// This URN matches the DeviceDecl in the assembly constant, so the assembly's only device
		// declaration refers to this device itself.
		super(null, new URN("urn:palcom://OVB"));

		this.setName("OVB");
		display = new SwingDisplayService(this.getDeviceContext());
		accomplice = new DeviceDisplayAccompliceService(this.getDeviceContext());
		this.getDeviceContext().addService(display);
		this.getDeviceContext().addService(accomplice);
		// Both services are registered and started before super.initDevice() runs and before the
		// assembly that connects them is loaded.
		display.start();
		accomplice.start();

		super.initDevice();

		// The parser's result is cast to PRDAssemblyList, which is the root element of the
		// constant. Calling toString() on a String returns the same string.
		PRDAssemblyList assList = (PRDAssemblyList) AssemblyParser
		.parseAssemblyXML(ass.toString());
		// Index 0 selects the first assembly; the constant holds exactly one, named VizBrowser3.
		PRDAssembly asmInfo = assList.getPRDAssembly(0);
		loadAssembly(asmInfo);

	}

	public static void main(String[] args) {
		try {
			OverViewBrowserDevice asm = new OverViewBrowserDevice(ass);

			asm.run();
		} catch (Exception e) {
			// Failures from construction or run are only printed and not rethrown, so main returns
			// normally after an error.
			e.printStackTrace();
		}

	}
}
