package ist.palcom.st.generators;

import ist.palcom.st.ast.ASTAnnotation;

/**
 * Interface for producing Java "dummy classes" for use as documentation
 * for summarizing direct use of an ST component.
 */
public interface DummyInterfaceGenerator {

	/**
	 * Generate the outputs the generator manages. Called after
	 * all desired {@link #addMember}s and {@link #addClass}es
	 * are called.
	 */
	public abstract void generate();

	/**
	 * Sets the name of the ST component this generator is
	 * summarizing. The name is used for providing a top-level
	 * Java package name for the generated Java classes.
	 * @param component_name the name of the ST component
	 */
	public abstract void setComponentName(String component_name);

	/**
	 * Adds a member (i.e. a message selector in ST-speak).
	 * A member is attributed to a class (which must
	 * already have been added using {@link #addClass}) and described
	 * by an ST comment.
	 * @param annotation documentation and type information for the member
	 * @param class_name the name of the class owning the member
	 * @param member the message selector of the member
	 */
	public abstract void addMember(ASTAnnotation annotation, String class_name,
			String member);

	/**
	 * Adds a class to the generator. The class should be
	 * attributed comments through a later call to {@link #addMember}.
	 * <p>If no members are added for a class, the class
	 * declaration itself is still generated.
	 * @param class_name the name of the class
	 * @param superclass the name of the superclass of this class
	 * @param annotation attributed documentation for the class
	 */
	public abstract void addClass(String class_name,
			String superclass,
			ASTAnnotation annotation);

}
