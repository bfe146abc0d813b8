/*
 * Builds a document from a fixed XML sample, partitions it into tag and comment partitions with
 * XMLPartitionScanner, and shows it in a SourceViewer configured by XMLConfiguration. Each check
 * finds a substring in the sample and asserts that every character there is drawn in the expected
 * colour from the shared ColorManager. The shell and the colours are disposed afterwards, even
 * when a check fails.
 */
package ist.palcom.eclipse.xml.editors;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * XML text partitioned and shown as XMLView does it (the editor's document provider needs a running
 * workspace), under a real Display.
 */
public class XMLColouringTest {

	/**
	 * Double- and single-quoted attribute values, plain text, a comment whose inner ">" must not
	 * end it, and a self-closing tag.
	 */
	static final String XML = "<a x=\"1\" y='q'>text<!-- c > d -->\n<b/></a>";

	@Test
	public void coloursTagsQuotedValuesCommentsAndText() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ColorManager colors = new ColorManager();
		try {
			IDocument document = new Document(XML);
			FastPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(),
					new String[] { XMLPartitionScanner.XML_TAG, XMLPartitionScanner.XML_COMMENT });
			// Connecting computes the partitions of the document's current text before the viewer
			// shows it.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			SourceViewer viewer = new SourceViewer(shell, null, SWT.V_SCROLL);
			viewer.configure(new XMLConfiguration(colors));
			viewer.setDocument(document);
			StyledText text = viewer.getTextWidget();
			check(colors, text, "<a", IXMLColorConstants.TAG);
			check(colors, text, "\"1\"", IXMLColorConstants.STRING);
			check(colors, text, "'q'", IXMLColorConstants.STRING);
			check(colors, text, "text", IXMLColorConstants.DEFAULT);
			check(colors, text, " d -->", IXMLColorConstants.XML_COMMENT);
			check(colors, text, "<b/>", IXMLColorConstants.TAG);
		} finally {
			shell.dispose();
			colors.dispose();
		}
	}

	/**
	 * indexOf means the first occurrence is checked; for "<a" at offset 0, offsets 0 and 1 must
	 * both use the TAG colour.
	 */
	private static void check(ColorManager colors, StyledText text, String at, RGB rgb) {
		int offset = XML.indexOf(at);
		for (int i = offset; i < offset + at.length(); i++)
			assertEquals(at + " at " + i, colors.getColor(rgb), text.getStyleRangeAtOffset(i).foreground);
	}
}
