package ist.palcom.simulated.device.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel showing an image at its natural size, which is also the panel's preferred size.
 */
public class ImagePanel extends JPanel {
	private final Image image;

	public ImagePanel(URL imageURL) {
		// ImageIcon waits until the image is loaded, so its size is known here.
		image = new ImageIcon(imageURL).getImage();
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
