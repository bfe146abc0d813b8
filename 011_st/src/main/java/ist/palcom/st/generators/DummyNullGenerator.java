package ist.palcom.st.generators;

import ist.palcom.st.ast.ASTAnnotation;

/**
 * Convenience class for switching off the code
 * generation without having to sprinkle boolean
 * "if (!use_dummy)" constructs everywhere.
 */
public class DummyNullGenerator implements DummyInterfaceGenerator {
	/**
	 * Every method does nothing, so calls in any order are accepted, including addMember for a
	 * class never added.
	 */
	public void generate() {}
	public void setComponentName(String component_name) {}
	public void addMember(ASTAnnotation annotation,
			String class_name,
			String member) {}
	public void addClass(String class_name,
			String superclass,
			ASTAnnotation annotation) {}
}
