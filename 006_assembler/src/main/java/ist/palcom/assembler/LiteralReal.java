/*
 * Real literal of the assembler; getValue unboxes the stored double for serialization.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableReal;

public class LiteralReal extends LiteralValue implements ISerializableReal {
	public LiteralReal(double value) {
		super(value);
	}

	public double getValue() {
		return (Double) value;
	}
}
