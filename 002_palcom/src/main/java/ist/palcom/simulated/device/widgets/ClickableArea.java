package ist.palcom.simulated.device.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * An invisible area over a picture (a button drawn in it) that fires an ActionEvent to its
 * listeners when it is clicked.
 */
public class ClickableArea extends JComponent {

	public ClickableArea() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ActionEvent event = new ActionEvent(ClickableArea.this, ActionEvent.ACTION_PERFORMED, null);
				for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
					listener.actionPerformed(event);
				}
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}
}
