package ist.palcom.assemblies;

import ist.palcom.device.FullXMLFactory;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;

import java.nio.charset.StandardCharsets;

/**
 * Reads assembly descriptors with the factory that knows every descriptor tag, including the
 * older names AssemblyDescriptor and AssemblyInfo. The DTD a DOCTYPE names is never read.
 */
public class AssemblyParser {
	/**
	 * The descriptor the text holds, or null (the fault is printed) when it holds none. The text
	 * is taken as ISO-8859-1 bytes, which the XML declaration of an assembly file names.
	 */
	public static AbstractXMLRepresentable parseAssemblyXML(String xml) {
		try {
			byte[] data = xml.getBytes(StandardCharsets.ISO_8859_1);
			return (AbstractXMLRepresentable) new FullXMLFactory().createFromXMLData(data, 0, data.length);
		} catch (Exception e) {
			System.err.println("Malformed assembly descriptor: " + e);
			return null;
		}
	}
}
