/*
 * Accepts a service declaration only when the device it uses has an identifier equal to the one
 * given at construction.
 */
package ist.palcom.contingency.manager.filters;

import ist.palcom.contingency.manager.utils.AbstractFilter;
import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.SingleServiceDecl;

public class FilterLocalServiceDecl extends AbstractFilter<AbstractServiceDecl> {
	private Identifier deviceID;
	
	public FilterLocalServiceDecl(Identifier deviceID) {
		this.deviceID = deviceID;
	}
	
	@Override
	public boolean satisfies(AbstractServiceDecl service) {
		// Expects a SingleServiceDecl; any other subtype makes the cast throw ClassCastException.
		return ((SingleServiceDecl)service).getDeviceUse().getIdentifier().equals(deviceID);
	}
}
