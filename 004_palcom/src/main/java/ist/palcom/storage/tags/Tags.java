package ist.palcom.storage.tags;

import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.pio.StorageInputStream;
import ist.palcom.storage.pio.StorageOutputStream;

import java.io.IOException;
import java.util.Iterator;

public class Tags {
	OrderedMap tags;

	public Tags() {
		tags = new OrderedMap();
	}
	
	public void load(Storage store, String file) {
		try {
			StorageInputStream in = new StorageInputStream(store, file);

			StringBuilder sb = new StringBuilder();
			int count = 0;
			byte[] buf = new byte[512];
			while ((count = in.read(buf,0,buf.length)) > 0) {
				// Copy exactly count bytes so the String holds none of the stale bytes left in buf
				// from an earlier, longer read.
				byte[] correctSizedBuf= new byte[count];
				for (int i=0; i<count; i++){
					correctSizedBuf[i] = buf[i];
				}
			    sb.append(new String(correctSizedBuf));
			}
			// Entries are "tag:value" separated by '#'
			String[] tokens = sb.toString().split("#");
			for (int i=0; i<tokens.length; i++){
				String[] attr = tokens[i].split(":");
				// A token without ':' is printed with an empty value.
				System.out.println(attr[0]+":"+(attr.length > 1 ? attr[1] : ""));
			}

			in.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public void save(Storage store, String file) {
		try {
			StorageOutputStream out = new StorageOutputStream(store, file);
			String kvdelim = ":";
			String tgdelim = "#";
			// Each key is written as the tag, ":", an empty value and "#", so keys a and b give
			// "a:#b:#"; split in load drops the trailing empty token.
			Iterator iter = tags.keySet().iterator();
			while (iter.hasNext()) {
				String tag = (String) iter.next();
				String val = "";
				out.write(tag.getBytes(), 0, tag.getBytes().length);
				out.write(kvdelim.getBytes(), 0, kvdelim.getBytes().length);
				out.write(val.getBytes(), 0, val.getBytes().length);
				out.write(tgdelim.getBytes(), 0, tgdelim.getBytes().length);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void set(Taggable tobj, String tag) {
		tags.put(tag, new Integer(tobj.getid()));
	}

	public int[] get(String tag) {
		Object[] objID = tags.get(tag);
		int[] ids = new int[objID.length];
		for (int i = 0; i < objID.length; i++) {
			// Every value must be an Integer stored by set; a tag also filled by setStringTag
			// fails this cast.
			Integer ii = (Integer) objID[i];
			ids[i] = ii.intValue();
		}
		return ids;
	}

	public String getKeys() {
		StringBuffer keys = new StringBuffer();
		Iterator iter = tags.keySet().iterator();
		while (iter.hasNext()) {
			String tag = (String) iter.next();
			// Keys are joined with no separator.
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
			int[] ind = get(tag);
			keys.append(tag + " [");
			for (int i = 0; i < ind.length; i++) {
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
			objs[i] = (String) objID[i];
		}
		return objs;
	}
}
