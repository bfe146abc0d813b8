package ist.palcom.storage.pio;

import ist.palcom.storage.pfs.Storage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes a file of a Storage, replacing what it held.
 */
public class StorageOutputStream extends FileOutputStream {
	public StorageOutputStream(Storage store, String file) throws FileNotFoundException {
		super(store.getFile(file));
	}
}
