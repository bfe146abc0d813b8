package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.SelfTestProvider;

/**
 * Adds to the clause a request for the self test of the service the clause listens to: the
 * command that starts the test is sent to that service's self-test service, which is declared
 * when needed.
 */
public class CreateSelfTestAction extends AssemblyEditorAction {

	public CreateSelfTestAction(AssemblyEditor editor) {
		super(editor, "Add self test");
	}

	boolean edit(AbstractXMLRepresentable node) {
		EventHandlerClause ehc = (EventHandlerClause) node;
		URN service = ehc.getServiceExp().getURN();
		if (service == null || service.getLeaf() == null) {
			editor.showMessage("The clause listens to no declared service.");
			return false;
		}
		URN selfTest = service.createSubUrn(new URNLeaf(SelfTestProvider.URN_SUFFIX));
		ServiceUse target = (ServiceUse) editor.lookupOrAddServiceDecl(ehc.ai(), selfTest, SelfTestProvider.SERVICE_NAME);
		ehc.addAction(new SendMessageAction(SelfTestProvider.COMMAND_SELFTEST, new List(), target));
		return true;
	}
}
