/*
 * String literal of the assembler; two literals with equal text are equal, by LiteralValue.equals.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableString;

public class LiteralString extends LiteralValue implements ISerializableString {
	public LiteralString(String value) {
		super(value);
	}

	public String getValue() {
		return (String) value;
	}
}
