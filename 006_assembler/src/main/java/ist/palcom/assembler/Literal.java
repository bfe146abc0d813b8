/*
 * Common base type for the literals a LiteralPool stores and indexes.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableLiteral;

public class Literal implements ISerializableLiteral {
}
