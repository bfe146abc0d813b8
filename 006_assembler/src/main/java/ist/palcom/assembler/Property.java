package ist.palcom.assembler;

/**
 * A .property directive: Side.generateProperties turns it into a field with a getter and a
 * setter.
 */
public class Property {
	private String name;
	private int line_number;

	public Property(String name, int line_number) {
		this.name = name;
		this.line_number = line_number;
	}

	public String getName() {
		return name;
	}
}
