package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.ServiceProxy;

/**
 * The assembly manager of an assembly device: it runs assemblies.
 */
public interface IAssemblyManager {
	public ServiceProxy getServiceProxy();

	/**
	 * The XML of the running assembly with the given index.
	 */
	public byte[] readAssembly(int index);
}
