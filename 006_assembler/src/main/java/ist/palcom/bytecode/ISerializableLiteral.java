package ist.palcom.bytecode;

/** Anything a method can hold in its literal list. */
public interface ISerializableLiteral {
}
