/*
 * Wraps a list of literals as a hash-map literal, keeping the list exactly as given; equality
 * compares the lists, so LiteralPool reuses an entry only when its list is equal in the same
 * order.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableHashMap;
import ist.palcom.bytecode.ISerializableLiteral;

import java.util.List;

public class LiteralHashMap extends Literal implements ISerializableHashMap {
    private List<ISerializableLiteral> elements;

    public LiteralHashMap(List<ISerializableLiteral> elements) {
        this.elements = elements;
    }

    public List<ISerializableLiteral> getList()  {
        return elements;
    }

    public boolean equals(Object obj) {
        if (obj instanceof LiteralHashMap) {
            LiteralHashMap literalHashMap = (LiteralHashMap) obj;
            return this.elements.equals(literalHashMap.elements);
        } else {
            return false;
        }
    }
}
