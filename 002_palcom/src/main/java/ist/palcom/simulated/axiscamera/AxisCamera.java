/*
 * Simulated camera device that owns one picture service and passes photos from its window to that
 * service. Initialization registers and starts the service before the base device starts, and
 * stopping shuts the service down before the base device stops. takePhoto pulls JPEG bytes from
 * the window and hands them to the service to send out.
 */
package ist.palcom.simulated.axiscamera;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class AxisCamera extends AbstractUDPDevice {
    private PictureService pictureService;
    private AxisCameraGUI gui;

    public AxisCamera(URN urn, AxisCameraGUI gui) {
        super(urn);
        this.gui = gui;
    }

    @Override
    protected void initDevice() throws IOException {
        pictureService = new PictureService(this, "picture");
        context.addService(pictureService);
        pictureService.start();
        super.initDevice();
    }

    @Override
    protected void stopDevice() throws IOException {
        pictureService.stop();
        super.stopDevice();
    }

    void takePhoto() {
        byte[] imageData = gui.takePhoto();
        pictureService.pictureTaken(imageData);
    }
}
