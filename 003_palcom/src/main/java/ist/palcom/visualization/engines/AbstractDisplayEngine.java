package ist.palcom.visualization.engines;

import ist.palcom.hmap.HmapDir;

/**
 * An abstract display engine. Use it as a base class for specialized engines
 *
 * <p>Usage: Extends this class and call <code>super(String name, String type, String typeVersion, String typeFullyQualifiedName);</code> on its constructor.</p>
 * 
 */
public abstract class AbstractDisplayEngine extends HmapDir {
	
	/**
	 * All four strings go to HmapDir unchanged. SimpleTypeManager later recreates nodes from the
	 * fully qualified name.
	 */
	public AbstractDisplayEngine(String name, String typeName, String typeVersion,
                         String typeFullyQualifiedName) {
		super(name, typeName, typeVersion, typeFullyQualifiedName);
	}

}
