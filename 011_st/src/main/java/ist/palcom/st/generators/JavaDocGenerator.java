package ist.palcom.st.generators;

import ist.palcom.st.ast.ASTAnnotation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Dummy source code generator that generates Java class
 * interfaces corresponding to the classes introduced in
 * the ST source code. The generated Java classes are
 * not meant to participate in the compile-time behaviour
 * of the ST source comp, but is used solely for providing
 * Java-friendly API documentation. JavaDoc can later be run on
 * these dummy classes to produce an interface documentation
 * summary.
 * <p>
 * A dummy class is written to
 * {@code JavaDocGenerator.DIRECTORY_PREFIX}/&lt;..classpath..&gt;/{@code &lt;classname&gt;.java}.
 * The java source check is expected to be for a specific
 * component or component batch. The latter is done in
 * order to support shared parent classes.
 *
 */
public class JavaDocGenerator
	implements DummyInterfaceGenerator {

	/**
	 * Directory prefix for where the Java sources are
	 * placed. A scoped ST comp component,
	 * e.g.'s/t/u/b/c' (no quotes) corresponds to the
	 * Java directory JavaDocGenerator.DIRECTORY_PREFIX&#47;s&#47;t&#47;u&#47;b&#47;c
	 */
	public final static String DIRECTORY_PREFIX = "JAVADOC/";

	//--------------------------------------------------

	public static class Cons<T1, T2> {
		private T1 t1;
		T2 t2;
		
		public Cons(T1 t1, T2 t2) {
			this.t1 = t1;
			this.t2 = t2;
		}
		
		public T1 car() {
			return this.t1;
		}
		
		public T2 cdr() {
			return this.t2;
		}
		
		/**
		 * hashCode dereferences both elements, unlike equals, so a member name or annotation must
		 * be non-null before the pair is put in a set.
		 */
		@Override
		public int hashCode() { return t1.hashCode() - t2.hashCode(); }
		
		@SuppressWarnings("unchecked") @Override
		public boolean equals(Object o) {
			if (!(o instanceof Cons)) return false;
			Cons<T1, T2> c = (Cons<T1, T2>)o;
			// Each element matches if equals holds or both are the same reference, which also
			// makes two nulls match.
			return ((t1 != null && c.car() != null && t1.equals(c.car()))
						|| (t1 == c.car()))
				&& ((t2 != null && c.cdr() != null && t2.equals(c.cdr()))
						|| (t2 == c.cdr()));
		}
	}
	
	private String component_name; // Scoped component interpreted Java-style
	private 
		Map<String,
			Set<Cons<String, ASTAnnotation>>>
			information =
				new HashMap<String, 
					Set<Cons<String,
						ASTAnnotation>>>();
	private Map<String, ASTAnnotation> annotations =
		new HashMap<String, ASTAnnotation>();
	private Map<String, String> superclasses =
		new HashMap<String, String>();

	//--------------------------------------------------	

	public void generate() {
		File cwd = makeDirectory();
		// Generate dummy classes
		for (Map.Entry<String, Set<Cons<String, ASTAnnotation>>> e :
			information.entrySet()) {
			// Classes added with a null annotation are skipped: their members are collected but no
			// file is written.
			if (annotations.get(e.getKey()) == null) continue; 
			FileWriter fw = openOutputFile(cwd, e.getKey());
			PrintWriter pw = new PrintWriter(fw);
			generateHeader(pw, e.getKey());
			for (Cons<String, ASTAnnotation> annotated_member :
				e.getValue()) {
				generateMethod(pw, e.getKey(), annotated_member);
			}
			generateFooter(pw);
			// A failure to close aborts the run with an Error; classes not yet reached in the loop
			// get no file.
			try { fw.close();
			} catch (IOException x) {
				throw new Error("Unable to finalize dummy class " +
						"generation for " + e.getKey() + ": " + x);
			}
		}
	}

	/**
	 * Writes the package line, the class doc comment with each line trimmed and prefixed by " * ",
	 * then the opening class line.
	 */
	private void generateHeader(PrintWriter pw,
			String class_name) {
		pw.println(
			"// Auto-generated file, may be overwritten by compiler, copy before editing!");
		pw.println("package " + this.component_name + ";");
		pw.println();
		ASTAnnotation doc_comment = annotations.get(class_name);
		if (doc_comment != null) {
			String comment = doc_comment.getComment() == null ? "" : doc_comment.getComment();
			BufferedReader br = new BufferedReader(new StringReader(comment));
			pw.println("/**");
			try { 
				for (String line = br.readLine(); line != null;
						line = br.readLine()) {
					pw.print(" * ");
					pw.println(line.trim());
				}
			} catch (IOException x) {
				x.printStackTrace();
				// not much else to do...
			}
			pw.println(" */");
		}
		String superclass = superclasses.get(class_name);
		// A null superclass or the string "nil" gives a class with no extends clause.
		if (superclass != null && !superclass.equals("nil")) {
			pw.println("public class " + class_name + " extends " + superclass + " {");
		} else {
			pw.println("public class " + class_name + " {");
		}
	}

	/**
	 * Members come from a HashSet, so method order in the file need not follow the order of
	 * addMember calls. The selector's first character is dropped, so an empty selector throws
	 * StringIndexOutOfBoundsException.
	 */
	private void generateMethod(PrintWriter pw, 
			String class_name,
			Cons<String, ASTAnnotation> cons) {
		// Check the method, add documentation
		String method_name = cons.car().substring(1); // No # please
		ASTAnnotation annotation = cons.cdr();
		String comment = annotation.getComment() == null ? "" : annotation.getComment();
		BufferedReader br = new BufferedReader(new StringReader(comment));
			pw.println("  /**");
			try { 
				for (String line = br.readLine(); line != null;
						line = br.readLine()) {
					line = line.trim();
					// @constructor and @name lines are left out of the generated doc comment;
					// constructor status comes from isConstructor() instead.
					if (line.startsWith("@constructor")) continue;
					if (line.startsWith("@name")) continue;
					pw.print("   * ");
					pw.println(line);
				}
			} catch (IOException x) {
				x.printStackTrace();
				// not much else to do...
			}
			pw.println("   */");
		// Generate Java method
		pw.print("  public ");
		// Constructors print only the class name, with no return type.
		if (!annotation.isConstructor()) {
			pw.print(annotation.getReturnType() +
				" " + makeJavaMethodName(method_name));
		} else {
			pw.print(class_name);
		}
		pw.print("(");
		boolean initial = true;
		int count = 0;
		for (String ptype : annotation.getParameterTypes()) {
			if (!initial) pw.print(",");
			else initial = false;
			// Names are looked up by position; without names the parameters are p0, p1, ...
			String pname = annotation.getParameterNames() == null ? "p" + count
					: annotation.getParameterNames().get(count);
			pw.print(ptype + " " + pname);
			count++;
		}
		pw.println(") {}");
	}
	
	/**
	 * Keeps the selector up to the first colon: "at:put:" gives "at", and "size" is returned
	 * unchanged.
	 */
	private String makeJavaMethodName(String message) {
		return message.split(":")[0];
	}
	
	private void generateFooter(PrintWriter pw) {
		pw.println("}");
	}

	private FileWriter openOutputFile(File cwd, String class_name) {
		try { return new FileWriter(cwd.getPath() + File.separator +
				class_name + ".java");
		} catch (IOException x) {
			throw new Error("Unable to generate dummy Java class: " + x);
		}
	}

	private File makeDirectory() {
		// Package dots become path separators: component "a.b" is written under JAVADOC/a/b.
		String dir_name = this.component_name.replace('.', File.separatorChar);
		File f = new File(DIRECTORY_PREFIX + File.separator + dir_name);
		// An existing directory is reused, and a file of the same class name in it is overwritten.
		if (!f.exists()) if (!f.mkdirs()) {
			throw new Error("Unable to create directory: " + f.getPath());
		}
		return f;
	}

	public void setComponentName(String name) {
		this.component_name = name;
	}

	public void addMember(ASTAnnotation annotation, 
			String class_name,
			String member) {
		// The class must already have been added; otherwise get returns null and this throws
		// NullPointerException. A repeated (selector, annotation) pair is stored once.
		this.information.get(class_name).add(new Cons<String, ASTAnnotation>
				(member, annotation));
	}

	public void addClass(String class_name, String superclass,
			ASTAnnotation annotation) {
		// Adding a class again replaces its member set, dropping members added before.
		this.information.put(class_name, new HashSet<Cons<String, ASTAnnotation>>());
		this.annotations.put(class_name, annotation);
		this.superclasses.put(class_name, superclass);
	}
}
