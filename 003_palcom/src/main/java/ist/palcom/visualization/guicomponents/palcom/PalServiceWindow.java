/*
 * Shows one service's context descriptor as a Swing window that starts minimized, with its title
 * taken from the "name" leaf. preInit runs once: it sets the title, sets a 400x200 size and
 * toggles to the minimized state. Painting draws the rounded chrome and the resource name, then a
 * side strip over the children. No listeners are registered, so the title and name do not follow
 * later changes to the descriptor.
 */
package ist.palcom.visualization.guicomponents.palcom;

import ist.palcom.hmap.HmapDir;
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

/**
 * A window for displaying service-specific information in a context representation.
 * Swing engines only.
 * 
 * <p>Related OntoSvcs: none.
 * 
 * <p>Events specific to this widget: none.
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
public class PalServiceWindow extends PalWindow {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A top inset of 45 keeps the inner panel below the single text line and the divider at y=40.
	 */
	public PalServiceWindow() {
		super();
		
		// Customize inner panel constraints
		gridBagConstraints.insets = new Insets(45, 27, 27, 27);
		// Registers the constraints again because GridBagLayout keeps its own copy, so the new
		// insets would otherwise not apply.
		gridBagLayout.setConstraints(innerPanel, gridBagConstraints);
	}
	
	/* (non-Javadoc)
	 * @see ist.palcom.visualization.engines.Widget#preInit(ist.palcom.hmap.HmapDir)
	 */
	@Override
	public void preInit(HmapDir hmap) {
		super.preInit(hmap);
		
		// Set title
		HmapLeaf tmp = hmap.resolveLeafLocally("name");
		if (tmp != null) {
			// setTitle may widen the window to minSizeX, which is the title length times 8 plus
			// 52.
			setTitle((String) tmp.getValue());
		}
		
		// This size becomes the remembered oldSize when the toggle below minimizes the window.
		setSize(new Dimension(400, 200));
		setResizable(true);

		// The first toggle minimizes the window and skips repaintContext because the first flag is
		// still set.
		doToggleMinimized();
		
		setVisible(true);
	}

	/**
	 * Paints the frame, title bar, minimize button and resize marker of the window.
	 */
	public void paintWindow(Graphics g) {
		
		Color oldColor = g.getColor();
		Stroke oldStroke;

		// Draw black frame
		g.setColor(Color.BLACK);
		g.fillRoundRect(2, 2, getSize().width - 2, getSize().height - 2, 18, 18);

		// Draw border
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
		g.fillRoundRect(0, 0, getSize().width - 2, getSize().height - 2, 18, 18);

		// Draw background 
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
		// The background uses COLOR_THREE, where the device window uses COLOR_TWO, so the two
		// kinds of window look different.
		g.fillRoundRect(1, 1, getSize().width - 4, getSize().height - 4, 16, 16);

		g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
		
		// Draw minimize button
		if (!minimized) {
			g.fillArc(5, 5, markerDiam, markerDiam, 225, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 45, 90);
		} else {
			g.fillArc(5, 5, markerDiam, markerDiam, 315, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 135, 90);			
		}
		
		// Draw title bar
		g.drawLine(5 + markerDiam + 5, 6 + markerDiam, getSize().width - markerDiam - 5 - 5, 6 + markerDiam);

		// Draw title 
		g.setFont(SwingDisplayEngine.defaultBoldFont);
		g.drawString(title, 5 + markerDiam + 5, 17);
		g.setFont(SwingDisplayEngine.defaultFont);
		
		// Draw resize button
		oldStroke = ((Graphics2D)g).getStroke();

		((Graphics2D)g).setStroke(new BasicStroke(3));
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));

		if (resizable) {
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
			// The circle matches the hit area for resizing in doMouseDragged; the 3-pixel stroke
			// set above draws the corner mark.
			g.fillOval(getSize().width - 5 - markerDiam, getSize().height - 5 - markerDiam, markerDiam, markerDiam);
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));

			int offset = 2;
			g.drawLine(getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam, 
					getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam / 2 + offset);
			g.drawLine(getSize().width - 5 - markerDiam, getSize().height - 5 - markerDiam / 2 + offset, 
					getSize().width - 5 - markerDiam / 2 + offset, getSize().height - 5 - markerDiam / 2 + offset);

			// The saved color is restored only when the resize marker was drawn.
			g.setColor(oldColor);
		}
	
		((Graphics2D)g).setStroke(oldStroke);
		
	}
	
	public void paintComponent(Graphics g) {

		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		paintWindow(g);

		// Text is drawn only while the height is above minSizeY + 40.
		if (!isMinimized()) {
		
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));

			g.drawString("Unique Resource Name:", 5 + markerDiam + 5, 35);
			g.setFont(SwingDisplayEngine.defaultItalicsFont);
			// The name starts at x=166, which clears the label.
			g.drawString(getURN(), 5 + markerDiam + 5 + 140, 35);

			// The divider sits at y = 5 + 16 + 19 = 40, just above the inset of 45.
			g.drawLine(5 + markerDiam + 5, 5 + markerDiam + 19, getSize().width - markerDiam - 5 - 5, 5 + markerDiam + 19);
		}
	}
	
	public void paintChildren(Graphics g) {
		
		// Unlike the device window, there is no alive state here, so no mask is drawn over the
		// children.
		super.paintChildren(g);

		if (!isMinimized()) {

			// Draw control panel
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
			// The strip is 25 pixels wide and starts at width - 26, covering the right edge of the
			// child area.
			g.fillRect(getSize().width - markerDiam - 10, 15, 25, getSize().height - 40);

			((Graphics2D)g).setStroke(new BasicStroke(1));
			g.setColor(Color.BLACK);
			g.drawLine(getSize().width - 1, 15, getSize().width - 1, getSize().height - 30);

		}
	}
	
	/**
	 * Returns the descriptor's name, or "-" before preInit has run.
	 */
	public String getURN() {
		if (myHmap != null) {
			return myHmap.getName();
		} else {
			return "-";
		}
	}

}
