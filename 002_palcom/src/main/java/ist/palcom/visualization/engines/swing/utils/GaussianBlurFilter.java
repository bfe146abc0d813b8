package ist.palcom.visualization.engines.swing.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Blurs the image with a Gaussian of the radius (in pixels, as a horizontal and a vertical pass)
 * and lays the blurred image over the original with the amount (percent) as opacity.
 */
public class GaussianBlurFilter implements Filter {

	private int amount = 100;
	private int radius = 1;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public BufferedImage filter(BufferedImage src) {
		float[] weights = new float[2 * radius + 1];
		float sigma = Math.max(radius / 2f, 0.5f), sum = 0;
		for (int i = -radius; i <= radius; i++) {
			weights[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
			sum += weights[i + radius];
		}
		for (int i = 0; i < weights.length; i++) {
			weights[i] /= sum;
		}
		BufferedImage blurred = new ConvolveOp(new Kernel(weights.length, 1, weights), ConvolveOp.EDGE_NO_OP, null).filter(src, null);
		blurred = new ConvolveOp(new Kernel(1, weights.length, weights), ConvolveOp.EDGE_NO_OP, null).filter(blurred, null);
		BufferedImage result = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(amount, 100) / 100f));
		g.drawImage(blurred, 0, 0, null);
		g.dispose();
		return result;
	}
}
