/*
 * Keeps an index from each tag name to the values attached to it in an OrderedMap. The values are
 * either numeric ids from Taggable objects or plain strings. save writes every tag/value pair as
 * text to a Storage file, and load reads such a file back into the map without clearing what is
 * already held. Values read back are strings, so get parses them to ints while getStringTag casts
 * them.
 */
package ist.palcom.storage.tags;

import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.pio.StorageInputStream;
import ist.palcom.storage.pio.StorageOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class Tags {
	/**
	 * Shared by every method; get on a tag yields the array of values stored under it.
	 */
	OrderedMap tags;

	public Tags() {
		tags = new OrderedMap();
	}
	
	public void load(Storage store, String file) {
		try {
			StorageInputStream in = new StorageInputStream(store, file);
			try {

			StringBuilder sb = new StringBuilder();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int count = 0;
			byte[] buf = new byte[512];
			// Reads in 512-byte chunks until read returns zero or less, then decodes all bytes at
			// once so a multi-byte character split across chunks stays whole.
			while ((count = in.read(buf,0,buf.length)) > 0) {
			    bytes.write(buf, 0, count);
			}
			sb.append(new String(bytes.toByteArray()));
			// Entries are "tag:value" separated by '#'; each is put back, the value as text.
			String[] tokens = sb.toString().split("#");
			for (int i=0; i<tokens.length; i++){
				// Limit 2 keeps any further ':' inside the value, so "a:b:c" gives tag "a" and
				// value "b:c"; a token with no ':' is skipped.
				String[] attr = tokens[i].split(":", 2);
				if (attr.length > 1) {
					tags.put(attr[0], attr[1]);
				}
			}

			} finally {
				in.close();
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public void save(Storage store, String file) {
		try {
			StorageOutputStream out = new StorageOutputStream(store, file);
			try {
			String kvdelim = ":";
			String tgdelim = "#";
			// Each value is written as the tag, ":", the value and "#", so tag a with ids 1 and 2
			// gives "a:1#a:2#"; split in load drops the trailing empty token.
			Iterator iter = tags.keySet().iterator();
			while (iter.hasNext()) {
				String tag = (String) iter.next();
				Object[] vals = tags.get(tag);
				for (int i = 0; i < vals.length; i++) {
					// String.valueOf gives Integer ids and string values the same text form.
					String val = String.valueOf(vals[i]);
					out.write(tag.getBytes(), 0, tag.getBytes().length);
					out.write(kvdelim.getBytes(), 0, kvdelim.getBytes().length);
					out.write(val.getBytes(), 0, val.getBytes().length);
					out.write(tgdelim.getBytes(), 0, tgdelim.getBytes().length);
				}
			}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void set(Taggable tobj, String tag) {
		// Stores the object's id boxed as an Integer under the tag.
		tags.put(tag, new Integer(tobj.getid()));
	}

	public int[] get(String tag) {
		Object[] objID = tags.get(tag);
		int[] ids = new int[objID.length];
		for (int i = 0; i < objID.length; i++) {
			// set stores an Integer and load stores text; a non-numeric string tag fails here.
			ids[i] = Integer.parseInt(String.valueOf(objID[i]));
		}
		return ids;
	}

	public String getKeys() {
		StringBuffer keys = new StringBuffer();
		Iterator iter = tags.keySet().iterator();
		while (iter.hasNext()) {
			String tag = (String) iter.next();
			// Tag names are joined with no separator, so tags "ab" and "c" read as "abc".
			keys.append(tag);
		}
		return keys.toString();
	}

	@Override
	public String toString() {
		StringBuffer keys = new StringBuffer();
		Iterator iter = tags.keySet().iterator();
		while (iter.hasNext()) {
			String tag = (String) iter.next();
			Object[] ind = tags.get(tag);
			keys.append(tag + " [");
			for (int i = 0; i < ind.length; i++) {
				// Each value is followed by a space, e.g. "a [1 2 ] ".
				keys.append(ind[i] + " ");
			}
			keys.append("] ");
		}
		return keys.toString();
	}

	public void setStringTag(String tid, String tag) {
		tags.put(tag, tid);
	}

	public String[] getStringTag(String tag) {
		Object[] objID = tags.get(tag);
		String[] objs = new String[objID.length];
		for (int i = 0; i < objID.length; i++) {
			// Every value under the tag must be a String, as setStringTag or load store it; an
			// Integer from set raises ClassCastException.
			objs[i] = (String) objID[i];
		}
		return objs;
	}
}
