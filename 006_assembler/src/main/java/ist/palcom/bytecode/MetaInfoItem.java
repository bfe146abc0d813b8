/*
 * A meta-info pair that keeps the key and value it was given, with no setters to change them.
 */
package ist.palcom.bytecode;

public class MetaInfoItem implements ISerializableMetaInfo {
	private String key;
	private String value;

	public MetaInfoItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() { return key; }
	public String getValue() { return value; }
}
