/*
 * Keeps service entries whose single declaration uses the device with the identifier given at
 * construction; RemoteServiceDeclFilter applies the negated test.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class LocalServiceDeclFilter extends AbstractServiceDeclFilter {
	private Identifier deviceID;
	
	public LocalServiceDeclFilter(Identifier deviceID) {
		this.deviceID = deviceID;
	}
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// Non-single declarations make the cast throw.
		return ((SingleServiceDecl)service).getDeviceUse().getIdentifier().equals(deviceID);
	}

}
