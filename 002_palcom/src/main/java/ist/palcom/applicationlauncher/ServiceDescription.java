package ist.palcom.applicationlauncher;

import java.io.Serializable;
import java.util.Random;

/**
 * A service the launcher starts: the main class in a jar and the arguments to give it.
 */
public class ServiceDescription implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Random, so that new ids do not repeat those of bookmarks saved in earlier runs. */
	private static final Random ids = new Random();

	private final int id = ids.nextInt();
	private final String jarFile;
	private String className;
	private String arguments;

	public ServiceDescription(String jarFile, String className, String arguments) {
		this.jarFile = jarFile;
		this.className = className;
		this.arguments = arguments;
	}

	public int getID() {
		return id;
	}

	public String getJarFile() {
		return jarFile;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}
}
