package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.AltServiceDecl;
import ist.palcom.resource.descriptor.AltServiceDeclList;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.SingleServiceDecl;

/**
 * Turns a single service declaration into a list of alternatives holding it (priority 1), to
 * which alternatives can then be added; a declaration that has alternatives already stays.
 */
public class MakeServiceAlternativeAction extends AssemblyEditorAction {

	public MakeServiceAlternativeAction(AssemblyEditor editor) {
		super(editor, "Make alternative");
	}

	boolean edit(AbstractXMLRepresentable node) {
		ServiceDecl sd = (ServiceDecl) node;
		if (!(sd.getDecl() instanceof SingleServiceDecl) || sd.getDecl() instanceof AltServiceDecl)
			return false;
		SingleServiceDecl s = (SingleServiceDecl) sd.getDecl();
		AltServiceDeclList alternatives = new AltServiceDeclList(new List());
		alternatives.addServiceDecl(new AltServiceDecl(s.getServiceName(), s.getDeviceUse(), s.getURNSuffix(), "1"));
		sd.setDecl(alternatives);
		return true;
	}
}
