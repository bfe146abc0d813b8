/*
 * Pretty-prints a node into an in-memory buffer and shows the text in a message. The assembly is
 * never changed.
 */
package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Shows the node as the assembly script text it stands for.
 */
public class PrettyPrintAction extends AssemblyEditorAction {

	public PrettyPrintAction(AssemblyEditor editor) {
		super(editor, "Pretty print");
	}

	boolean edit(AbstractXMLRepresentable node) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// toString below decodes the buffered bytes with the platform default charset.
		node.prettyprint(new PrintStream(text, true));
		editor.showMessage(text.toString());
		// Only displays the text, so it reports false.
		return false;
	}
}
