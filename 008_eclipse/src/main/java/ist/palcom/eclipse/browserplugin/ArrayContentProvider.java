package ist.palcom.eclipse.browserplugin;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Offers the elements it was made with, whatever the viewer's input is.
 */
public class ArrayContentProvider implements IStructuredContentProvider {

	private final Object[] elements;

	public ArrayContentProvider(Object[] elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object input) {
		return elements;
	}
}
