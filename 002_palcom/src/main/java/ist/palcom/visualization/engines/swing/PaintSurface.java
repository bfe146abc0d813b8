/*
 * Paints the content pane of a SwingContextRepresentation, reading its debug, modusMinimized and
 * markerDiam fields on every paint. Outside debug it draws the captured screenshot held in img and
 * then the toggle icon over it. In debug it fills the whole panel with the scheme's first color.
 */
package ist.palcom.visualization.engines.swing;

import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 *
 * This JPanel serves as the passive frame surface - it holds no widgets for
 * interaction, it only paints the captured image and the toggle icon.
 *
 */
public class PaintSurface  extends JPanel  {
   public BufferedImage img;

   private SwingContextRepresentation parent;
   
   public PaintSurface (SwingContextRepresentation parent){
	   this.parent=parent;
   	}

   @Override
   public boolean isOpaque(){
	   return true;
   }
 
   @Override
   protected void paintComponent(Graphics g) {
	   	super.paintComponent(g);
	   	((Graphics2D) g).setRenderingHint ( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	   	if (!parent.debug){
	   		if (img!=null && !parent.modusMinimized) {
	   			// Copies the part of img at this panel's own x and y, the same size as the panel,
	   			// so the image is cropped and not scaled.
	   			g.drawImage(img, 0,0, getWidth(), getHeight(), getX(), getY(), getX()+getWidth(), getY()+getHeight(), null);
	   		}
	   		paintIcon(g);
	   	}
	   	else{
	   		g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_ONE));
	   		g.fillRect(0, 0, getWidth(), getHeight());
	   	}

   }

	public void paintIcon(Graphics g) {
		// Color and stroke are saved here and restored at the end, so painting after the icon does
		// not use the thick stroke.
		Color tmpColor = g.getColor(); Stroke tmpStroke = ((Graphics2D) g).getStroke();
		g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
		((Graphics2D) g).setStroke(new BasicStroke(3));
		if (!parent.modusMinimized) {
			g.drawLine(getSize().width-5-parent.markerDiam+4, 5+4, getSize().width-5-5, 5+12);
			g.drawLine(getSize().width-5-5, 5+4, getSize().width-5-parent.markerDiam+4, 5+12);
		}
		else {
			g.drawLine(getSize().width-5-parent.markerDiam+4, 5+8, getSize().width-5-5, 5+8);
			g.drawLine(getSize().width-5-parent.markerDiam+9, 5+4, getSize().width-5-parent.markerDiam+9, 5+4+9);
		}
		g.setColor(tmpColor);
		((Graphics2D) g).setStroke(tmpStroke);
	}

}
