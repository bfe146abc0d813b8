/*
 * Wraps a list of literals as an array literal; equality compares the element lists, so
 * LiteralPool.indexOfLiteral reuses an existing array with equal elements instead of adding a
 * second entry.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableArray;
import ist.palcom.bytecode.ISerializableLiteral;

import java.util.List;

public class LiteralArray extends Literal implements ISerializableArray {
    private List<ISerializableLiteral> elements;

    public LiteralArray(List<ISerializableLiteral> elements) {
        this.elements = elements;
    }

    public List<? extends ISerializableLiteral> getList()  {
        return elements;
    }

    public boolean equals(Object obj) {
        if (obj instanceof LiteralArray) {
            LiteralArray literalArray = (LiteralArray) obj;
            return this.elements.equals(literalArray.elements);
        } else {
            return false;
        }
    }
}
