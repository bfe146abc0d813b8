package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDData;

/**
 * Asks an assembly manager to remove the declaration from the running assembly.
 */
public class RemoveDeclCommandEvent extends DeclCommandEvent {
	public RemoveDeclCommandEvent(PRDAssembly assembly, PRDData declaration) {
		super(assembly, declaration);
	}
}
