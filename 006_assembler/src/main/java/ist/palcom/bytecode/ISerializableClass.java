/*
 * A class, written as its name, superclass name, instance side and class side.
 */
package ist.palcom.bytecode;

public interface ISerializableClass {
	String getName();
	String getNameOfSuperclass();
	ISerializableSide getInstanceSide();
	ISerializableSide getClassSide();
}
