package ist.palcom.simulated.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.AbstractDevice;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.Customer;
import ist.palcom.services.poetry.PoetryDisplayerDeviceGUI;
import ist.palcom.services.poetry.PoetryGeneratorDeviceGUI;
import ist.palcom.simulated.axiscamera.AxisCameraGUI;
import ist.palcom.simulated.device.widgets.ClickableArea;
import ist.palcom.simulated.slideshow.ScreenGUI;
import ist.palcom.simulated.slideshow.slides.Slides;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * The simulated device windows, opened the launcher's way, with their devices running on UDP over
 * loopback; a watcher device sees them in discovery and uses their services. Needs a display.
 */
public class SimulatedDeviceGUITest {
	private final String id = "urn:palcom://simtest" + System.nanoTime();
	private final List<AbstractSimulatedDeviceGUI> guis = new ArrayList<AbstractSimulatedDeviceGUI>();
	private final Customer watcher = new Customer();

	private static void start(AbstractDevice device) {
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
	}

	/** Opens a window as the launcher does and runs its device. */
	private AbstractSimulatedDeviceGUI open(Class<?> guiClass, String name) throws Exception {
		AbstractSimulatedDeviceGUI gui = SimulatedDeviceLauncher.create(guiClass.getName(), new URN(id + name));
		guis.add(gui);
		start(gui.getDevice());
		return gui;
	}

	/** Closes the window as a user does, which stops its device. */
	private static void close(AbstractSimulatedDeviceGUI gui) throws Exception {
		EventQueue.invokeAndWait(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
	}

	@After
	public void closeAll() throws Exception {
		watcher.stop();
		for (AbstractSimulatedDeviceGUI gui : guis) {
			close(gui);
			File dir = gui.descriptor.getDeviceDirectory();
			new File(dir, "device.properties").delete();
			dir.delete();
		}
	}

	/** Waits until the watcher has discovered the windows' devices under the windows' names. */
	private void discovered(AbstractSimulatedDeviceGUI... guis) throws InterruptedException {
		List<AbstractSimulatedDeviceGUI> left = new ArrayList<AbstractSimulatedDeviceGUI>(List.of(guis));
		while (!left.isEmpty())
			watcher.next(InfoEvent.class, e -> e.getInfo() instanceof PRDDevice && left.removeIf(gui -> gui.descriptor.urn
					.equals(e.getInfo().getDeviceURN()) && gui.getName().equals(((PRDDevice) e.getInfo()).getName())));
	}

	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void press(AbstractSimulatedDeviceGUI gui, String button) throws Exception {
		AbstractButton b = find(gui.getContentPane(), AbstractButton.class, x -> button.equals(x.getText()));
		EventQueue.invokeAndWait(b::doClick);
	}

	@Test
	public void launcherCreatesTheNamedWindowNamedFromItsProperties() throws Exception {
		AbstractSimulatedDeviceGUI screen = open(ScreenGUI.class, "screen");
		assertTrue(screen instanceof ScreenGUI);
		assertEquals("Screen", screen.getTitle());
		screen.setName("Wall screen");
		close(screen);
		assertEquals("Wall screen", open(ScreenGUI.class, "screen").getTitle());
	}

	/** The slide (1..5) whose colour the screen window shows at its top left, 0 for none. */
	private static int slideOn(ScreenGUI screen) throws Exception {
		Container pane = screen.getContentPane();
		BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> pane.paint(shot.getGraphics()));
		int shown = shot.getRGB(20, 20);
		for (int i = 1; i <= 5; i++) {
			int slide = ImageIO.read(Slides.class.getResource("slide0" + i + ".jpg")).getRGB(16, 16);
			int d = 0;
			for (int shift = 0; shift < 24; shift += 8)
				d += Math.abs((shown >> shift & 255) - (slide >> shift & 255));
			if (d < 30)
				return i;
		}
		return 0;
	}

	/** Waits up to the time for the test to pass. */
	private static void eventually(long ms, Callable<Boolean> test) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!test.call() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(test.call());
	}

	private static void shows(ScreenGUI screen, int slide, long ms) throws Exception {
		eventually(ms, () -> slideOn(screen) == slide);
	}

	/** The provider's device asks the customer's device to connect the customer to the provider. */
	private static void remoteConnect(AbstractSimulatedDeviceGUI provider, String service, AbstractSimulatedDeviceGUI customer,
			String customerService) {
		AbstractDevice device = provider.getDevice();
		PRDConnection connection = new PRDConnection(new URN(provider.descriptor.urn + "/" + service),
				new URN(customer.descriptor.urn + "/" + customerService));
		Customer.onScheduler(device, () -> device.getDeviceContext().getRemoteConnectManager().doConnect(connection, 500, 8000));
	}

	@Test
	public void laptopButtonsStepAndPlayTheSlidesOnAConnectedScreen() throws Exception {
		start(watcher);
		AbstractSimulatedDeviceGUI laptop = open(ist.palcom.simulated.slideshow.LaptopGUI.class, "laptop");
		ScreenGUI screen = (ScreenGUI) open(ScreenGUI.class, "screen");
		discovered(laptop, screen);
		remoteConnect(laptop, "slideshow/images", screen, "viewer");
		// A new viewer gets the slide on show at once.
		shows(screen, 1, 10000);
		press(laptop, "Next");
		shows(screen, 2, 5000);
		press(laptop, "Prev");
		press(laptop, "Prev");
		shows(screen, 5, 5000);
		press(laptop, "Play");
		shows(screen, 1, 4500);
		press(laptop, "Stop");
		Thread.sleep(3500);
		assertEquals(1, slideOn(screen));
	}

	@Test
	public void cameraSendsAPictureOnTheShutterAndOnTakePicture() throws Exception {
		start(watcher);
		AxisCameraGUI camera = (AxisCameraGUI) open(AxisCameraGUI.class, "camera");
		discovered(camera);
		ServiceProxy sp = watcher.connect(new URN(camera.descriptor.urn + "/picture"));
		ClickableArea shutter = find(camera.getContentPane(), ClickableArea.class, x -> true);
		assertEquals(new java.awt.Rectangle(65, 205, 50, 80), shutter.getBounds());
		EventQueue.invokeAndWait(() -> shutter.dispatchEvent(
				new MouseEvent(shutter, MouseEvent.MOUSE_CLICKED, 0, 0, 25, 40, 1, false)));
		assertPicture();
		watcher.invoke(sp, "TakePicture");
		assertPicture();
	}

	/** The next Picture the watcher gets is a JPEG of the camera's 180 x 200 view. */
	private void assertPicture() throws Exception {
		Command picture = watcher.out("Picture");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getParam("frame").getData()));
		assertEquals(180, image.getWidth());
		assertEquals(200, image.getHeight());
	}

	/** The last line shown that is not blank. */
	private static String lastLine(JTextArea area) {
		String[] lines = area.getText().trim().split("\r\n");
		return lines[lines.length - 1];
	}

	/** Waits for a new line on the displayer that passes the test. */
	private static void nextLine(JTextArea area, Predicate<String> test) throws Exception {
		int length = area.getText().length();
		eventually(4000, () -> area.getText().length() > length && test.test(lastLine(area)));
	}

	@Test
	public void poetryPlaysToTheDisplayerWhoseButtonsChangeTheLines() throws Exception {
		AbstractSimulatedDeviceGUI generator = open(PoetryGeneratorDeviceGUI.class, "generator");
		AbstractSimulatedDeviceGUI displayer = open(PoetryDisplayerDeviceGUI.class, "displayer");
		JTextArea area = find(displayer.getContentPane(), JTextArea.class, x -> true);
		remoteConnect(generator, "poetry", displayer, "display");
		press(generator, "Play");
		// Lines sent before the connection is up reach no one.
		eventually(10000, () -> !area.getText().isEmpty());
		press(displayer, "Volume up");
		nextLine(area, line -> line.equals(line.toUpperCase()));
		press(displayer, "Volume down");
		press(displayer, "Volume down");
		nextLine(area, line -> line.equals(line.toLowerCase()));
		press(displayer, "Mute");
		nextLine(area, "..."::equals);
		press(generator, "Stop");
		Thread.sleep(1000);
		int length = area.getText().length();
		Thread.sleep(1500);
		assertEquals(length, area.getText().length());
	}
}
