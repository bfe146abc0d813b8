/*
 * Turns the MediaDownNotification tag into an empty MediaDownNotification for the XML reader to
 * fill.
 */
package ist.palcom.services.communication.rascal.core.messages;

import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

/**
 * Reads the agents' own messages: MediaDownNotification.
 */
public class RascalXMLFactory extends XMLFactory {
    protected XMLRepresentable createFromTagName(String tagName) {
        // Exact, case-sensitive match; any other tag gives null.
        return "MediaDownNotification".equals(tagName) ? new MediaDownNotification() : null;
    }
}
