package ist.palcom.eclipse.browserplugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * A model object through InfoTransfer and back, by the clipboard of a real Display; each transfer
 * takes the object back out of the plug-in's store. The plug-in instance that keeps the objects is
 * made without its constructor, which needs a running workspace.
 */
public class InfoTransferTest {

	/** The plug-in instance, with an empty store and no views, as the shared one. */
	static PalcomBrowserPlugin plugin() throws Exception {
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		PalcomBrowserPlugin p = (PalcomBrowserPlugin) ((sun.misc.Unsafe) unsafeField.get(null))
				.allocateInstance(PalcomBrowserPlugin.class);
		for (String f : new String[] { "infoBuffer", "cmdviews", "sdviews" }) {
			Field field = PalcomBrowserPlugin.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(p, f.equals("infoBuffer") ? new HashMap<Integer, Object>() : new ArrayList<Object>());
		}
		Field shared = PalcomBrowserPlugin.class.getDeclaredField("plugin");
		shared.setAccessible(true);
		shared.set(null, p);
		return p;
	}

	@Test
	public void objectGoesOverAndIsNotKept() throws Exception {
		PalcomBrowserPlugin p = plugin();
		Display display = Display.getDefault();
		Clipboard clipboard = new Clipboard(display);
		try {
			PRDDevice device = new PRDDevice(new URN("urn:palcom://transferred"));
			clipboard.setContents(new Object[] { device }, new Transfer[] { InfoTransfer.getInstance() });
			assertSame(device, clipboard.getContents(InfoTransfer.getInstance()));
			assertSame(device, clipboard.getContents(InfoTransfer.getInstance()));
			Field buffer = PalcomBrowserPlugin.class.getDeclaredField("infoBuffer");
			buffer.setAccessible(true);
			assertTrue(((HashMap<?, ?>) buffer.get(p)).isEmpty());
		} finally {
			clipboard.dispose();
			clearPlugin();
		}
	}

	static void clearPlugin() throws Exception {
		Field shared = PalcomBrowserPlugin.class.getDeclaredField("plugin");
		shared.setAccessible(true);
		shared.set(null, null);
	}
}
