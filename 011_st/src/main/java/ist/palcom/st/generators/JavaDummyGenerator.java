package ist.palcom.st.generators;

import ist.palcom.st.ast.ASTAnnotation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Dummy source code generator that generates external class
 * declarations corresponding to the classes introduced in
 * the ST source code. Each member is declared with its
 * return and parameter types and mapped to its ST message
 * selector.
 * <p>
 * A dummy class is written to
 * {@code JavaDummyGenerator.DIRECTORY_PREFIX}{@code &#47;}{@code &lt;}{@code classpath}...
 * {@code &gt;&#47;}{@code &lt;classname&gt;}.java. The java
 * source check is expected to be for a specific
 * component or component batch. The latter is done in
 * order to support shared parent classes.
 *
 */
public class JavaDummyGenerator
	implements DummyInterfaceGenerator {

	/**
	 * Directory prefix for where the Java sources are
	 * placed. A scoped ST comp component,
	 * e.g. 's/t/u/b/c' (no quotes), corresponds to the
	 * Java directory JavaDummyGenerator.DIRECTORY_PREFIX&#47;s&#47;t&#47;u&#47;b&#47;c
	 */
	public final static String DIRECTORY_PREFIX = "EXTERNJAVA/";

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
		 * Both elements must be non-null here, although equals accepts nulls.
		 */
		@Override
		public int hashCode() { return t1.hashCode() - t2.hashCode(); }
		
		@SuppressWarnings("unchecked") @Override
		public boolean equals(Object o) {
			if (!(o instanceof Cons)) return false;
			Cons<T1, T2> c = (Cons<T1, T2>)o;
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

	//--------------------------------------------------	

	public void generate() {
		File d2 = makeDirectory();
		// Generate dummy classes
		for (Map.Entry<String, Set<Cons<String, ASTAnnotation>>> e :
			information.entrySet()) {
			// Every added class gets a file; there is no annotation check here.
			FileWriter fw = openOutputFile(d2, e.getKey());
			PrintWriter pw = new PrintWriter(fw);
			generateHeader(pw, e.getKey());
			for (Cons<String, ASTAnnotation> annotated_member :
				e.getValue()) {
				generateMethod(pw, e.getKey(), annotated_member);
			}
			generateFooter(pw);
			try { fw.close();
			} catch (IOException x) {
				throw new Error("Unable to finalize dummy class " +
						"generation for " + e.getKey() + ": " + x);
			}
		}
	}

	private void generateHeader(PrintWriter pw,
			String class_name) {
		pw.println(
			"// Auto-generated file, may be overwritten by compiler, copy before editing!");
		pw.println("package " + this.component_name + ";");
		pw.println();
		// No superclass is emitted, since addClass does not record one.
		pw.println("external class " + class_name + " {");
	}

	/**
	 * For selector "#at:put:" with parameter types T and U and return type R this writes: R at(T
	 * p0,U p1) "at:put:"; so the declaration carries the full selector, without its first
	 * character.
	 */
	private void generateMethod(PrintWriter pw, 
			String class_name,
			Cons<String, ASTAnnotation> cons) {
		// Declare the method, mapped to its selector
		String method_name = cons.car().substring(1); // No # please
		ASTAnnotation annotation = cons.cdr();
		pw.print("  ");
		if (!annotation.isConstructor()) {
			pw.print(annotation.getReturnType() +
				" " + makeJavaMethodName(method_name));
		} else {
			// Constructors print only the class name, but still end with the quoted selector.
			pw.print(class_name);
		}
		pw.print("(");
		boolean initial = true;
		int count = 0;
		for (String ptype : annotation.getParameterTypes()) {
			if (!initial) pw.print(",");
			else initial = false;
			// Parameters are named p0, p1, ... by position; the annotation's parameter names are
			// not used.
			pw.print(ptype + " p" + (count++));
		}
		pw.println(") \"" + method_name + "\";");
	}
	
	private String makeJavaMethodName(String message) {
		return message.split(":")[0];
	}
	
	private void generateFooter(PrintWriter pw) {
		pw.println("}");
	}

	private FileWriter openOutputFile(File d2, String class_name) {
		try { return new FileWriter(d2.getPath() + File.separator +
				class_name + ".java");
		} catch (IOException x) {
			throw new Error("Unable to generate dummy Java class: " + x);
		}
	}

	private File makeDirectory() {
		// Component "a.b" is written under EXTERNJAVA/a/b; files of the same class name there are
		// overwritten.
		String dir_name = this.component_name.replace('.', File.separatorChar);
		File f2 = new File(DIRECTORY_PREFIX + File.separator + dir_name);
		if (!f2.exists()) if (!f2.mkdirs()) {
			throw new Error("Unable to create directory: " + f2.getPath());
		}
		return f2;
	}

	public void setComponentName(String name) {
		this.component_name = name;
	}

	public void addMember(ASTAnnotation annotation, 
			String class_name,
			String member) {
		// The class must have been added first, or get returns null and this throws
		// NullPointerException.
		this.information.get(class_name).add(new Cons<String, ASTAnnotation>
				(member, annotation));
	}

	public void addClass(String class_name, String superclass,
			ASTAnnotation annotation) {
		// Superclass and annotation are ignored. Adding a class again drops the members added
		// before.
		this.information.put(class_name, new HashSet<Cons<String, ASTAnnotation>>());
	}
}
