/*
 * A real literal, written as tag 2 followed by a big-endian f64.
 */
package ist.palcom.bytecode;

public interface ISerializableReal extends ISerializableLiteral {
	double getValue();
}
