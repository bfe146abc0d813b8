/*
 * A symbol literal, written as tag 3 and a length-prefixed UTF-8 string.
 */
package ist.palcom.bytecode;

public interface ISerializableSymbol extends ISerializableLiteral {
	String getValue();
}
