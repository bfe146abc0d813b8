package AST;

/**
 * Stand-in for the type declaration node of the Java compiler front end that AST.CodeGeneration
 * belongs to (not part of this project): a named class or interface of a component, or an array of
 * an element type.
 */
public class TypeDecl {
	private final String component, name;
	private final boolean isInterface;
	private final TypeDecl elementType;
	private final int dimension, line;

	public TypeDecl(String component, String name, boolean isInterface, int line) {
		this(component, name, isInterface, null, 0, line);
	}

	public TypeDecl(TypeDecl elementType, int dimension) {
		this(elementType.component, elementType.name, false, elementType, dimension, elementType.line);
	}

	private TypeDecl(String component, String name, boolean isInterface, TypeDecl elementType, int dimension, int line) {
		this.component = component;
		this.name = name;
		this.isInterface = isInterface;
		this.elementType = elementType;
		this.dimension = dimension;
		this.line = line;
	}

	public boolean isString() { return component.equals("java.lang") && name.equals("String"); }
	public String preComponentName() { return component; }
	public String preClassName() { return name; }
	public boolean isInterfaceDecl() { return isInterface; }
	public boolean isArrayDecl() { return elementType != null; }
	public TypeDecl elementType() { return elementType; }
	public boolean isByte() { return name.equals("byte"); }
	public int dimension() { return dimension; }
	/** "java.lang" and "String" give "java_lang_String", as in the selectors CodeGeneration builds. */
	public String typeDesc() { return (component + "." + name).replace('.', '_'); }
	public int lineNumber() { return line; }

	/** The result is on the stack: return it from the method. */
	public void emitReturn(CodeGeneration gen) { gen.emitReturnNonLocal(); }
}
