/*
 * Tests the assembly parser and PRDAssemblyList against the XML scripts embedded as Java string
 * literals in four device sources. builtInScripts extracts and unescapes those literals.
 * testBuiltInScripts compares each script with the XML the parsed list writes back, using
 * canonical to ignore attribute order and text between tags, and it also checks pretty printing.
 * testErrors edits one script to cause semantic errors and passes bad files to the command line
 * assembler. testVersions builds assemblies that differ only in version strings and checks update
 * detection and merging.
 */
package ist.palcom.assemblies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
import ist.palcom.resource.descriptor.URN;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parse, check, print and write assembly descriptors; version rules of PRDAssemblyList.
 */
public class AssemblyDescriptorTest {
	/** The assembly scripts built into the device programs, read from their sources. */
	static List<String> builtInScripts() throws Exception {
		List<String> scripts = new ArrayList<String>();
		// Matches a quoted literal from "<?xml" to the closing root tag followed by a semicolon.
		// DOTALL and the lazy .*? let the match span concatenated source lines and stop at the
		// first closing tag.
		Pattern literal = Pattern.compile("\"(<\\?xml.*?</(AssemblyDescriptor|PRDAssemblyList)>)\";", Pattern.DOTALL);
		for (String f : new String[] { "002_palcom/src/main/java/ist/palcom/services/RespiratorDevice.java",
				"002_palcom/src/main/java/ist/palcom/services/saturimeter/SaturimeterDevice.java",
				"002_palcom/src/main/java/ist/palcom/services/BioBeltDevice.java",
				"003_palcom/src/main/java/ist/palcom/test/OverViewBrowserDevice.java" }) {
			Matcher m = literal.matcher(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8));
			while (m.find()) {
				// Undoes the Java source form by joining the quoted pieces split with + across
				// lines. It then turns the escapes \", \' and \t back into characters; other
				// escapes are left as written.
				scripts.add(m.group(1).replaceAll("\"\\s*\\+\\s*\"", "").replace("\\\"", "\"").replace("\\'", "'").replace("\\t", "\t"));
			}
		}
		return scripts;
	}

	static PRDAssembly parse(String xml) {
		return ((PRDAssemblyList) AssemblyParser.parseAssemblyXML(xml)).getPRDAssembly(0);
	}

	/** An element as "name{attributes}[children]", the two older tag names read as the class names. */
	private static String canonical(Node n) {
		String name = n.getNodeName().replace("AssemblyDescriptor", "PRDAssemblyList").replace("AssemblyInfo", "PRDAssembly");
		// Attributes are collected by name into a map, so their written order does not affect the
		// result.
		Map<String, String> attributes = new HashMap<String, String>();
		NamedNodeMap a = n.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			attributes.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		}
		StringBuilder s = new StringBuilder(name + attributes + "[");
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			// Only element children count; text, whitespace and comments between tags are ignored.
			if (c instanceof Element) {
				s.append(canonical(c));
			}
		}
		return s.append("]").toString();
	}

	private static String canonical(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Turns off loading of the external DTD, a feature of the JDK's Xerces-based parser, so
		// parsing does not need any DOCTYPE file to be reachable.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return canonical(f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement());
	}

	/** The five built-in scripts parse without errors, print, and are written back as the same XML. */
	@Test
	public void testBuiltInScripts() throws Exception {
		List<String> scripts = builtInScripts();
		// Four files yield five scripts, so at least one source holds more than one literal.
		assertEquals(5, scripts.size());
		for (String xml : scripts) {
			PRDAssemblyList list = (PRDAssemblyList) AssemblyParser.parseAssemblyXML(xml);
			// The written-back XML must match the script element by element and attribute by
			// attribute, not byte for byte.
			assertEquals(canonical(xml.getBytes(StandardCharsets.ISO_8859_1)), canonical(list.getXMLData()));
			assertTrue(list.getPRDAssembly(0).getErrorList().isEmpty());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Script 1 is the Echodisplaytest assembly, which links a respirator service to a display
		// service.
		parse(scripts.get(1)).prettyprint(new PrintStream(out, true));
		// Line endings are normalized to \n so the expected text holds on any platform.
		assertEquals("Echodisplaytest {\n" + "    Devices {\n" + "        device : urn:palcom://Respiratordevice\n"
				+ "        device2 : urn:palcom://45ec9546ea6d2d69\n" + "    }\n" + "    Services {\n"
				+ "        RespiratorService : device/Respiratorservice\n" + "        DisplayService : device2/displayservice\n" + "    }\n"
				+ "    Connections {\n" + "        RespiratorService -->this\n" + "        DisplayService -->this\n" + "    }\n"
				+ "    Variables {\n" + "    }\n" + "    EventHandlers {\n" + "        when RESPIRATOR from RespiratorService {\n"
				+ "            send Show(value) to DisplayService\n" + "        }\n" + "    }\n" + "}\n", out.toString().replace("\r\n", "\n"));
	}

	/** Unknown devices, services and parameters are semantic errors; such a file is not run, nor a malformed one. */
	@Test(timeout = 20000)
	public void testErrors() throws Exception {
		String xml = builtInScripts().get(1);
		// Makes three edits, one for each error kind: the identifier of the display service's
		// device, a service named in a connection, and a parameter used in an event handler.
		String bad = xml.replace("<Identifier id=\"device2\" /></DeviceUse>", "<Identifier id=\"nodevice\" /></DeviceUse>")
				.replace("<ServiceUse><Identifier id=\"RespiratorService\" /></ServiceUse><ThisService />", "<ServiceUse><Identifier id=\"NoService\" /></ServiceUse><ThisService />")
				.replace("<ParamUse name=\"value\" />", "<ParamUse name=\"novalue\" />");
		ArrayList errors = parse(bad).getErrorList();
		// The errors must arrive in this order: the device, then the service, then the parameter.
		assertEquals(3, errors.size());
		assertEquals("Unknown device nodevice in declaration of service displayservice", ((SemanticError) errors.get(0)).getMessage());
		assertEquals("Unknown service NoService", ((SemanticError) errors.get(1)).getMessage());
		assertEquals("Unknown parameter novalue of command RESPIRATOR", ((SemanticError) errors.get(2)).getMessage());
		// Cutting off the last 30 characters leaves the XML unclosed, and parseAssemblyXML then
		// returns null instead of a list.
		assertNull(AssemblyParser.parseAssemblyXML(xml.substring(0, xml.length() - 30)));
		// An unknown element name also yields null, not a list with errors.
		assertNull(AssemblyParser.parseAssemblyXML(xml.replace("ThisService", "NoSuchElement")));
		// Covers a file with semantic errors and one that is not a closed element at all. The
		// test's 20-second timeout catches a constructor that does not return.
		for (String text : new String[] { bad, "<AssemblyDescriptor" }) {
			File f = File.createTempFile("bad", ".ass");
			f.deleteOnExit();
			Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
			// returns instead of running the device
			new CommandLineAssembler(new String[] { f.getPath() }, new URN("urn:palcom://asmtest-bad" + f.getName()));
		}
	}

	/**
	 * Builds a format-2 assembly named a, so that assemblies built here differ only in their
	 * version string.
	 */
	private static PRDAssembly version(String v) {
		PRDAssembly ai = new PRDAssembly();
		ai.setFormat("2");
		ai.setName("a");
		ai.setVersion(v);
		return ai;
	}

	/** isUpdate, updateIfNewer and merging of version lists. */
	@Test
	public void testVersions() {
		PRDAssembly v1 = version("urn:palcom://x;100;;;1.0;urn:palcom://x;100");
		PRDAssembly v2 = version("urn:palcom://x;100;urn:palcom://x;100;1.1;urn:palcom://y;200");
		PRDAssembly v3 = version("urn:palcom://x;100;urn:palcom://y;200;1.2;urn:palcom://x;300");
		PRDAssembly other = version("urn:palcom://z;100;urn:palcom://x;100;1.1;urn:palcom://y;200");
		PRDAssemblyList list = new PRDAssemblyList(v1);
		assertEquals("urn:palcom://x;100", list.getVersion());
		// v2 shares v1's first pair and holds the list's version x;100 in its third and fourth
		// fields. v3 has y;200 there, and other begins with z;100, so neither of them is accepted.
		assertTrue(list.isUpdate(v2));
		assertFalse(list.isUpdate(v3));
		assertFalse(list.isUpdate(other));
		// v3 is refused until v2 has been applied and then accepted, so updates must arrive in
		// chain order.
		assertFalse(list.updateIfNewer(v3));
		assertTrue(list.updateIfNewer(v2));
		// An assembly carrying the version just applied is not an update.
		assertFalse(list.isUpdate(version(v2.getVersion())));
		assertTrue(list.updateIfNewer(v3));
		assertEquals(3, list.getNumPRDAssembly());
		PRDAssemblyList copy = new PRDAssemblyList(version(v1.getVersion()));
		// Merging into a list that holds only v1's version adds the two newer assemblies in order,
		// ending with v3.
		copy.mergeAddedVersionsFrom(list);
		assertEquals(3, copy.getNumPRDAssembly());
		assertEquals(v3, copy.getPRDAssembly(2));
		assertTrue(new PRDAssemblyList(other).diffAdded(list).isEmpty());
	}
}
