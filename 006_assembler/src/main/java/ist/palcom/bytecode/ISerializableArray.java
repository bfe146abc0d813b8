/*
 * An array literal that Serializer writes as tag 5 and a counted literal list.
 */
package ist.palcom.bytecode;

import java.util.List;

public interface ISerializableArray extends ISerializableLiteral {
	List<? extends ISerializableLiteral> getList();
}
