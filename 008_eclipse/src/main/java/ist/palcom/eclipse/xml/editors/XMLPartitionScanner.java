package ist.palcom.eclipse.xml.editors;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits XML text into comment partitions (<!-- ... -->), tag partitions (< ... >) and the
 * default partition for the text between them.
 */
public class XMLPartitionScanner extends RuleBasedPartitionScanner {
	public static final String XML_TAG = "__xml_tag";
	public static final String XML_COMMENT = "__xml_comment";

	public XMLPartitionScanner() {
		// The comment rule comes first, since "<!--" also opens a tag.
		setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<!--", "-->", new Token(XML_COMMENT)),
				new MultiLineRule("<", ">", new Token(XML_TAG)) });
	}
}
