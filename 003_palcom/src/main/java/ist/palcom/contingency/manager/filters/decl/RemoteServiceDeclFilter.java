/*
 * Keeps service entries whose single declaration uses a device other than the identifier given at
 * construction, the inverse of LocalServiceDeclFilter.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class RemoteServiceDeclFilter extends AbstractServiceDeclFilter {
	private Identifier deviceID;
	
	public RemoteServiceDeclFilter(Identifier deviceID) {
		this.deviceID = deviceID;
	}
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// Only SingleServiceDecl inputs are handled; any other input makes the cast throw.
		return !((SingleServiceDecl)service).getDeviceUse().getIdentifier().equals(deviceID);
	}

}
