package ist.palcom.bytecode;

import java.util.List;

/** The list alternates key and value. */
public interface ISerializableHashMap extends ISerializableLiteral {
	List<? extends ISerializableLiteral> getList();
}
