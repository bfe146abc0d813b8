/*
 * Shows the first element of the workbench selection as syntax-colored, read-only XML text.
 * createPartControl builds a wrapping, vertically scrolling SourceViewer with XMLConfiguration and
 * registers the view as a page selection listener. Each selection change replaces the whole
 * document, and dispose unregisters the listener and releases the color manager.
 */
package ist.palcom.eclipse.browserplugin.views;

import ist.palcom.eclipse.xml.editors.ColorManager;
import ist.palcom.eclipse.xml.editors.XMLConfiguration;
import ist.palcom.eclipse.xml.editors.XMLPartitionScanner;
import ist.palcom.resource.descriptor.ASTNode;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class XMLView extends ViewPart implements ISelectionListener {

	private SourceViewer viewer;
	private ColorManager colorManager;
	public static final String ID = "ist.palcom.eclipse.browserplugin.views.XMLView";

	/**
	 * Each call builds a new Document with its own FastPartitioner, which splits the text into
	 * "__xml_tag" and "__xml_comment" partitions for the configured coloring.
	 */
	private IDocument getDocument(String xml) {
		IDocument document = new Document(xml);
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] {
					"__xml_tag", "__xml_comment" });
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

	private void setText(String str) {
		viewer.setDocument(getDocument(str));
	}

	public void createPartControl(Composite parent) {
		viewer = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.WRAP);
		viewer.setEditable(false);
		colorManager = new ColorManager();
		viewer.configure(new XMLConfiguration(colorManager));

		// Placeholder text, shown until the first structured selection arrives.
		setText("XML view");

		getSite().getPage().addSelectionListener(this);
	}

	public void setFocus() {
	}

	public void dispose() {
		getSite().getPage().removeSelectionListener(this);
		if (colorManager != null) {
			colorManager.dispose();
		}
		super.dispose();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Empty or non-structured selections leave the current text unchanged, and only the first
		// selected element is shown.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).iterator().hasNext()) {
		        Object sel = ((IStructuredSelection) selection).iterator().next();
		                if (sel instanceof ASTNode) {
		                        setText(((ASTNode) sel).toString());
		                }
		                else {
		                        // For example, a String "abc" is shown as "class java.lang.String
		                        // :" followed by a line break and "abc".
		                        setText(sel.getClass() + " :\n" +sel.toString());
		                }
		}
	}
}
