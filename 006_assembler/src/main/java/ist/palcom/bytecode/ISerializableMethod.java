/*
 * A method, written as signature, locals, stack bound, meta-info, literals and bytecodes, in that
 * order.
 */
package ist.palcom.bytecode;

public interface ISerializableMethod extends ISerializableInvokable {
	int getNumberOfLocals();
	int getMaximumExpressionStackSize();
	ISerializableLiteral[] getLiterals();
	byte[] getBytecodes();
	ISerializableMetaInfo[] getMetaInfo();
}
