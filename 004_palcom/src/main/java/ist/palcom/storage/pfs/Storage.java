package ist.palcom.storage.pfs;

import ist.palcom.base.System;

import java.io.File;

/**
 * A device's persistent storage: the folder that base.System keeps for the device under the
 * given name. Files in it are read and written through the pio streams.
 */
public class Storage {
	private final File root;

	public Storage(String deviceId, String name) {
		root = new File(System.instance().getRootPath(deviceId, name));
	}

	public File getFile(String fileName) {
		return new File(root, fileName);
	}
}
