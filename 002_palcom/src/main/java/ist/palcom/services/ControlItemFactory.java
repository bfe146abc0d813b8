/*
 * Rebuilds a control item in three steps. It parses the description XML into a ControlInfo using
 * the tag lookup below, creates an item from that info, and then attaches the raw bytes of the
 * remaining parts by data reference.
 */
package ist.palcom.services;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ControlInfo;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

/**
 * Reads back a control item sent as a message (Command.getMessage): the description's XML is
 * the message itself or its part 0, and parts 1, 2, ... hold the parameters' data.
 */
public class ControlItemFactory extends XMLFactory {
	public ControlItem createFromMessage(Message message) throws XMLException {
		int parts = message.getNumberOfParts();
		Message xml = parts > 0 ? message.getPart(0) : message;
		XMLRepresentable info = createFromXMLData(xml.getData(), 0, xml.getDataLength());
		ControlItem item = ((ControlInfo) info).createInstance();
		// A message of three parts gives two arrays, from parts 1 and 2. A message with no parts
		// gives an empty array, because the whole message is then the XML.
		byte[][] data = new byte[Math.max(parts - 1, 0)][];
		for (int i = 0; i < data.length; i++)
			data[i] = message.getPart(i + 1).getData();
		item.setDataAccordingToDataRefs(data);
		return item;
	}

	/**
	 * Only these four tags can be built; any other tag gets null.
	 */
	protected XMLRepresentable createFromTagName(String tagName) {
		if (tagName.equals("CommandInfo"))
			return new CommandInfo();
		if (tagName.equals("ParamInfo"))
			return new ParamInfo();
		if (tagName.equals("GroupInfo"))
			return new GroupInfo();
		if (tagName.equals("PRDServiceFMDescription"))
			return new PRDServiceFMDescription();
		return null;
	}
}
