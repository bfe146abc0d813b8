package ist.palcom.hmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys from the root of a tree down to a node, written "#root#mirrorer#". Paths are equal
 * when their key names are.
 */
public class HmapPath {

	private List<HmapKey> keys = new ArrayList<HmapKey>();

	private HmapPath() {
	}

	/**
	 * The path of child under parent; a null parent gives a path of the child alone.
	 */
	public HmapPath(HmapPath parent, HmapKey child) {
		if (parent != null) {
			keys.addAll(parent.keys);
		}
		keys.add(child);
	}

	/**
	 * Reads "#a#b#"; the '#' at either end may be left out.
	 */
	public static HmapPath fromString(String path) {
		HmapPath result = new HmapPath();
		for (String name : path.split("#")) {
			if (name.length() > 0) {
				result.keys.add(new HmapKey(name));
			}
		}
		return result;
	}

	/**
	 * The keys of first followed by those of second.
	 */
	public static HmapPath mergePaths(HmapPath first, HmapPath second) {
		HmapPath result = first.subPath(0, first.getLength());
		result.keys.addAll(second.keys);
		return result;
	}

	/**
	 * The keys from index from up to, not including, index to.
	 */
	public HmapPath subPath(int from, int to) {
		HmapPath result = new HmapPath();
		result.keys.addAll(keys.subList(from, to));
		return result;
	}

	public int getLength() {
		return keys.size();
	}

	HmapKey getKey(int i) {
		return keys.get(i);
	}

	public boolean equals(Object o) {
		return o instanceof HmapPath && keys.equals(((HmapPath) o).keys);
	}

	public int hashCode() {
		return keys.hashCode();
	}

	public String toString() {
		StringBuilder s = new StringBuilder("#");
		for (HmapKey key : keys) {
			s.append(key.getName()).append('#');
		}
		return s.toString();
	}
}
