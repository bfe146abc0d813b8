package ist.palcom.assembler;

/**
 * A literal holding one plain value. Literals of the same kind with equal values are equal, so
 * LiteralPool keeps one entry for them; kinds never equal each other (1 is not &1.0).
 */
public abstract class LiteralValue extends Literal {
	protected final Object value;

	protected LiteralValue(Object value) {
		this.value = value;
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && value.equals(((LiteralValue) obj).value);
	}

	public int hashCode() {
		return value.hashCode();
	}
}
