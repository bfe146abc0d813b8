package ist.palcom.assemblies;

import java.io.IOException;

/**
 * The resource manager of an assembly device: it turns the connection declarations of running
 * assemblies into connections.
 */
public interface IResourceManager {
	public void start() throws IOException;

	public void stop() throws IOException;

	public void putEvent(ResourceRequestEvent event);
}
