package ist.palcom.eclipse.browserplugin;

import java.nio.ByteBuffer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of model objects within this workbench: the object is left with the plug-in,
 * which gives a key for it, and only the key travels; the receiving side takes the object back
 * with the key (once).
 */
public class InfoTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "ist.palcom.eclipse.browserplugin.info";

	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final InfoTransfer instance = new InfoTransfer();

	public static InfoTransfer getInstance() {
		return instance;
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		int key = PalcomBrowserPlugin.getDefault().putInfo(object);
		super.javaToNative(ByteBuffer.allocate(4).putInt(key).array(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] key = (byte[]) super.nativeToJava(transferData);
		return key == null || key.length != 4 ? null
				: PalcomBrowserPlugin.getDefault().getInfo(ByteBuffer.wrap(key).getInt());
	}
}
