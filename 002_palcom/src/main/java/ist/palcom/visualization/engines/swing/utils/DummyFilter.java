package ist.palcom.visualization.engines.swing.utils;

import java.awt.image.BufferedImage;

/**
 * Leaves the image as it is.
 */
public class DummyFilter implements Filter {

	public BufferedImage filter(BufferedImage src) {
		return src;
	}
}
