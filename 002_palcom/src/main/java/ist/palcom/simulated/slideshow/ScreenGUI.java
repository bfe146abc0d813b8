/*
 * Window for the Screen device: a white scaling image panel with a preferred size of 400 by 300.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ScalingImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

public class ScreenGUI extends AbstractSimulatedDeviceGUI {
	private ScalingImagePanel imagePanel;
	
	public ScreenGUI(URN deviceURN) throws IOException {
		super(deviceURN);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(Color.WHITE);
		
		imagePanel = new ScalingImagePanel();
		imagePanel.setPreferredSize(new Dimension(400, 300));
		imagePanel.setBackground(Color.WHITE);
		getContentPane().add(imagePanel, BorderLayout.CENTER);

		pack();
	}

	protected AbstractDevice createDevice(URN deviceURN) {
		// Passes this window so Screen can call setImage back.
		return new Screen(deviceURN, this);
	}

	public void setImage(Image image) {
		imagePanel.setImage(image);
		// Revalidate and then repaint, so the panel shows the new image.
		imagePanel.revalidate();
		imagePanel.repaint();
	}
}
