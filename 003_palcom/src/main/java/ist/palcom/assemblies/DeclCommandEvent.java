package ist.palcom.assemblies;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDData;

/**
 * An edit of a running assembly: a DeviceDecl, ServiceDecl or ConnectionDecl to add or remove.
 * The assembly is found by its version.
 */
public abstract class DeclCommandEvent extends Event {
	private final PRDAssembly assembly;
	private final PRDData declaration;

	protected DeclCommandEvent(PRDAssembly assembly, PRDData declaration) {
		this.assembly = assembly;
		this.declaration = declaration;
	}

	public PRDAssembly getAssembly() {
		return assembly;
	}

	public PRDData getDeclaration() {
		return declaration;
	}
}
