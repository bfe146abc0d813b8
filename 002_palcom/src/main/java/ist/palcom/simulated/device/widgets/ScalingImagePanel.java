package ist.palcom.simulated.device.widgets;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel showing an image scaled to fit and centred, keeping its aspect ratio. Without an image
 * only the background is painted.
 */
public class ScalingImagePanel extends JPanel {
	private Image image;

	public void setImage(Image image) {
		this.image = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null || image.getWidth(this) <= 0 || image.getHeight(this) <= 0) {
			return;
		}
		double scale = Math.min((double) getWidth() / image.getWidth(this),
				(double) getHeight() / image.getHeight(this));
		int width = (int) (image.getWidth(this) * scale);
		int height = (int) (image.getHeight(this) * scale);
		g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
	}
}
