package ist.palcom.simulated.device;

import static ist.palcom.device.DeviceThreads.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.AbstractDevice;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDAssemblyList;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
	private CommandLineAssembler assembler;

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
		if (assembler != null)
			assembler.stop();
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

	/** The colour the screen window shows at the point. */
	private static int pixel(ScreenGUI screen, int x, int y) throws Exception {
		Container pane = screen.getContentPane();
		BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> pane.paint(shot.getGraphics()));
		return shot.getRGB(x, y);
	}

	private static int distance(int rgb, int other) {
		int d = 0;
		for (int shift = 0; shift < 24; shift += 8)
			d += Math.abs((rgb >> shift & 255) - (other >> shift & 255));
		return d;
	}

	/** The slide (1..5) whose colour the screen window shows at its top left, 0 for none. */
	private static int slideOn(ScreenGUI screen) throws Exception {
		int shown = pixel(screen, 20, 20);
		for (int i = 1; i <= 5; i++)
			if (distance(shown, ImageIO.read(Slides.class.getResource("slide0" + i + ".jpg")).getRGB(16, 16)) < 30)
				return i;
		return 0;
	}

	/** Waits up to the time for the test to pass. */
	private static void eventually(long ms, Callable<Boolean> test) throws Exception {
		long end = System.currentTimeMillis() + ms;
		boolean passed;
		while (!(passed = test.call()) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(passed);
	}

	private static void shows(ScreenGUI screen, int slide, long ms) throws Exception {
		eventually(ms, () -> slideOn(screen) == slide);
	}

	/**
	 * Runs the example assembly on a device of its own; its devices are the windows of the same
	 * names (the test's URN prefix replaces "urn:palcom://").
	 */
	private void assemble(String example) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("002_palcom/examples", example)), StandardCharsets.ISO_8859_1);
		PRDAssembly assembly = ((PRDAssemblyList) AssemblyParser.parseAssemblyXML(
				xml.replace("urn=\"urn:palcom://", "urn=\"" + id))).getPRDAssembly(0);
		start(assembler = new CommandLineAssembler(null, new URN(id + "assembler")));
		eventually(10000, () -> ((AssemblyDeviceContext) assembler.getDeviceContext()).getAssemblyManager() != null);
		Customer.onScheduler(assembler, () -> assembler.loadAssembly(assembly));
	}

	@Test
	public void laptopButtonsStepAndPlayTheSlidesOnAConnectedScreen() throws Exception {
		start(watcher);
		AbstractSimulatedDeviceGUI laptop = open(ist.palcom.simulated.slideshow.LaptopGUI.class, "laptop");
		ScreenGUI screen = (ScreenGUI) open(ScreenGUI.class, "screen");
		discovered(laptop, screen);
		assemble("laptop-screen.ass");
		// A new viewer gets the slide on show at once.
		shows(screen, 1, 15000);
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
	public void playGoesOnPastASlideThatCannotBeRead() throws Exception {
		File slides = new File("slides"), good = new File(slides, "a.jpg"), bad = new File(slides, "b.jpg");
		slides.mkdir();
		try {
			Files.copy(Slides.class.getResourceAsStream("slide01.jpg"), good.toPath());
			Files.write(bad.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd8 });
			start(watcher);
			AbstractSimulatedDeviceGUI laptop = open(ist.palcom.simulated.slideshow.LaptopGUI.class, "laptop");
			watcher.connect(new URN(laptop.descriptor.urn + "/slideshow/ui"));
			press(laptop, "Play");
			// b.jpg fails after 3 s, and 3 s later the show is back at a.jpg.
			assertEquals("1 (2) - a.jpg", Customer.text(watcher.out("descriptioncommand"), "descriptionparam"));
		} finally {
			good.delete();
			bad.delete();
			slides.delete();
		}
	}

	@Test
	public void cameraShutterSendsAPictureThatTheScreenShows() throws Exception {
		start(watcher);
		AxisCameraGUI camera = (AxisCameraGUI) open(AxisCameraGUI.class, "axiscamera");
		ScreenGUI screen = (ScreenGUI) open(ScreenGUI.class, "screen");
		discovered(camera, screen);
		assemble("camera-screen.ass");
		ServiceProxy sp = watcher.connect(new URN(camera.descriptor.urn + "/picture"));
		ClickableArea shutter = find(camera.getContentPane(), ClickableArea.class, x -> true);
		assertEquals(new java.awt.Rectangle(65, 205, 50, 80), shutter.getBounds());
		// Pictures taken before the assembly has connected the screen reach only the watcher; the
		// middle of the screen shows the middle of the picture.
		eventually(15000, () -> {
			EventQueue.invokeAndWait(() -> shutter.dispatchEvent(
					new MouseEvent(shutter, MouseEvent.MOUSE_CLICKED, 0, 0, 25, 40, 1, false)));
			BufferedImage picture = assertPicture();
			Thread.sleep(300);
			return distance(pixel(screen, 200, 150), picture.getRGB(90, 100)) < 30;
		});
		watcher.invoke(sp, "TakePicture");
		assertPicture();
	}

	/** The next Picture the watcher gets is a JPEG of the camera's 180 x 200 view. */
	private BufferedImage assertPicture() throws Exception {
		Command picture = watcher.out("Picture");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getParam("frame").getData()));
		assertEquals(180, image.getWidth());
		assertEquals(200, image.getHeight());
		return image;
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
		AbstractSimulatedDeviceGUI generator = open(PoetryGeneratorDeviceGUI.class, "poetrygenerator");
		AbstractSimulatedDeviceGUI displayer = open(PoetryDisplayerDeviceGUI.class, "poetrydisplayer");
		JTextArea area = find(displayer.getContentPane(), JTextArea.class, x -> true);
		assemble("poetry.ass");
		press(generator, "Play");
		// Lines sent before the connection is up reach no one.
		eventually(15000, () -> !area.getText().isEmpty());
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
