/*
 * Parses a one-version assembly and applies the editor's actions to a second version made from it,
 * checking the error count, the version the content provider calls latest, and that the first
 * version stays unchanged. Each action's edit returns whether it changed anything, and the asserts
 * check both outcomes. A second test checks that Delete refuses the fixed parts of a version and
 * leaves its XML as it was.
 */
package ist.palcom.eclipse.browserplugin.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.eclipse.browserplugin.AssemblyContentProvider;
import ist.palcom.resource.descriptor.AltServiceDeclList;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.URN;

import org.junit.Test;

/**
 * The assembly editor's actions that need no dialog, on a parsed assembly, with the editor's
 * content provider over it; the edited assembly is written and read back.
 */
public class AssemblyActionsTest {
	static final String XML = "<AssemblyDescriptor format=\"2\" name=\"t\" version=\"urn:palcom://a;1\">"
			+ "<AssemblyInfo format=\"2\" name=\"t\" version=\"urn:palcom://a;1;;;1.0;urn:palcom://a;1\" released=\"true\">"
			+ "<DeviceDeclList><DeviceDecl urn=\"urn:palcom://d\"><Identifier id=\"device\"/></DeviceDecl></DeviceDeclList>"
			+ "<ServiceDeclList><ServiceDecl><Identifier id=\"S\"/><SingleServiceDecl urnSuffix=\"/s\"><Identifier id=\"s\"/>"
			+ "<DeviceUse><Identifier id=\"device\"/></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList>"
			+ "<ConnectionDeclList/><EventHandlerScript><VariableList/><EventHandlerList/></EventHandlerScript>"
			+ "</AssemblyInfo></AssemblyDescriptor>";

	@Test
	public void actionsEditANewVersionOnly() {
		PRDAssemblyList ad = (PRDAssemblyList) AssemblyParser.parseAssemblyXML(XML);
		PRDAssembly v1 = ad.getPRDAssembly(0);
		AssemblyContentProvider acp = new AssemblyContentProvider();
		acp.setAssemblyDescriptor(ad);
		assertArrayEquals(new Object[] { v1 }, acp.getElements(null));

		// The new version under another URN must count as an update of v1, start unreleased and
		// without errors, and become the content provider's latest version.
		PRDAssembly v2 = CreateNewVersionAction.newVersion(v1, new URN("urn:palcom://b"));
		assertTrue(ad.addVersion(v2));
		assertTrue(v1.isUpdate(v2));
		assertFalse(v2.getReleased());
		assertSame(v2, acp.getLatestVersion());
		assertEquals(0, v2.getErrorList().size());

		ServiceDecl sd = v2.lookupService(new Identifier("S"));
		assertTrue(new MakeServiceAlternativeAction(null).edit(sd));
		assertTrue(sd.getDecl() instanceof AltServiceDeclList);
		// A second conversion is refused, and the service is still found at the device URN plus
		// /s.
		assertFalse(new MakeServiceAlternativeAction(null).edit(sd));
		assertNotNull(sd.lookupService(new URN("urn:palcom://d/s")));
		assertTrue(new UnbindDeviceAction(null).edit(v2.lookupDevice(new Identifier("device"))));
		// Unbinding the device adds one error to v2.
		assertEquals(1, v2.getErrorList().size());
		assertTrue(new CreateServiceDescriptionAction(null).edit(v2));
		assertTrue(new SetReleasedAction(null).edit(v2));
		assertTrue(new DeleteNodeAction(null).edit(sd));
		assertEquals(0, v2.getServices().getNumServiceDecl());
		// Deleting S empties v2 only; v1 keeps its declaration.
		assertEquals(1, v1.getServices().getNumServiceDecl());

		String xml = new String(ad.getXMLData());
		PRDAssemblyList read = (PRDAssemblyList) AssemblyParser.parseAssemblyXML(xml);
		// Writing, parsing and writing again must give the same text, and the second version keeps
		// its released flag and the description with id "t".
		assertEquals(xml, new String(read.getXMLData()));
		assertTrue(read.getPRDAssembly(1).getReleased());
		assertEquals("t", read.getPRDAssembly(1).getPRDServiceFMDescription().getID());
	}

	@Test
	public void deleteLeavesTheFixedPartsOfAVersion() {
		PRDAssemblyList ad = (PRDAssemblyList) AssemblyParser.parseAssemblyXML(XML);
		String xml = new String(ad.getXMLData());
		assertFalse(new DeleteNodeAction(null).edit(ad.getPRDAssembly(0).getDevices()));
		assertFalse(new DeleteNodeAction(null).edit(ad.getPRDAssembly(0).getEventHandlerScript()));
		assertEquals(xml, new String(ad.getXMLData()));
	}
}
