package ist.palcom.assemblies;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDData;

/**
 * Asks the resource manager to satisfy (active) or to stop satisfying a ConnectionDecl or a
 * ConnectionDeclList of an assembly; its ResourceResponseEvents go to the receiver.
 */
public class ResourceRequestEvent extends Event {
	private final PRDData declaration;
	private final Assembly assembly;
	private final PalcomThread receiver;
	private final boolean active;

	public ResourceRequestEvent(PRDData declaration, Assembly assembly, PalcomThread receiver, boolean active) {
		this.declaration = declaration;
		this.assembly = assembly;
		this.receiver = receiver;
		this.active = active;
	}

	public PRDData getDeclaration() {
		return declaration;
	}

	public Assembly getAssembly() {
		return assembly;
	}

	public PalcomThread getReceiver() {
		return receiver;
	}

	public boolean isActive() {
		return active;
	}
}
