/*
 * A string literal, written as tag 4 and a length-prefixed UTF-8 string.
 */
package ist.palcom.bytecode;

public interface ISerializableString extends ISerializableLiteral {
	String getValue();
}
