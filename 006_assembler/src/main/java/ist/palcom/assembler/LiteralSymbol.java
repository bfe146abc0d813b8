/*
 * Symbol literal of the assembler; it never equals a LiteralString of the same text.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableSymbol;

public class LiteralSymbol extends LiteralValue implements ISerializableSymbol {
	public LiteralSymbol(String value) {
		super(value);
	}

	public String getValue() {
		return (String) value;
	}
}
