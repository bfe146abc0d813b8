/*
 * Network service exposing an incoming TakePicture command and an outgoing Picture command that
 * carries a JPEG frame parameter. The constructor registers a command thread to receive incoming
 * commands, and start schedules that thread before the base service starts. On TakePicture, the
 * thread calls the device, which fetches the photo and calls back pictureTaken. pictureTaken fills
 * the frame parameter and invokes Picture.
 */
package ist.palcom.simulated.axiscamera;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * PictureService allows to take and get a picture.
 */
public class PictureService extends AbstractService{
	
    private AxisCamera device;
    private CommandThread commandThread;

    PictureService(AxisCamera device, String urnLeaf) throws IOException {
        // createServiceProxy must be static because it is evaluated as an argument to super,
        // before any instance exists.
        super(device.getDeviceContext(), urnLeaf,
                "PictureService", createServiceProxy());

        this.device = device;

        commandThread = new CommandThread();
        getServiceProxy().addInCommandReceiver(commandThread);
    }

    @Override
    public void start() throws IOException {
        context.getScheduler().scheduleThread(commandThread);
        super.start();
    }

    @Override
    public void stop() throws IOException {
        commandThread.terminate();

        super.stop();
    }

    void pictureTaken(byte[] imageData) {
        // The lookup relies on the "Picture" ID and "frame" parameter names defined in
        // createServiceProxy; the two must stay in sync.
        Command command = (Command) getServiceProxy().findItem("Picture");
        Param param = command.getParam("frame");
        param.setData(imageData);

        command.invoke();
    }

    private class CommandThread extends PalcomPriorityThread {
        @Override
        public void run() {
            // Events whose command ID is not TakePicture are read and ignored.
            while (true) {
                CommandEvent event = (CommandEvent) waitEvent();

                // Putting the constant first avoids a NullPointerException if the command ID is
                // null.
                if ("TakePicture".equals(event.getCommand().getID())) {
                    device.takePhoto();
                }
            }
        }
    }

    /*
     * Class methods
     */

    /**
     * Returns a ServiceProxy for this service.
     * 
     * @return A ServiceProxy for this service.
     */
    static ServiceProxy createServiceProxy() {
        ServiceProxy sp = new ServiceProxy("PictureService");

        // TakePicture()
        sp.addControlItemAndInfo(new Command("TakePicture", "in"));

        // Picture(...).
        Command pictureOutCommand = new Command("Picture", "out");
        // The MIME type matches the JPEG bytes produced by the camera window.
        Param outImgParam = new Param("frame", "image/jpeg");
        pictureOutCommand.addParamAndInfo(outImgParam);
        sp.addControlItemAndInfo(pictureOutCommand);

        return sp;
    }

}
