package ist.palcom.device;

import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.xml.XMLRepresentable;

/**
 * Reads every descriptor: the discovery tags, and every other descriptor class by its class name,
 * the tag it writes (assemblies also under their older names AssemblyDescriptor and AssemblyInfo).
 */
public class FullXMLFactory extends DiscoveryInfoXMLFactory {
	protected XMLRepresentable createFromTagName(String tagName) {
		XMLRepresentable node = super.createFromTagName(tagName);
		if (node != null)
			return node;
		String name = tagName.equals("AssemblyDescriptor") ? "PRDAssemblyList"
				: tagName.equals("AssemblyInfo") ? "PRDAssembly" : tagName;
		try {
			Object o = Class.forName("ist.palcom.resource.descriptor." + name).getDeclaredConstructor().newInstance();
			return o instanceof XMLRepresentable ? (XMLRepresentable) o : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
