/*
 * Maps a tag name to a new, empty object of the descriptor class that writes that tag, covering
 * discovery requests and replies and every element nested in them. DiscoveryManager and the remote
 * connect responder read incoming messages with it, and FullXMLFactory extends it.
 */
package ist.palcom.discovery;

import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.LocalServiceIDReply;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDConnectionListReply;
import ist.palcom.resource.descriptor.PRDConnectionListRequest;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListReply;
import ist.palcom.resource.descriptor.PRDServiceListRequest;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceInstanceIDReply;
import ist.palcom.resource.descriptor.ServiceInstanceIDRequest;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

/**
 * Reads discovery requests and replies, with every element they nest, by the tags their classes
 * write; null for any other tag.
 */
public class DiscoveryInfoXMLFactory extends XMLFactory {
	/**
	 * Each call builds a new instance, so parsed objects never share state. Matching uses
	 * String.equals, so tags are case-sensitive, and a null tagName throws NullPointerException in
	 * the switch.
	 */
	protected XMLRepresentable createFromTagName(String tagName) {
		switch (tagName) {
		case "PRDDeviceRequest": return new PRDDeviceRequest();
		case "PRDDeviceReply": return new PRDDeviceReply();
		case "PRDDevice": return new PRDDevice();
		// Several tags are short codes, not class names: SLQ, SLI, SDQ, SDA, SIIQ, SIIA, LSIA,
		// SIID, SID, SSQ and SSA. A new descriptor is therefore added under the tag its class
		// writes, not under its class name.
		case "SLQ": return new PRDServiceListRequest();
		case "PRDServiceListReply": return new PRDServiceListReply();
		case "PRDServiceList": return new PRDServiceList();
		case "PRDService": return new PRDService();
		case "SLI": return new PRDSubList();
		case "SDQ": return new PRDServiceFMDescriptionRequest();
		case "SDA": return new PRDServiceFMDescriptionReply();
		case "PRDServiceFMDescription": return new PRDServiceFMDescription();
		case "GroupInfo": return new GroupInfo();
		case "CommandInfo": return new CommandInfo();
		case "ParamInfo": return new ParamInfo();
		case "PRDConnectionListRequest": return new PRDConnectionListRequest();
		case "PRDConnectionListReply": return new PRDConnectionListReply();
		case "PRDConnectionList": return new PRDConnectionList();
		case "PRDConnection": return new PRDConnection();
		case "SIIQ": return new ServiceInstanceIDRequest();
		case "SIIA": return new ServiceInstanceIDReply();
		case "LSIA": return new LocalServiceIDReply();
		case "SIID": return new ServiceInstanceID();
		case "SID": return new ServiceID();
		case "SSQ": return new ServiceStatusRequest();
		case "SSA": return new ServiceStatusReply();
		// FullXMLFactory asks this method first and tries its reflective lookup only on null. A
		// case added here therefore wins over a descriptor class of the same name, and unknown
		// tags stay null for it to handle.
		default: return null;
		}
	}
}
