/*
 * Parses a '.primitive #name' line into an invokable that carries only its signature, with no
 * module prefix applied.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializablePrimitive;

public class Primitive implements ISerializablePrimitive {
	public static Primitive parse(Tokenizer tokens)
		throws Exception
	{
		tokens.matchString(".primitive");
		return new Primitive(tokens.getSymbol());
	}

	// Primitive

	String signature;

	private Primitive(String s) {
		super();

		signature = s;
	}

	public String getSignature() {
		return signature;
	}
}
