package ist.palcom.services.communication.rascal.core.messages;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Tells that the medium at a URL is down. XML: MediaDownNotification url.
 */
public class MediaDownNotification extends AbstractXMLRepresentable {
    private URL url;

    public void initializeFromElement(XmlPullParser parser) {
        url = new URL(parser.getAttributeValue(null, "url"));
    }

    public URL getURL() {
        return url;
    }
}
