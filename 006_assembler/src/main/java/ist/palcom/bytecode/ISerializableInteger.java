/*
 * An integer literal, written as tag 1 followed by a big-endian s32.
 */
package ist.palcom.bytecode;

public interface ISerializableInteger extends ISerializableLiteral {
	int getValue();
}
