package ist.palcom.applicationlauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the launcher remembers between runs: the assembly files, the services and the folder of
 * the last jar chosen.
 */
public class Bookmarks implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> assemblyBookmarks = new ArrayList<String>();
	private final List<ServiceDescription> serviceBookmarks = new ArrayList<ServiceDescription>();
	private String servicePath = ".";

	public List<String> getAssemblyBookmarks() {
		return assemblyBookmarks;
	}

	public List<ServiceDescription> getServiceBookmarks() {
		return serviceBookmarks;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
}
