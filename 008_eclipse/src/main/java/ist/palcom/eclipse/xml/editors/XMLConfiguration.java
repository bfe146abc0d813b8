/*
 * Sets up the colouring of an XML source viewer. getPresentationReconciler registers one
 * damager-repairer per partition type through colour. Each scanner falls back to a default token
 * whose colour comes from the shared ColorManager, so repeated calls reuse the same Color objects.
 * The manager owns those colours, and nothing here disposes them.
 */
package ist.palcom.eclipse.xml.editors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours the partitions of XMLPartitionScanner: tags by XMLTagScanner, comments and the text
 * between tags in one colour each.
 */
public class XMLConfiguration extends SourceViewerConfiguration {
	private final ColorManager colorManager;

	public XMLConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	/**
	 * These types must match the partition types XMLPartitionScanner produces, plus the default
	 * type, so every partition has a damager and repairer.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, XMLPartitionScanner.XML_TAG,
				XMLPartitionScanner.XML_COMMENT };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		colour(reconciler, XMLPartitionScanner.XML_TAG, new XMLTagScanner(colorManager), IXMLColorConstants.TAG);
		// A RuleBasedScanner with no rules set returns only its default token, so whole comment
		// and text partitions take a single colour.
		colour(reconciler, XMLPartitionScanner.XML_COMMENT, new RuleBasedScanner(), IXMLColorConstants.XML_COMMENT);
		colour(reconciler, IDocument.DEFAULT_CONTENT_TYPE, new RuleBasedScanner(), IXMLColorConstants.DEFAULT);
		return reconciler;
	}

	/** Partitions of the type are coloured by the scanner's rules, and in rgb where no rule matches. */
	private void colour(PresentationReconciler reconciler, String type, RuleBasedScanner scanner, RGB rgb) {
		// Any text the scanner's rules do not match gets this token. For XMLTagScanner that is the
		// tag colour, and for the bare scanners it is all of the text.
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(rgb))));
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, type);
		reconciler.setRepairer(dr, type);
	}
}
