/*
 * A whole component: meta-info pairs, then its classes, written after the magic number.
 */
package ist.palcom.bytecode;

public interface ISerializableComponent {
	ISerializableMetaInfo[] getMetaInfo();
	ISerializableClass[] getClasses();
}
