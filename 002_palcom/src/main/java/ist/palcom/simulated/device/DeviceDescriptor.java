/*
 * Holds a simulated device's URN, name and type, and persists the name and type in
 * .palcomdevices/<URL-encoded URN>/device.properties, relative to the working directory.
 * createFromPropertiesFile restores a descriptor, and writeToPropertiesFile saves one.
 */
package ist.palcom.simulated.device;

import ist.palcom.resource.descriptor.URN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class DeviceDescriptor {

	public final URN urn;
	
	public String name;
	public String type;
	
	public DeviceDescriptor(URN urn) {
		this.urn = urn;
	}
	
	public File getDeviceDirectory() {
		try {
			// URL-encoding turns characters such as ':' into %3A, so the whole URN becomes a
			// single directory name.
			return new File(".palcomdevices", URLEncoder.encode(urn.toString(), "UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch does not occur in practice.
			throw new RuntimeException(e);
		}
	}
	
	private File getPropertiesFile() {
		return new File(getDeviceDirectory(), "device.properties");
	}
	
	public static DeviceDescriptor createFromPropertiesFile(URN deviceURN) {
		DeviceDescriptor descriptor = new DeviceDescriptor(deviceURN);
		File propertiesFile = descriptor.getPropertiesFile();
		// With no file, or on a read error, name and type stay null.
		if (propertiesFile.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(propertiesFile);
				Properties properties = new Properties();
				properties.load(inputStream);
				inputStream.close();
				// getProperty returns null for a key the file lacks.
				descriptor.name = properties.getProperty("name");
				descriptor.type = properties.getProperty("type");
			}
			catch (IOException error) {
				// Ignore
			}
		}
		return descriptor;
	}
	
	public void writeToPropertiesFile() {
		Properties properties = new Properties();
		// name and type must be non-null here, since Properties rejects null values with a
		// NullPointerException.
		properties.put("name", name);
		properties.put("type", type);
		try {
			// Creates .palcomdevices and the device directory on the first write.
			getDeviceDirectory().mkdirs();
			FileOutputStream outputStream = new FileOutputStream(getPropertiesFile());
			// Rewrites the whole file each time, with a comment header line.
			properties.store(outputStream, "Device properties");
			outputStream.close();
		}
		catch (IOException error) {
			// Ignore
		}
	}
}
