/*
 * Maps an XML tag name to a new, empty object for the XMLFactory base to fill. Only the exact,
 * case-sensitive name PRDConnection is accepted, and any other name throws XMLException.
 */
package ist.palcom.resource.communication;

import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

public class CommunicationInfoXMLFactory extends XMLFactory {

    @Override
    protected XMLRepresentable createFromTagName(String tagName) throws XMLException {
        if (tagName.equals("PRDConnection")) {
            return new PRDConnection();
        } else {
            // Throw up error
            throw new XMLException("Element unsupported: "+tagName);
        }
    }

}
