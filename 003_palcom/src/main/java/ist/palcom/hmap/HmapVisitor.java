package ist.palcom.hmap;

import java.util.Iterator;

/**
 * Walks a subtree: preVisit on every node, and for a dir preVisitDir before its children and
 * postVisitDir after them.
 */
public class HmapVisitor {

	public void traverse(HmapNode node) {
		if (node == null) {
			return;
		}
		preVisit(node);
		if (node.isDir()) {
			preVisitDir(node.asDir());
			for (Iterator<HmapNode> i = node.asDir().iterator(); i.hasNext();) {
				traverse(i.next());
			}
			postVisitDir(node.asDir());
		}
	}

	public void preVisit(HmapNode node) {
	}

	public void preVisitDir(HmapDir dir) {
	}

	public void postVisitDir(HmapDir dir) {
	}
}
