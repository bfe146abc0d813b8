/*
 * Shows one device's context descriptor as a Swing window that starts minimized and fills in from
 * three leaves of the descriptor: "name" becomes the title, "isalive" sets the alive flag, and
 * "heartbeat" sets the last-seen text. preInit reads these leaves once and registers two
 * listeners, so that later "setValue" events on those leaves update the fields through
 * isAliveChanged and heartbeatChanged, which then validate and repaint. The painting methods only
 * read the shared fields. paintComponent draws the window chrome, the resource name and the
 * last-seen line. paintChildren draws a side strip and, when the device is not alive, a dark mask
 * over everything.
 */
package ist.palcom.visualization.guicomponents.palcom;

import ist.palcom.hmap.AbstractListener;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapEvent;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.visualization.engines.swing.SwingDisplayEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.GregorianCalendar;

/**
 * A window for displaying device-specific information in a context representation.
 * Swing engines only.
 * 
 * <p>Related OntoSvcs: none.
 * 
 * <p>Events specific to this widget:
 * <ul>
 * <li>isAlive: changes in the devices alive status
 * <li>heartbeat: changes in the devices last seen status
 * </ul>
 * 
 * <p>Rendering styles specific to this widget: none.
 * 
 * <p>Children supported: any.
 * 
 * <p>Graph rotation supported: no.
 * 
 * <p>Composite-widget: yes.
 * 
 * @see PalWindow
 */
public class PalDeviceWindow extends PalWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Drives the dark mask in paintChildren; it stays false unless the "isalive" leaf holds
	 * exactly "true".
	 */
	private boolean isAlive = false;
	
	/**
	 * Text shown after "Last seen:"; it stays empty when the descriptor has no "heartbeat" leaf.
	 */
	private String heartbeat = "";
	private String realTime = "";
	
	/**
	 * A top inset of 63, instead of the base 27, pushes the inner panel below the two text lines
	 * and the divider drawn at y=58.
	 */
	public PalDeviceWindow() {
		super();
		
		// Customize inner panel constraints
		gridBagConstraints.insets = new Insets(63, 27, 27, 27);
		// GridBagLayout stores a copy of the constraints, so the changed insets take effect only
		// once they are registered again.
		gridBagLayout.setConstraints(innerPanel, gridBagConstraints);
	}
	
	/* (non-Javadoc)
	 * @see ist.palcom.visualization.engines.Widget#preInit(ist.palcom.hmap.HmapDir)
	 */
	@Override
	public void preInit(HmapDir hmap) {
		// The superclass stores hmap in myHmap, which getURN reads.
		super.preInit(hmap);

		// Set title
		HmapLeaf tmp = hmap.resolveLeafLocally("name");
		if (tmp != null) {
			// setTitle also raises minSizeX to the title length times 8 plus 52; a 10-character
			// title gives 132.
			setTitle((String) tmp.getValue());
		}

		tmp = hmap.resolveLeafLocally("isalive");
		if (tmp != null) {
			// Any value other than the string "true", including a non-string, leaves the device
			// marked not alive.
			if ("true".equals(tmp.getValue())) {
				isAlive = true;
			} else {
				isAlive = false;
			}
			tmp.addListener(new IsAliveListener());
		}
		
		tmp = hmap.resolveLeafLocally("heartbeat");
		if (tmp != null) {
			
			// Set real time fields
			String hours = "" + GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY);
			// Pads single-digit fields, so hour 7 becomes "07" and the time reads like "07:05:09".
			if (hours.length() == 1) hours = "0" + hours;
			String minutes = "" + GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE);
			if (minutes.length() == 1) minutes = "0" + minutes;
			String seconds = "" + GregorianCalendar.getInstance().get(GregorianCalendar.SECOND);
			if (seconds.length() == 1) seconds = "0" + seconds;
			
			realTime = hours + ":" + minutes + ":" + seconds;

			// Example: at 07:05:09 with leaf value "42", this gives "07:05:09     (42)".
			heartbeat = realTime + "     (" + (String) tmp.getValue() + ")";

			tmp.addListener(new HeartbeatListener());
		}
		
		// The size is set before toggling so that the toggle remembers 400x200 in oldSize for the
		// later restore.
		setSize(new Dimension(400, 200));
		setResizable(true);

		// minimized starts false, so this first toggle minimizes: it saves oldSize, shrinks to
		// minSizeX by minSizeY, and skips repaintContext because first is still true.
		doToggleMinimized();

		setVisible(true);
	}

	/**
	 * Paints the frame, title bar, minimize button and resize marker of the window.
	 */
	public void paintWindow(Graphics g) {
		
		// The original color is put back only at the end of the resizable branch.
		Color oldColor = g.getColor();
		Stroke oldStroke;

		// Draw black frame
		g.setColor(Color.BLACK);
		// Filling black 2 pixels down and right of the border leaves a shadow edge.
		g.fillRoundRect(2, 2, getSize().width - 2, getSize().height - 2, 18, 18);

		// Draw border
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
		g.fillRoundRect(0, 0, getSize().width - 2, getSize().height - 2, 18, 18);

		// Draw background
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
		g.fillRoundRect(1, 1, getSize().width - 4, getSize().height - 4, 16, 16);

		g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
		
		// Draw minimize button
		if (!minimized) {
			// Two opposite 90-degree wedges form a vertical hourglass when expanded; the branch
			// below turns it horizontal when minimized.
			g.fillArc(5, 5, markerDiam, markerDiam, 225, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 45, 90);
		} else {
			g.fillArc(5, 5, markerDiam, markerDiam, 315, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 135, 90);			
		}
		
		// Draw title bar
		g.drawLine(5 + markerDiam + 5, 6 + markerDiam, getSize().width - markerDiam - 5 - 5, 6 + markerDiam);

		// Draw title 
		g.setFont(SwingDisplayEngine.defaultLargeBoldFont);
		g.drawString(title, 5 + markerDiam + 5, 17);
		g.setFont(SwingDisplayEngine.defaultFont);
		
		// Draw resize button
		oldStroke = ((Graphics2D)g).getStroke();

		((Graphics2D)g).setStroke(new BasicStroke(3));
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));

		if (resizable) {
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
			// This circle lies at the same spot as the ellipse that doMouseDragged tests to start
			// a resize.
			g.fillOval(getSize().width - 5 - markerDiam, getSize().height - 5 - markerDiam, markerDiam, markerDiam);
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));

			((Graphics2D)g).setStroke(new BasicStroke(3));
			int offset = 2;
			// Two thick lines in the background color form a corner mark inside the circle,
			// shifted by offset toward the bottom right.
			g.drawLine(getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam, 
					getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam / 2 + offset);
			g.drawLine(getSize().width - 5 - markerDiam, getSize().height - 5 - markerDiam / 2 + offset, 
					getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam / 2 + offset);

			g.setColor(oldColor);
		}
	
		((Graphics2D)g).setStroke(oldStroke);
		
	}
	
	public void paintComponent(Graphics g) {

		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		paintWindow(g);
		
		// isMinimized tests the height (at most minSizeY + 40, which is 68 by default), not the
		// minimized flag that paintWindow uses for the button.
		if (!isMinimized()) {
		
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));

			g.drawString("Unique Resource Name:", 5 + markerDiam + 5, 35);
			g.setFont(SwingDisplayEngine.defaultItalicsFont);
			g.drawString(getURN(), 5 + markerDiam + 5 + 140, 35);
			g.setFont(SwingDisplayEngine.defaultFont);
			
			g.drawString("Last seen:", 5 + markerDiam + 5, 55);
			g.setFont(SwingDisplayEngine.defaultItalicsFont);
			// The x value 5 + 16 + 119 = 140 lines the time up with the resource name above it.
			g.drawString(getLastSeen(), 5 + markerDiam + 119, 55);

			// With markerDiam 16, the divider sits at y=58, just above the inner panel's top inset
			// of 63.
			g.drawLine(5 + markerDiam + 5, 5 + markerDiam + 37, getSize().width - markerDiam - 5 - 5, 5 + markerDiam + 37);
		}
	}
	
	public void paintChildren(Graphics g) {
		
		// Children are painted first, so the strip and the mask below cover them.
		super.paintChildren(g);

		if (!isMinimized()) {

			// Draw control panel
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
			g.fillRect(getSize().width - markerDiam - 10, 15, 25, getSize().height - 40);

			((Graphics2D)g).setStroke(new BasicStroke(1));
			g.setColor(Color.BLACK);
			g.drawLine(getSize().width - 1, 15, getSize().width - 1, getSize().height - 30);

		}

		// Mask alpha layer
		if (!isAlive) {
			
			Color oldColor = g.getColor();
			// Alpha 200 of 255 darkens the whole window, children included, while the device is
			// not alive.
			g.setColor(new Color(0, 0, 0, 200));
			g.fillRoundRect(0, 0, getSize().width, getSize().height, 18, 18);
			g.setColor(oldColor);
			
		}
	}
	
	public String getURN() {
		if (myHmap != null) {
			return myHmap.getName();
		} else {
			// Shown until preInit has stored a descriptor.
			return "-";
		}
	}

	public String getLastSeen() {
		return heartbeat;
	}
	
	private void isAliveChanged(String sisAlive) {
		
		if (sisAlive.equals("true")) {
			isAlive = true;
		} else {
			isAlive = false;
		}

		// Called from the listener with the new leaf value; it revalidates and repaints so that
		// the mask appears or clears at once.
		validate();

		repaint();
	}

	private void heartbeatChanged(String sheartbeat) {
		
		// Set real time fields
		String hours = "" + GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY);
		if (hours.length() == 1) hours = "0" + hours;
		String minutes = "" + GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE);
		if (minutes.length() == 1) minutes = "0" + minutes;
		String seconds = "" + GregorianCalendar.getInstance().get(GregorianCalendar.SECOND);
		if (seconds.length() == 1) seconds = "0" + seconds;
		
		realTime = hours + ":" + minutes + ":" + seconds;

		// Uses the same timestamp format as preInit, so the time recorded is when this window
		// received the update.
		heartbeat = realTime + "     (" + sheartbeat + ")";

		validate();

		repaint();
	}

	private class IsAliveListener extends AbstractListener {

		public String getDescription() {
			return  "Listens for changes to the Alive status of the device";
		}

		public String getName() {
			return  "Is Alive Listener";
		}

		public void trigger(HmapEvent event) {

			// Events with any other command are ignored.
			if (event.getCommand().equals("setValue")) {

				// The event parameters are taken to be the changed leaf, and its value is read
				// from there.
				Object tmp = ((HmapLeaf) event.getParameters()).getValue();

				// A null or non-string value is dropped, so isAliveChanged always gets a non-null
				// String.
				if (tmp != null
						&& tmp instanceof String) {
					isAliveChanged((String) tmp);
				} else // Do nothing				
					return;
			}
			return;
		}

	}

	private class HeartbeatListener extends AbstractListener {

		public String getDescription() {
			return  "Listens for changes to the Heartbeat status of the device";
		}

		public String getName() {
			return  "Heartbeat Listener";
		}

		public void trigger(HmapEvent event) {

			if (event.getCommand().equals("setValue")) {

				Object tmp = ((HmapLeaf) event.getParameters()).getValue();

				// Only string values reach heartbeatChanged, and they are embedded in parentheses
				// after the local time.
				if (tmp != null
						&& tmp instanceof String) {
					heartbeatChanged((String) tmp);
				} else // Do nothing				
					return;
			}
			return;
		}

	}

}
