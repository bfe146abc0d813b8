package ist.palcom.hmap;

/**
 * The key of a node: its name, by which it is found in its parent and in paths, and its type
 * (type name, version and fully qualified class name). Keys are equal when their names are.
 */
public class HmapKey {

	private String name;
	private String typeName;
	private String typeVersion;
	private String typeFQN;

	public HmapKey(String name) {
		this(name, null, null, null);
	}

	public HmapKey(String name, String typeName, String typeVersion, String typeFQN) {
		this.name = name;
		this.typeName = typeName;
		this.typeVersion = typeVersion;
		this.typeFQN = typeFQN;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeVersion() {
		return typeVersion;
	}

	public String getTypeFullyQualifiedName() {
		return typeFQN;
	}

	public boolean equals(Object o) {
		return o instanceof HmapKey && String.valueOf(name).equals(String.valueOf(((HmapKey) o).name));
	}

	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	public String toString() {
		return name;
	}
}
