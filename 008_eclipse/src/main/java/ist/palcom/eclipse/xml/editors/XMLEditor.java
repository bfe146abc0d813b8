package ist.palcom.eclipse.xml.editors;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for XML with tags, quoted values and comments coloured.
 */
public class XMLEditor extends TextEditor {

	private final ColorManager colorManager = new ColorManager();

	public XMLEditor() {
		setSourceViewerConfiguration(new XMLConfiguration(colorManager));
		setDocumentProvider(new XMLDocumentProvider());
	}

	/**
	 * Makes sure the document provider holds a document for input: if it has none, the editor
	 * takes input again, which connects the provider to it.
	 */
	public void checkDocumentProvider(IEditorInput input) {
		if (getDocumentProvider().getDocument(input) == null)
			setInput(input);
	}

	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}
}
