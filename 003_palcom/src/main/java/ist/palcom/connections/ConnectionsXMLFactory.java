package ist.palcom.connections;

import ist.palcom.resource.communication.CommunicationInfoXMLFactory;

/**
 * The XML factory of connection information (PRDConnection).
 */
public class ConnectionsXMLFactory extends CommunicationInfoXMLFactory {
}
