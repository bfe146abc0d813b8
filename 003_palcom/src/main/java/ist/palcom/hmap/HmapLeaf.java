package ist.palcom.hmap;

/**
 * A node holding one value.
 */
public class HmapLeaf extends HmapNode {

	private Object value;

	public HmapLeaf() {
		this(null, null);
	}

	public HmapLeaf(String name, Object value) {
		super(name, "HmapLeaf", "1.0", "ist.palcom.hmap.HmapLeaf");
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value and fires "setValue" with this leaf as parameters.
	 */
	public void setValue(Object value) {
		setValue(value, getPath());
	}

	void setValue(Object value, HmapPath fromPath) {
		this.value = value;
		fire("setValue", this, fromPath);
	}

	void print(StringBuilder s, String indent) {
		s.append(indent).append(getName()).append(" = ").append(value).append('\n');
	}
}
