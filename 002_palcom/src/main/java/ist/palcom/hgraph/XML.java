package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

import java.util.Iterator;

/**
 * XML forms of a node. The simple form is the node element with its children as empty elements:
 * <HgraphNode name="a" path="#r#a#"><HgraphNode name="b" path="#r#a#b#"/></HgraphNode>
 * The full form adds the node's values (<Value name="x">text</Value>) and the signatures of its
 * handlers (<Signature>int cmd_setname(string)</Signature>) before the children. The recursive
 * forms write every child the same way as its parent.
 */
public class XML {

	public static String toXML(IHgraphNode node){
		return write(node, false, false);
	}

	public static String toXMLFull(IHgraphNode node){
		return write(node, true, false);
	}

	public static String toXMLRecursively(IHgraphNode node){
		return write(node, false, true);
	}

	public static String toXMLFullRecursively(IHgraphNode node){
		return write(node, true, true);
	}

	private static String write(IHgraphNode node, boolean full, boolean recursive){
		StringBuilder build = StringBuilder.instantiate();
		build.append(head(node) + ">");
		if (full){
			Iterator values = node.getValueFunc().valueIterator();
			while (values.hasNext()){
				Value v = (Value)values.next();
				build.append("<Value name=\"" + escape(v.getName()) + "\">" + escape(String.valueOf(v.getValue())) + "</Value>");
			}
			HandlerSignature[] signatures = node.getFuncFunc().getSignatures();
			for (int i = 0; signatures != null && i < signatures.length; i++){
				build.append("<Signature>" + escape(signatures[i].toString()) + "</Signature>");
			}
		}
		Iterator children = node.getChildIterator();
		while (children.hasNext()){
			IHgraphNode child = (IHgraphNode)children.next();
			if (recursive){
				build.append(write(child, full, true));
			} else {
				build.append(head(child) + "/>");
			}
		}
		build.append("</HgraphNode>");
		return build.toString();
	}

	private static String head(IHgraphNode node){
		return "<HgraphNode name=\"" + escape(node.getNodeName()) + "\" path=\"" + escape(node.getPath().toString()) + "\"";
	}

	private static String escape(String text){
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
