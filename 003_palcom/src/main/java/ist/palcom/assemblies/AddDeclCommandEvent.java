package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDData;

/**
 * Asks an assembly manager to add the declaration to the running assembly.
 */
public class AddDeclCommandEvent extends DeclCommandEvent {
	public AddDeclCommandEvent(PRDAssembly assembly, PRDData declaration) {
		super(assembly, declaration);
	}
}
