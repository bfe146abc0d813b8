/*
 * Copies into a new list, keeping order, each service entry whose inner declaration passes
 * satisfies. The default test accepts all entries, and subclasses narrow it.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;

public abstract class AbstractServiceDeclFilter implements IServiceDeclFilter{
	
	public ServiceDeclList filter(ServiceDeclList services) {
		
		// Null input yields null, not an empty list.
		if (services != null) {
			ServiceDeclList filteredServices = new ServiceDeclList();
			for (int i = 0; i < services.getNumServiceDecl(); i++) {
				ServiceDecl service = services.getServiceDecl(i);
				// The test sees the wrapped declaration from getDecl, but the wrapper entry itself
				// is what gets copied.
				if (satisfies(service.getDecl())) {
					filteredServices.addServiceDecl(service);
				}
			}
			return filteredServices;
		}
		else return null;
	}

	public boolean satisfies(AbstractServiceDecl service) {
		return true;
	}
	
}
