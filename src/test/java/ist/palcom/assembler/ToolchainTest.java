/*
 * Runs the assembler, disassembler and dependency tool in-process by calling their main methods,
 * with System.out and System.err redirected into one buffer. The tests then check the printed text
 * and the files written. Each test copies example sources into a temporary folder, and the outputs
 * appear there beside them. The last three tests use the parser, Serializer and Dissambler
 * directly to check the byte format, the literal pool and branch encoding.
 */
package ist.palcom.assembler;

import static org.junit.Assert.*;

import ist.palcom.bytecode.ISerializableComponent;
import ist.palcom.bytecode.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** pal-asm, pal-dis and pal-dep through their Mains, on the shipped example. */
public class ToolchainTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Main keeps its options in statics; -z must not leak into the next test. */
	@After public void resetCompress() throws Exception {
		// The field is private, so reflection is used to set it back to false.
		Field f = Main.class.getDeclaredField("compress");
		f.setAccessible(true);
		f.set(null, false);
	}

	private File example(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.copy(new File("006_assembler/examples/" + name).toPath(), f.toPath());
		return f;
	}

	/** Runs a Main and returns what it printed (stdout and stderr). */
	private static String run(java.util.function.Consumer<String[]> main, String... args) {
		// The original streams are kept so that finally restores them even when the main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Both streams write into the same buffer, so errors and normal output come back as one
		// string.
		System.setOut(new PrintStream(b, true));
		System.setErr(new PrintStream(b, true));
		try {
			main.accept(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return b.toString();
	}

	private static String dis(String prc) {
		return run(ist.palcom.disassembler.Main::main, prc);
	}

	@Test public void assembleDisassembleAndAssembleAgain() throws Exception {
		File pra = example("demo.pra");
		// The .prc file is written next to the .pra file, in the temporary folder.
		run(Main::main, pra.getPath());
		String prc = tmp.getRoot() + "/demo.prc";
		assertTrue(new File(prc).exists());
		String text = dis(prc);
		// Labels are decimal positions and offsets are target minus source: 30 - 11 = 19 and 5 -
		// 27 = -22.
		for (String line : new String[] { "L0011: branch.identical L0030 ; offset 19", "L0027: branch L0005 ; offset -22",
				"L0002: branch.if.true L0011", ".method #\"$block method 1:\"", "push.constant &5.5", "push.constant -7",
				"push.constant (1 #\"a\" \"b\" ())", "push.constant {#\"a\" := 1 2 := \"b\"}", "send.super #\"new\"",
				"call #\"Object throw\"", ".primitive #\"Counter reset\"", ".field origin", ".method #\"@y:\"" })
			assertTrue(line, text.contains(line));

		File again = new File(tmp.getRoot(), "again.pra");
		// The disassembler's listing is fed back as assembler source, so the listing must itself
		// be valid assembly.
		Files.write(again.toPath(), text.getBytes());
		run(Main::main, again.getPath());
		String back = dis(tmp.getRoot() + "/again.prc");
		// Everything before the first ";---" is left out, so only the part after it has to survive
		// the round trip.
		assertEquals(text.substring(text.indexOf(";---")), back.substring(back.indexOf(";---")));
	}

	@Test public void compressedComponentIsWrittenAndRead() throws Exception {
		File pra = example("demo.pra");
		// With -z the assembler writes only demo.prc.gz and no demo.prc.
		run(Main::main, "-z", pra.getPath());
		assertFalse(new File(tmp.getRoot(), "demo.prc").exists());
		assertTrue(new File(tmp.getRoot(), "demo.prc.gz").exists());
		// Cleared by hand before the plain run below; the static flag would otherwise make that
		// run compress again.
		resetCompress();
		// Given the name without .gz, the disassembler still reads the compressed file, since no
		// plain demo.prc exists yet.
		String zipped = dis(tmp.getRoot() + "/demo.prc");
		run(Main::main, pra.getPath());
		assertEquals(dis(tmp.getRoot() + "/demo.prc"), zipped);
	}

	@Test public void parseErrorWritesNothing() throws Exception {
		File pra = tmp.newFile("bad.pra");
		// .locals takes a name instead of a count, which must fail on the seventh line of the
		// input.
		Files.write(pra.toPath(), ".noprefix\n.class A\n.super Object\n.instance_side {\n.method #\"m\"\n{\n.locals x\n}\n}\n".getBytes());
		String out = run(Main::main, pra.getPath());
		assertTrue(out, out.contains("[java.lang.Exception: Parser error: Expecting number, got Token[x], line 7]"));
		assertFalse(new File(tmp.getRoot(), "bad.prc").exists());
	}

	@Test public void dependenciesAreFollowedOnTheComponentPath() throws Exception {
		File lib = tmp.newFolder("lib");
		run(Main::main, example("base.pra").getPath());
		// With base.prc moved out, the tool can find it only through -cp lib.
		Files.move(new File(tmp.getRoot(), "base.prc").toPath(), new File(lib, "base.prc").toPath());
		run(Main::main, example("demo.pra").getPath());
		String demo = tmp.getRoot() + "/demo.prc";
		String out = run(ist.palcom.reflect.dependency.Main::main, "-l", "-cp", lib.getPath(), demo);
		// Compared as sets, so the order of the printed paths does not matter, but both paths must
		// appear.
		assertEquals(new HashSet<>(Arrays.asList(demo, lib + "/base.prc")), new HashSet<>(Arrays.asList(out.split("\n"))));
	}

	@Test public void missingFileArgumentExitsWithFailure() throws Exception {
		// Runs in a separate JVM with the test class path, since the check is the process exit
		// status; no file argument must give status 1.
		assertEquals(1, new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Main.class.getName()).start().waitFor());
	}

	/** Reading and writing again gives the same bytes: every part and literal kind survives. */
	@Test public void formatRoundTrip() throws Exception {
		Component c = Component.parse(new Tokenizer(new FileReader("006_assembler/examples/demo.pra")));
		c.generateProperties();
		ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
		new Serializer(first).serializeComponent(c);
		// Dissambler is an inner class, so creating it needs an instance of the disassembler Main.
		ISerializableComponent read = new ist.palcom.disassembler.Main().new Dissambler(
				new ByteArrayInputStream(first.toByteArray())).deserializeComponent();
		new Serializer(second).serializeComponent(read);
		// Equal bytes show that deserializing and serializing again loses nothing from the
		// assembled component.
		assertArrayEquals(first.toByteArray(), second.toByteArray());
	}

	/** Equal literals share a pool slot; a symbol and a string, or 1 and 1.0, do not. */
	@Test public void literalPoolKeepsKindsApart() throws Exception {
		Method m = Method.parse(new Tokenizer(new StringReader(".method #\"m\" {\n.locals 0\n.maxstacksize 1\n"
				+ "push.constant #\"a\"\npush.constant \"a\"\npush.constant #\"a\"\npush.constant 1\npush.constant &1.0\n}")), "");
		// Five pushes but four distinct literals: symbol a, string a, integer 1 and float 1.0. The
		// second symbol a reuses slot 0.
		assertEquals(4, m.getLiterals().length);
		// Each push is the byte 6 followed by a one-byte pool index, here 0, 1, 0, 2 and 3.
		assertArrayEquals(new byte[] { 6, 0, 6, 1, 6, 0, 6, 2, 6, 3 }, m.getBytecodes());
	}

	/** A branch reaches its label past the 128th and 256th; a mistyped last word is refused, not dropped. */
	@Test public void branchesReachFarLabelsAndUnknownWordsAreRefused() throws Exception {
		StringBuilder code = new StringBuilder(".method #\"m\" {\n.locals 0\n.maxstacksize 1\n");
		for (int i = 0; i < 300; i++)
			code.append("branch L" + i + "\n");
		for (int i = 0; i < 300; i++)
			code.append("L" + i + ": nop\n");
		// Each branch is three bytes, an opcode and a little-endian 16-bit offset, so 300 branches
		// fill 0 to 899. The last offset, 1199 - 897 = 302, needs both bytes.
		byte[] b = Method.parse(new Tokenizer(new StringReader(code + "}")), "").getBytecodes();
		// the last branch, at 897, goes to the last nop, at 900 + 299
		assertEquals(900 + 299 - 897, (b[898] & 0xFF) | (b[899] << 8));
		try {
			// popp is an unknown word just before the closing brace, and the error message must
			// name it.
			Method.parse(new Tokenizer(new StringReader(".method #\"m\" {\n.locals 0\n.maxstacksize 1\nnop\npopp\n}")), "");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("popp"));
		}
	}
}
