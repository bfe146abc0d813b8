/*
 * Supplies the fixed content-type string for hmap data.
 */
package ist.palcom.communication;

public class HmapContentType {
	
	 private static final String HMAP_CONTENT_TYPE = "application/x-hmap";

	 public static String get()
	 {
		 return HMAP_CONTENT_TYPE;
	 }
}
