/*
 * Simulated display device that hosts an image viewer customer and passes each received image on
 * to its ScreenGUI.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.descriptor.URNLeaf;

import java.awt.Image;
import java.io.IOException;

public class Screen extends AbstractUDPDevice {
	private ImageViewerCustomer viewerCustomer;
	private ScreenGUI gui;

	public Screen(URN deviceURN, ScreenGUI gui) {
		super(deviceURN);
		this.gui = gui;
	}

	protected void initDevice() throws IOException {
		// viewerCustomer exists only after initDevice, which stopDevice relies on.
		viewerCustomer = new ImageViewerCustomer(this, new URNLeaf("viewer"));
		context.addService(viewerCustomer);
		viewerCustomer.start();

		super.initDevice();
	}

	protected void stopDevice() throws IOException {
		viewerCustomer.stop();

		super.stopDevice();
	}

	/**
	 * Called from the viewer's receiver thread.
	 */
	public void showImage(Image image) {
		gui.setImage(image);
	}
}
