/*
 * Integer literal of the assembler; getValue unboxes the stored value for serialization.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableInteger;

public class LiteralInteger extends LiteralValue implements ISerializableInteger {
	public LiteralInteger(int value) {
		super(value);
	}

	public int getValue() {
		return (Integer) value;
	}
}
