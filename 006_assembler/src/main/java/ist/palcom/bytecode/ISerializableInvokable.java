package ist.palcom.bytecode;

/** A method or primitive; a literal too, since block methods sit in literal lists. */
public interface ISerializableInvokable extends ISerializableLiteral {
	String getSignature();
}
