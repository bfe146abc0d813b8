/*
 * Colors text inside XML tags: values in double or single quotes get the STRING color, and
 * whitespace is consumed as whitespace.
 */
package ist.palcom.eclipse.xml.editors;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class XMLTagScanner extends RuleBasedScanner {

	public XMLTagScanner(ColorManager manager) {
		IToken string = new Token(new TextAttribute(manager.getColor(IXMLColorConstants.STRING)));
		
		IRule[] rules = new IRule[3];

		// A string ends at the matching quote on the same line. A backslash escapes the next
		// character, so "a\"b" stays one token.
		rules[0] = new SingleLineRule("\"", "\"", string, '\\');

		rules[1] = new SingleLineRule("'", "'", string, '\\');
		rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());

		setRules(rules);
	}
}
