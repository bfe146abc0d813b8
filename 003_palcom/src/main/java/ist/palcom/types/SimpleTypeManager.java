/*
 * Converts hmap nodes to and from XML elements. On write, each directory becomes an element named
 * after its type, carrying name, typeVersion and typeFQN attributes, with its children nested
 * inside; leaves add a value attribute. On read, the attributes of the current element are used to
 * load the class named by typeFQN, build it with its no-argument constructor, set its name and,
 * for leaves, copy the value string. Reflection failures give null instead of a node, and
 * serializer IOExceptions are rethrown unchecked.
 */
package ist.palcom.types;

import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.hmap.HmapNode;

import java.io.IOException;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A simple type manager that will simply copy the values of the nodes
 * 
 */
public class SimpleTypeManager extends AbstractTypeManager {

	private static final String NAMEID = "name";
	private static final String VALUEID = "value";
	private static final String TYPEFULLYQUALIFIEDNAMEID ="typeFQN";
	private static final String TYPEVERSIONID ="typeVersion";

	/**
	 * Constructor
	 * 
	 * @param name name of the TypeManager instance
	 */
	public SimpleTypeManager(String name) {
		super(name, "SimpleTypeManager", "1.0",
				"ist.palcom.types.SimpleTypeManager");
	}

	/* (non-Javadoc)
	 * @see ist.palcom.types.AbstractTypeManager#deSerializeNode(org.xmlpull.v1.XmlPullParser)
	 */
	
	protected HmapNode deSerializeNode(XmlPullParser parser) {
		String typeName = parser.getName();
		String typeVersion = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE,TYPEVERSIONID);
		String typeFQN = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE,TYPEFULLYQUALIFIEDNAMEID);
		String name = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE,NAMEID);

		// A null result means the class could not be loaded or built, or is not a HmapNode; it is
		// passed straight back to the caller.
		HmapNode node = createNode(name, typeName, typeVersion, typeFQN);
		// The value comes back as the raw attribute string, so a leaf written with a null value
		// reads back as "" rather than null.
		if (node != null && node.isLeaf()) {
			((HmapLeaf) node).setValue(parser.getAttributeValue(XmlPullParser.NO_NAMESPACE,VALUEID));
		}
		return node;
	}

	/* (non-Javadoc)
	 * @see ist.palcom.types.AbstractTypeManager#serializeDirRecursively(ist.palcom.hmap.HmapDir, org.xmlpull.v1.XmlSerializer)
	 */
	protected void serializeDirRecursively(HmapDir dir, XmlSerializer serializer) {
		try {
			// Attributes must follow startTag and come before any child element, so serializeNode
			// has to run here, before the children loop.
			serializer.startTag(XmlPullParser.NO_NAMESPACE, dir.getType());
			serializeNode(dir, serializer);
			Iterator iter = dir.iterator();
			while (iter.hasNext()) {
				HmapNode node = (HmapNode) iter.next();
				// Children that are neither dirs nor leaves are skipped and do not appear in the
				// output.
				if (node.isDir()) {
					serializeDirRecursively(node.asDir(), serializer);
				} else if (node.isLeaf()) {
					serializeLeaf(node.asLeaf(), serializer);
				}
			}
			serializer.endTag(XmlPullParser.NO_NAMESPACE, dir.getType());
		} catch (IOException e) {
			// IOException is wrapped so these overrides keep a signature without checked
			// exceptions.
			throw new RuntimeException(e);
		}

	}

	/* (non-Javadoc)
	 * @see ist.palcom.types.AbstractTypeManager#serializeLeaf(ist.palcom.hmap.HmapLeaf, org.xmlpull.v1.XmlSerializer)
	 */
	protected void serializeLeaf(HmapLeaf leaf, XmlSerializer serializer) {
		try {
			serializer.startTag(XmlPullParser.NO_NAMESPACE, leaf.getType());
			serializeNode(leaf, serializer);
			if(leaf.getValue() != null){
				serializer.attribute(XmlPullParser.NO_NAMESPACE, VALUEID,
					leaf.getValue().toString());
			}else{
				// An attribute is always written so the reader finds one; null becomes "".
				serializer.attribute(XmlPullParser.NO_NAMESPACE, VALUEID, "");
			}
			serializer.endTag(XmlPullParser.NO_NAMESPACE, leaf.getType());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/* (non-Javadoc)
	 * @see ist.palcom.types.AbstractTypeManager#serializeNode(ist.palcom.hmap.HmapNode, org.xmlpull.v1.XmlSerializer)
	 */
	protected void serializeNode(HmapNode node, XmlSerializer serializer) {
		try {
			// Without a name the attribute is left out, and the reader then passes null to
			// setName.
			if (node.hasName()) {
				serializer.attribute(XmlPullParser.NO_NAMESPACE, NAMEID, node.getName());
			}
			serializer.attribute(XmlPullParser.NO_NAMESPACE, TYPEVERSIONID, node.getKey().getTypeVersion());
			serializer.attribute(XmlPullParser.NO_NAMESPACE, TYPEFULLYQUALIFIEDNAMEID, node.getKey().getTypeFullyQualifiedName());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}
	
	private HmapNode createNode(String name, String typeName, String typeVersion, String typeFQN){
		Class classDefinition;
		Object object = null;
		try {
			// The false flag loads the class without running its static initializers; they run at
			// newInstance.
			classDefinition = Class.forName(typeFQN, false, SimpleTypeManager.class.getClassLoader());
			// Checked before instantiating, so constructors of unrelated classes are never
			// invoked.
			if(!HmapNode.class.isAssignableFrom(classDefinition)){
				return null;
			}
			// Requires an accessible no-argument constructor; otherwise one of the catches below
			// returns null.
			object =  classDefinition.newInstance();
			if(object instanceof HmapNode){
				((HmapNode)object).setName(name);
			}else{
				return null;
			}
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
		return (HmapNode)object;
	}

}
