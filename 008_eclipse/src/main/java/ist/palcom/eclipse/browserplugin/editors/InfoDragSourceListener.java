package ist.palcom.eclipse.browserplugin.editors;

import ist.palcom.eclipse.browserplugin.InfoTransfer;
import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.Service;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the first selected element of a tree: as the object itself (InfoTransfer) or as its XML
 * text (TextTransfer). A device or service of the network is dragged as its info.
 */
public class InfoDragSourceListener extends DragSourceAdapter {

	private final TreeViewer viewer;

	public InfoDragSourceListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	private Object dragged() {
		Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (o instanceof Service)
			return ((Service) o).getInfo();
		if (o instanceof Device)
			return ((Device) o).getInfo();
		return o instanceof AbstractXMLRepresentable ? o : null;
	}

	public void dragStart(DragSourceEvent event) {
		event.doit = dragged() != null;
	}

	public void dragSetData(DragSourceEvent event) {
		Object o = dragged();
		if (InfoTransfer.getInstance().isSupportedType(event.dataType))
			event.data = o;
		else if (TextTransfer.getInstance().isSupportedType(event.dataType))
			event.data = new String(((AbstractXMLRepresentable) o).getXMLData());
	}
}
