/*
 * Serves JPEG slides to connected customers and drives the local slide display, advancing on a
 * timer while playing. Commands from doCommand set the play flag or step the index inside
 * ImageMonitor. After every step, showSlide rebuilds the image list, decodes the current image for
 * the parent SlideShowService and sends the raw file bytes to every connection. ImageServiceThread
 * blocks until playing, waits for one periodic event, then moves forward if play is still on. The
 * last bytes sent are kept so connectionCreated can give a new customer the current slide.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.connections.Connection;
import ist.palcom.device.DeviceContext;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.AbstractService;
import ist.palcom.simulated.slideshow.slides.Slides;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImageProvider extends AbstractService {
	/**
	 * These command ids are shared with SlideShowService, which declares them as in commands.
	 * doCommand ignores any other string.
	 */
	static final String COMMAND_PLAY = "play";
	static final String COMMAND_STOP = "stop";
	static final String COMMAND_PREV = "prev";
	static final String COMMAND_NEXT = "next";

	private SlideShowService parent;
	
	private ImageMonitor monitor;
	private ImageServiceThread imageThread;
	/**
	 * This is the interval passed to enablePeriodicEvents between automatic advances. The
	 * constructor sets it once to 3000.
	 */
	private final int delay;

	public ImageProvider(DeviceContext context, URN urn, String name, SlideShowService parent) throws IOException {
		super(context, urn, name, "provider", "image/jpeg");
		this.parent = parent;
		
		delay = 3 * 1000;
		monitor = new ImageMonitor(context.getScheduler());
		// The thread is only created here. start schedules it.
		imageThread = new ImageServiceThread();
	}

	/**
	 * Send last sent image to new connection.
	 */
	protected void connectionCreated(Connection connection) {
		// This is null until a slide has loaded, and then nothing is sent.
		byte[] data = monitor.getImageData();
		if (data != null) {
			Message message = new Message(data);
			connection.sendMessage(message);
		}
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(imageThread);
		super.start();

		// Shows the slide at index 0, which also fills imageData for connections made later.
		monitor.show();
	}

	public void stop() throws IOException {
		imageThread.terminate();

		super.stop();
	}

	/**
	 * Called from CommandThread of parent too.
	 */
	void doCommand(String command) throws IOException {
		// Every change goes through the monitor, so calls from the command thread and from the GUI
		// run one at a time.
		if (command.equals(COMMAND_PLAY)) {
			monitor.setPlaying(true);
		} else if (command.equals(COMMAND_STOP)) {
			monitor.setPlaying(false);
		} else if (command.equals(COMMAND_PREV)) {
			monitor.goToPrevImage();
		} else if (command.equals(COMMAND_NEXT)) {
			monitor.goToNextImage();
		}
	}

	private class ImageServiceThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				try {
					// Blocks here while stopped, so no periodic events are enabled when paused.
					monitor.waitUntilPlaying();

					// One periodic event is awaited per cycle, and periodic events are turned off
					// again before the next wait for play.
					enablePeriodicEvents(delay);
					waitEvent();
					disablePeriodicEvents();

					// Checked again because stop may have arrived during the wait, and then the
					// slide stays put.
					if (monitor.isPlaying()) {
						monitor.goToNextImage();
					}
				} catch (IOException e) {
					// A failed slide load is printed and the loop carries on with the next cycle.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the slide list, the current index, the last sent bytes and the play flag. Each
	 * non-private method enters the monitor, and showSlide relies on its caller holding it.
	 */
	private class ImageMonitor extends Monitor {
		private Condition stateChange = new Condition();

		private File imageDirectory;
		private URL[] imageURLs;
		/**
		 * Survives list reloads. If the list shrinks below it, showSlide shows the no-images text
		 * until next or prev wraps it back.
		 */
		private int imageIndex = 0;
		private byte[] imageData;
		private boolean isPlaying;

		public ImageMonitor(PalcomScheduler scheduler) {
			super(scheduler);

			// A relative path, resolved against the process working directory.
			imageDirectory = new File("slides");
			imageURLs = null;
			imageData = null;
		}

		void setPlaying(boolean playing) {
			enterMonitor();
			try {
				isPlaying = playing;
				// Wakes every waitUntilPlaying caller.
				stateChange.causeAll();
			} finally {
				exitMonitor();
			}
		}

		boolean isPlaying() {
			enterMonitor();
			try {
				return isPlaying;
			} finally {
				exitMonitor();
			}
		}

		void waitUntilPlaying() {
			enterMonitor();
			try {
				// A loop, because waiters are also woken by setPlaying(false).
				while (!isPlaying) {
					stateChange.await();
				}
			} finally {
				exitMonitor();
			}
		}

		void show() throws IOException {
			enterMonitor();
			try {
				showSlide();
			} finally {
				exitMonitor();
			}
		}

		void goToPrevImage() throws IOException {
			enterMonitor();
			try {
				// With 5 slides at index 0, the index becomes -1 and wraps to 4. On a null or
				// empty list the index is unchanged, but showSlide still reloads.
				if (imageURLs != null && imageURLs.length > 0) {
					imageIndex--;
					if (imageIndex < 0) {
						imageIndex = imageURLs.length - 1;
					}
				}

				showSlide();
			} finally {
				exitMonitor();
			}
		}

		void goToNextImage() throws IOException {
			enterMonitor();
			try {
				if (imageURLs != null && imageURLs.length > 0) {
					imageIndex++;
					// With 5 slides at index 4, the index becomes 5 and wraps to 0.
					if (imageIndex > imageURLs.length - 1) {
						imageIndex = 0;
					}
				}
				showSlide();
			} finally {
				exitMonitor();
			}
		}

		private void showSlide() throws IOException {
			// The list is rebuilt on every call, so files added or removed show up at the next
			// step.
			if (imageDirectory == null || !imageDirectory.exists() || !imageDirectory.isDirectory()) {
				// No slides directory: fall back to the bundled slides
				imageURLs = new URL[5];
				for (int i = 0; i < imageURLs.length; i++) {
					int slideNbr = i + 1;
					// Produces slide01.jpg through slide05.jpg, padding numbers below 10 with a
					// zero.
					String fileName = "slide" + (slideNbr < 10 ? "0" : "") + slideNbr + ".jpg";

					imageURLs[i] = Slides.class.getResource(fileName);
				}

			} else {
				File[] imageFiles = imageDirectory.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Matches .jpg or .jpeg ignoring case.
						return name.toLowerCase().endsWith(".jpeg") | name.toLowerCase().endsWith(".jpg");
					}
				});
				// Sorted by path name, so the index order follows file names.
				Arrays.sort(imageFiles);

				imageURLs = new URL[imageFiles.length];
				for (int i = 0; i < imageURLs.length; i++) {
					imageURLs[i] = imageFiles[i].toURL();
				}
			}

			if (imageURLs != null && imageURLs.length > 0 && 0 <= imageIndex && imageIndex < imageURLs.length) {
				URL imageURL = imageURLs[imageIndex];
				Image image = ImageIO.read(imageURL);
				// For index 2 of 5 slides with file b.jpg this gives "3 (5) - b.jpg".
				String description = (imageIndex + 1) + " (" + imageURLs.length + ") - "
						+ new File(imageURL.getPath()).getName();

				parent.showSlide(image, description);

				// The original file bytes are sent, not a re-encoding of the decoded image.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				InputStream inStream = imageURL.openStream();
				try {
					byte[] buffer = new byte[1024];
					int length = inStream.read(buffer);
					while (length > 0) {
						outStream.write(buffer, 0, length);
						length = inStream.read(buffer);
					}
				} finally {
					inStream.close();
				}

				// Kept for connectionCreated.
				imageData = outStream.toByteArray();

				Message message = new Message(imageData);
				sendToAll(message);
			} else {
				// imageData is left as it was, so new connections still receive the previous
				// slide.
				parent.showSlide(null, "No images in slides directory.");
			}
		}

		byte[] getImageData() {
			enterMonitor();
			try {
				if (imageData == null) {
					return null;
				}

				// A copy, so callers cannot change the stored bytes.
				byte[] result = new byte[imageData.length];
				System.arraycopy(imageData, 0, result, 0, imageData.length);

				return result;

			} finally {
				exitMonitor();
			}
		}
	}
}
