package ist.palcom.base;

/**
 * String builder created through instantiate(); append takes strings, numbers and objects alike.
 */
public class StringBuilder {
	private final java.lang.StringBuilder builder = new java.lang.StringBuilder();

	public static StringBuilder instantiate() {
		return new StringBuilder();
	}

	public StringBuilder append(Object o) {
		builder.append(o);
		return this;
	}

	public String toString() {
		return builder.toString();
	}
}
