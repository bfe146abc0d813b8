/*
 * Extends the file document provider so that each document it creates gets a FastPartitioner
 * driven by XMLPartitionScanner. That partitioner registers the tag and comment partition types.
 */
package ist.palcom.eclipse.xml.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Document provider of XMLEditor: files and storage inputs, partitioned into tags and comments.
 */
public class XMLDocumentProvider extends FileDocumentProvider {

	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		// If the superclass returns null, null is passed on without a partitioner. Otherwise the
		// partitioner is connected to the document before being installed.
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), new String[] {
					XMLPartitionScanner.XML_TAG, XMLPartitionScanner.XML_COMMENT });
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}
}
