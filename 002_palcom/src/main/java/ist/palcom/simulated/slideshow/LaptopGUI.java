/*
 * Window showing a laptop picture with the device's slide-show panel laid over the screen area.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JComponent;

public class LaptopGUI extends AbstractSimulatedDeviceGUI {
	private final URL IMAGE_URL = getClass().getResource("powerbook.jpg");
	
	public LaptopGUI(URN urn) {
		super(urn);
		setResizable(false);

		getContentPane().setLayout(new BorderLayout());

		ImagePanel imagePanel = new ImagePanel(IMAGE_URL);
		getContentPane().add(imagePanel, BorderLayout.CENTER);
		// A null layout, so setBounds places the slide-show panel absolutely.
		imagePanel.setLayout(null);

		// Place the slide show GUI on the laptop's screen area in the image
		JComponent slideShowGUI = ((Laptop)getDevice()).getSlideShowService().getGUI();
		// The cast relies on createDevice returning a Laptop.
		imagePanel.add(slideShowGUI);
		// Pixel rectangle inside the picture: x 54, y 28, 280 wide, 207 high.
		slideShowGUI.setBounds(54, 28, 280, 207);
		
		pack();
	}

	protected AbstractDevice createDevice(URN deviceURN) {
		return new Laptop(deviceURN);
	}
}
