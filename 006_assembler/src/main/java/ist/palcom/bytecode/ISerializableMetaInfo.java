/*
 * A key/value pair, written as two length-prefixed UTF-8 strings, key first.
 */
package ist.palcom.bytecode;

public interface ISerializableMetaInfo {
	String getKey();
	String getValue();
}
