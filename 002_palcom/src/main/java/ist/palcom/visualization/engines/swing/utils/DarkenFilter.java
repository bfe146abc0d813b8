package ist.palcom.visualization.engines.swing.utils;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 * Scales the brightness of every pixel by the amount: 1 leaves the image as it is, 0 makes it
 * black.
 */
public class DarkenFilter implements Filter {

	private float amount = 1f;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public BufferedImage filter(BufferedImage src) {
		return new RescaleOp(amount, 0f, null).filter(src, null);
	}
}
