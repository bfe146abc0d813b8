package ist.palcom.eclipse.browserplugin.views;

import static org.junit.Assert.assertEquals;

import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.URN;

import org.junit.Test;

/**
 * The text the XML view shows for a selected node (its toString): the node's XML, or that of the
 * descriptor info it holds.
 */
public class XMLViewTest {
	@Test
	public void aSelectedServiceAndAnAssemblyShowTheirXML() {
		PRDService info = new PRDService();
		info.setName("echoservice");
		info.setContentType("application/x-palcom-control+xml");
		info.setURN(new URN("urn:palcom://xmlview/echoservice"));
		Service service = info.createServiceNode();
		assertEquals(new String(info.getXMLData()), service.toString());
		PRDAssembly assembly = new PRDAssembly("2", "t", "urn:palcom://xmlview;1;;;1.0;urn:palcom://xmlview;1");
		assertEquals(new String(assembly.getXMLData()), assembly.toString());
	}
}
