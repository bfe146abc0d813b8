package ist.palcom.visualization.guicomponents.utils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Hands the presses, releases, drags and clicks on a component to its MouseListenable, with the
 * point in the component's coordinates.
 */
public class PalcomMouseListener implements MouseListener, MouseMotionListener {

	private MouseListenable listenable;

	public PalcomMouseListener(MouseListenable listenable) {
		this.listenable = listenable;
	}

	public void mousePressed(MouseEvent e) {
		listenable.doMousePressed(e.getPoint());
	}

	public void mouseReleased(MouseEvent e) {
		listenable.doMouseReleased(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
		listenable.doMouseDragged(e.getPoint());
	}

	public void mouseClicked(MouseEvent e) {
		listenable.doMouseClicked(e.getPoint());
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
