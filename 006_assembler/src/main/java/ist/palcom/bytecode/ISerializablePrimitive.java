/*
 * Serializer writes an invokable in a side as tag 8 and its signature only.
 */
package ist.palcom.bytecode;

public interface ISerializablePrimitive extends ISerializableInvokable {
}
