/*
 * Runs the compiler, assembler, disassembler and dependency tool as child JVMs in a temporary
 * folder and checks their text output. Before each test, Counter.st, Object.st and demo.comp are
 * copied into the folder. Most tests compile through st, disassemble the resulting .prc with java,
 * and search the listing for expected lines. The last test drives CodeGeneration in this JVM and
 * only assembles and disassembles its output in child processes.
 */
package ist.palcom.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AST.CodeGeneration;
import AST.ReturnStmt;

/**
 * pal-st on the shipped examples (011_st/examples), and the CodeGeneration example
 * (001_AST/examples), each run the README way in its own JVM: pal-st keeps its options in statics
 * and writes EXTERNJAVA into the working directory.
 */
public class StCompilerTest {
	/**
	 * A fresh folder for each test, deleted afterwards; every child process runs with it as its
	 * working directory.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before public void copyExamples() throws Exception {
		dir = tmp.getRoot();
		// The example paths are relative, so the tests must run with the project root as working
		// directory.
		for (String name : new String[] { "Counter.st", "Object.st", "demo.comp" })
			Files.copy(new File("011_st/examples/" + name).toPath(), new File(dir, name).toPath());
	}

	/** Runs a main class (or a source file) in the temporary folder and returns stdout and stderr. */
	private String java(String... args) throws Exception {
		// Reuses the running JVM's java binary and classpath so that children see the same
		// classes; the caller's first argument is a main class, or a .java path launched as a
		// single-file program.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		// A new empty file for each run, so the output of successive runs never mixes.
		File out = tmp.newFile();
		// stderr is merged into the same file, so compiler error messages can be asserted like
		// normal output.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		// Only completion within 60 seconds is asserted; the exit code is ignored, so a failure
		// shows only as missing or wrong output.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(out.toPath()));
	}

	/**
	 * Prepends the compiler's main class: st("-o", "x.prc", "A.st") runs java -cp …
	 * ist.palcom.st.Main -o x.prc A.st.
	 */
	private String st(String... args) throws Exception {
		String[] a = new String[args.length + 1];
		a[0] = "ist.palcom.st.Main";
		System.arraycopy(args, 0, a, 1, args.length);
		return java(a);
	}

	@Test public void compilesAClassAndFollowsItsRequires() throws Exception {
		// The lib folder must exist before -op writes Object's output into it.
		new File(dir, "lib").mkdir();
		st("-op", "lib", "-o", "ist.palcom.base.prc", "Object.st");
		// The package:file pair given to -requires must reappear as requires metainfo in the
		// disassembly checked below.
		st("-o", "counter.prc", "-requires", "ist.palcom.base:ist.palcom.base.prc", "Counter.st");
		String text = java("ist.palcom.disassembler.Main", "counter.prc");
		for (String line : new String[] { ".field count", ".field step", ".field instances", ".method #\"increment:\"",
				".metainfo #\"ln\" #\"0:9=0-11\"", ".metainfo #\"ln\" #\"0:27=0-15\"", "send #\"inject:into:\"", ".method #\"$block method",
				".metainfo #\"var.a2\" #\"i\"", "send #\"*:\"", "branch.if.false L0014 ; offset 8", "branch L0030 ; offset 19",
				"push.constant (1 -2 &3.5 97 \"it''s\" #\"sym\" #\"at:put:\" #\"+\" 255)",
				"push.constant {1 := \"one\" #\"two\" := (2)}", "call #\"Object throw\"", ".method #\"@rawHash\"",
				"send.super #\"new\"", ".metainfo #\"requires\" #\"ist.palcom.base:ist.palcom.base.prc\"" })
			assertTrue(line, text.contains(line));
		// With -l and -cp lib, the tool prints the root file and each required file it finds, one
		// per line.
		String deps = java("ist.palcom.reflect.dependency.Main", "-l", "-cp", "lib", "counter.prc");
		// Compared as sets, so line order is free; String.split drops a trailing empty element, so
		// a final newline adds nothing.
		assertEquals(new HashSet<>(Arrays.asList("counter.prc", "lib/ist.palcom.base.prc")), new HashSet<>(Arrays.asList(deps.split("\n"))));
	}

	@Test public void componentSpecWithExternJava() throws Exception {
		// Besides demo.prc, this writes Java extern stubs under EXTERNJAVA/<component>/ in the
		// working directory.
		st("--generate-extern", "java", "--enable-component-interface-metainfo", "-c", "demo.comp");
		String text = java("ist.palcom.disassembler.Main", "-c", "demo.prc");
		for (String line : new String[] { ".metainfo #\"name\" #\"demo\"", ".metainfo #\"service.main_class\" #\"Counter\"",
				".metainfo #\"flif.import\" #\"foo\"", ".metainfo #\"flif.export.classes.Counter.method.Stimes:.returnType\" #\"Integer\"",
				".method #\"table\";" })
			assertTrue(line, text.contains(line));
		String extern = new String(Files.readAllBytes(new File(dir, "EXTERNJAVA/demo/Counter.java").toPath()));
		assertTrue(extern, extern.contains("external class Counter {") && extern.contains("  Integer increment(Integer p0) \"increment:\";\n")
				&& extern.contains("  Integer times(Integer p0) \"times:\";\n"));
	}

	@Test public void interfaceMetainfoListsEachClassItsOwnMethods() throws Exception {
		// Sub inherits from Counter and declares nothing, so its methods metainfo must come out
		// empty rather than listing Counter's methods.
		Files.write(new File(dir, "Sub.st").toPath(), "Sub = Counter ( )\n".getBytes());
		Files.write(new File(dir, "two.comp").toPath(), "component two { export Counter export Sub }\n".getBytes());
		st("--enable-component-interface-metainfo", "-c", "two.comp", "Counter.st", "Sub.st");
		String text = java("ist.palcom.disassembler.Main", "-c", "two.prc");
		assertTrue(text, text.contains(".metainfo #\"java.two:Sub.methods\" #\"\"\n"));
	}

	@Test public void javadocStubOfAnAnnotatedMethod() throws Exception {
		// The javadoc generator writes under JAVADOC/<component>/; the expected stub has an empty
		// doc comment and an empty body.
		st("--generate-extern", "javadoc", "-c", "demo.comp");
		String doc = new String(Files.readAllBytes(new File(dir, "JAVADOC/demo/Counter.java").toPath()));
		assertTrue(doc, doc.contains("  /**\n   */\n  public Integer times(Integer p0) {}\n"));
	}

	@Test public void syntaxErrorNamesTheClass() throws Exception {
		Files.write(new File(dir, "Broken.st").toPath(), "Broken = Object (\n  foo = ( ^1 + )\n)\n".getBytes());
		String out = st("-o", "broken.prc", "Broken.st");
		assertTrue(out, out.contains("line 2:16: unexpected token: )") && out.contains("*** Compilation failed for class Broken.st"));
	}

	@Test public void nestedBlocksKeepTheirOwnVariables() throws Exception {
		// x is declared at four nesting levels; the asserted pop.local and push.local operands
		// differ, which they could not if every x shared one slot.
		Files.write(new File(dir, "Nest.st").toPath(), ("Nest = Object (\n  m = ( | x | x := 1. true ifTrue: [ | x | x := 2 ].\n"
				+ "    true ifTrue: [ | x | x := 3. true ifTrue: [ | x | x := 4 ]. ^x ]. ^x )\n)\n").getBytes());
		st("-o", "nest.prc", "Nest.st");
		String text = java("ist.palcom.disassembler.Main", "nest.prc");
		assertTrue(text, text.contains("pop.local 3 0") && text.contains("push.local 2 0"));
	}

	@Test public void codeGenerationExampleAssembles() throws Exception {
		// PointExample.java runs as a single-file program, and its stdout is the assembly text
		// saved as Point.pra.
		String pra = java(new File("001_AST/examples/PointExample.java").getAbsolutePath());
		Files.write(new File(dir, "Point.pra").toPath(), pra.getBytes());
		// The assembler writes Point.prc beside its input, which the disassembler then reads.
		java("ist.palcom.assembler.Main", "--ignore-no-prefix", "Point.pra");
		String text = java("ist.palcom.disassembler.Main", "Point.prc");
		for (String line : new String[] { ".metainfo #\"ln\" #\"0:3=0-3;8\"", "L0004: send #\"S<:\"", "L0006: branch.if.true L0012 ; offset 6",
				"L0005: branch.identical L0015 ; offset 10", "L0013: send #\"Jclinit$_V_demo_Point\"",
				".maxstacksize 3", ".maxstacksize 4" })
			assertTrue(line + "\n" + text, text.contains(line));
	}

	@Test public void charConstantAndPlainReturnAssemble() throws Exception {
		// The enter and exit calls must nest: the class wraps the instance side and then the class
		// side, and the block sits inside the instance side.
		CodeGeneration g = new CodeGeneration(false);
		g.enterClass("A", "Object");
		g.enterInstanceSide();
		g.enterBlock("Sm", 1);
		// The char 'a' must come out as the integer constant 97.
		g.emitPushConstant('a');
		g.emitPop();
		// A ReturnStmt with a null result is a plain return, which must assemble as pushing the
		// global nil.
		g.emitReturn(new ReturnStmt(null));
		g.exitBlock();
		g.exitInstanceSide();
		g.enterClassSide();
		g.exitClassSide();
		g.exitClass();
		Files.write(new File(dir, "A.pra").toPath(), g.toString().getBytes());
		java("ist.palcom.assembler.Main", "--ignore-no-prefix", "A.pra");
		String text = java("ist.palcom.disassembler.Main", "A.prc");
		assertTrue(text, text.contains("push.constant 97") && text.contains("push.global #\"nil\""));
	}
}
