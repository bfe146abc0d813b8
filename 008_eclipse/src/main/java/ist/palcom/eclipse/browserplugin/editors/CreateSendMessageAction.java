package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceUse;

/**
 * Adds to the clause the sending of a command the user picks to a declared service, with a value
 * picked for each parameter.
 */
public class CreateSendMessageAction extends AssemblyEditorAction {

	public CreateSendMessageAction(AssemblyEditor editor) {
		super(editor, "Add send message...");
	}

	boolean edit(AbstractXMLRepresentable node) {
		EventHandlerClause ehc = (EventHandlerClause) node;
		ServiceDecl sd = chooseService(ehc.ai(), "Service to send to");
		CommandInfo ci = sd == null ? null : chooseCommand(sd, "Command to send");
		if (ci == null)
			return false;
		SendMessageAction a = new SendMessageAction(ci.getID(), new List(),
				new ServiceUse(new Identifier(sd.getLocalName().getID())));
		editor.selectParamValues(ci, ehc, a);
		ehc.addAction(a);
		return true;
	}
}
