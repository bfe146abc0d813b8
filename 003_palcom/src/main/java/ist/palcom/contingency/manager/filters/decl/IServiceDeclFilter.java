/*
 * Contract for filters that reduce a service declaration list using a satisfies test on each
 * declaration.
 */
package ist.palcom.contingency.manager.filters.decl;

import ist.palcom.resource.descriptor.AbstractServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;

public interface IServiceDeclFilter {
	public ServiceDeclList filter(ServiceDeclList services);
	public boolean satisfies(AbstractServiceDecl service);
}
