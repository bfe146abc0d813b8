package ist.palcom.eclipse.browserplugin.views;

import ist.palcom.eclipse.browserplugin.PalcomBrowserPlugin;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * The parameters of one "out" command (the next one the plug-in hands out) with their latest
 * values: text, or the picture for "image/jpeg". Shown again on every refresh, since the command
 * takes the values of each one received.
 */
public class OutCommandView extends ViewPart {

	public static final String ID = "ist.palcom.eclipse.browserplugin.views.OutCommandView";

	private Command command;

	private Label[] values;

	private Image[] images;

	public void createPartControl(Composite parent) {
		command = (Command) PalcomBrowserPlugin.getDefault().getNextCommand();
		parent.setLayout(new GridLayout(2, false));
		int n = command == null ? 0 : command.getNumParam();
		values = new Label[n];
		images = new Image[n];
		for (int i = 0; i < n; i++) {
			new Label(parent, SWT.NONE).setText(command.getParam(i).getID());
			values[i] = new Label(parent, SWT.WRAP);
			values[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		if (command != null)
			setPartName(command.getID());
		show();
		PalcomBrowserPlugin.getDefault().addOutCommandView(this);
	}

	private void show() {
		for (int i = 0; i < values.length; i++) {
			Param p = command.getParam(i);
			if (images[i] != null)
				images[i].dispose();
			images[i] = null;
			if ("image/jpeg".equals(p.getType()) && p.getData() != null) {
				images[i] = new Image(values[i].getDisplay(), new ByteArrayInputStream(p.getData()));
				values[i].setImage(images[i]);
			} else
				values[i].setText(p.getData() == null ? "" : new String(p.getData()).replace("&", "&&"));
		}
		if (values.length > 0)
			values[0].getParent().layout();
	}

	/** Shows the parameters again, later on the UI thread. */
	public void doRefresh() {
		Display.getDefault().asyncExec(() -> {
			if (values.length > 0 && !values[0].isDisposed())
				show();
		});
	}

	public void setFocus() {
	}

	public void dispose() {
		PalcomBrowserPlugin.getDefault().removeOutCommandView(this);
		for (Image image : images)
			if (image != null)
				image.dispose();
		super.dispose();
	}
}
