/*
 * One side of a class, written as meta-info, then field names, then invokables.
 */
package ist.palcom.bytecode;

public interface ISerializableSide {
	String[] getFields();
	ISerializableInvokable[] getInvokables();
	ISerializableMetaInfo[] getMetaInfo();
}
