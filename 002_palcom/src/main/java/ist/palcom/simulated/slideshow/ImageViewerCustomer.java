/*
 * Receives JPEG bytes from connected providers and shows them on the owning Screen.
 * connectionCreated attaches the one receiver thread to each new connection. That thread,
 * scheduled in start, decodes each message and passes the image to Screen.showImage.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.connections.Connection;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageViewerCustomer extends AbstractService {
	private Screen screen;
	private boolean isMute;
	private int volume;
	private MessageReceiverThread receiverThread;

	public ImageViewerCustomer(Screen screen, URNLeaf urnLeaf) throws IOException {
		super(screen.getDeviceContext(), urnLeaf, "Image viewer", "customer", "image/jpeg");
		this.screen = screen;
		
		receiverThread = new MessageReceiverThread();
	}

	public void start() throws IOException {
		super.start();
		context.getScheduler().scheduleThread(receiverThread);
	}

	public void stop() throws IOException {
		receiverThread.terminate();
		super.stop();
	}

	protected void connectionCreated(Connection connection) {
		// All connections feed this single thread, so messages are handled one at a time.
		connection.addMessageReceiver(receiverThread);
	}

	private class MessageReceiverThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				try {
					// The cast relies on only MessageEvents reaching this thread.
					MessageEvent e = (MessageEvent) waitEvent();
					Message message = e.getMessage();

					byte[] imageData = message.getData();
					ByteArrayInputStream inStream = new ByteArrayInputStream(imageData);
					// ImageIO.read returns null when no reader recognises the data, and that null
					// is passed on to the screen.
					BufferedImage image = ImageIO.read(inStream);

					screen.showImage(image);
				} catch (IOException e) {
					// A bad image is printed and the thread keeps waiting.
					e.printStackTrace();
				}
			}
		}
	}
}
