/*
 * Keeps tag names mapped to integer ids in an OrderedMap and moves them to and from a Storage file
 * as text. set adds a Taggable's id under a tag, and get turns the stored values back into an int
 * array. save and load write and parse entries of the form tag:id ended by #, one entry per id. A
 * tag holding ids 3 and 7 is saved as photo:3#photo:7#, and loading that text puts both ids back
 * under photo.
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
	 * The iteration order of this map's keys decides the order in which save, getKeys and toString
	 * visit tags.
	 */
	OrderedMap tags=new OrderedMap();



	public void load(Storage store,String file)
	{
		try {
			StorageInputStream in = new StorageInputStream(store,file);
			try {
	        StringBuilder sb = new StringBuilder();
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        byte[] buf=new byte[512];
	        int count;
	        while ((count = in.read(buf,0, buf.length)) > 0) {
	            bytes.write(buf, 0, count);
	        }
	        // The bytes are decoded with the platform default charset, the same one getBytes uses
	        // in save.
	        sb.append(new String(bytes.toByteArray()));
		    String []tokens= sb.toString().split("#");
		    for(int i=0;i<tokens.length;i++){
		    	String[] attr=tokens[i].split(":");
		    	// entries written with an empty value have no second part
		    	System.out.println(attr[0]+":"+(attr.length>1 ? attr[1] : ""));
		    	// Tokens with no value, such as a bare name, are skipped. A value that is not an
		    	// integer makes parseInt throw NumberFormatException, which the IOException
		    	// handler does not catch.
		    	if(attr.length>1 && attr[1].length()>0)
		    		tags.put(attr[0],new Integer(Integer.parseInt(attr[1])));
		    }
			} finally {
		    in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void save(Storage store,String file){
		try {
			StorageOutputStream out = new StorageOutputStream(store,file);
			try {
			String kvdelim=":";
			String tgdelim="#";
			// each entry is written as <tag>:<value>#
			Iterator iter=tags.keySet().iterator();
			while (iter.hasNext()){
			      	String tag= (String)iter.next();
			      	int[] ids=get(tag);
			      	for(int j=0;j<ids.length;j++){
			      	String val=String.valueOf(ids[j]);
			    	out.write(tag.getBytes(),0,tag.getBytes().length );
			    	out.write(kvdelim.getBytes(),0,kvdelim.getBytes().length );
			    	out.write(val.getBytes(),0,val.getBytes().length );
			    	out.write(tgdelim.getBytes(),0,tgdelim.getBytes().length);
			      	}
			}
			} finally {
			out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void set(Taggable tobj,String tag)
	{
		tags.put(tag,new Integer(tobj.getid()));
	}

	public int[] get(String tag)
	{
		Object[] objID =tags.get(tag);
		int[] ids=new int[objID.length];
		for(int i=0;i<objID.length;i++){
			Integer id = (Integer)objID[i];
			ids[i] = id;
		}
		return ids;
	}


	public String getKeys(){
		StringBuffer keys= new StringBuffer();
		Iterator iter=tags.keySet().iterator();
		while (iter.hasNext()){
    		String tag= (String)iter.next();
    		// Keys are joined with no separator, so tags a and b give ab.
    		keys.append(tag);
		}
		return keys.toString();
	}


	@Override
	public String toString()
	{
		StringBuffer keys=new StringBuffer();
		Iterator iter=tags.keySet().iterator();
		while (iter.hasNext()){
			String tag=(String)iter.next();
			int[] ind=get(tag);
			keys.append(tag +" [");
			for(int i=0;i<ind.length;i++)
				keys.append(ind[i]+" ");
			keys.append("] ");
		}
		return keys.toString();
	}
}
