/*
 * Reads the named file of a Storage's folder; a missing file throws FileNotFoundException on
 * construction.
 */
package ist.palcom.storage.pio;

import ist.palcom.storage.pfs.Storage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads a file of a Storage.
 */
public class StorageInputStream extends FileInputStream {
	public StorageInputStream(Storage store, String file) throws FileNotFoundException {
		super(store.getFile(file));
	}
}
