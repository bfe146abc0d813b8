package ist.palcom.eclipse.xml.editors;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours of the XML text: comments, tags, quoted values inside tags and the text between tags.
 */
public interface IXMLColorConstants {
	RGB XML_COMMENT = new RGB(128, 0, 0);
	RGB TAG = new RGB(0, 0, 128);
	RGB STRING = new RGB(0, 128, 0);
	RGB DEFAULT = new RGB(0, 0, 0);
}
