package ist.palcom.visualization.engines.swing.utils;

import java.awt.image.BufferedImage;

/**
 * An image operation for the background of the context frame.
 */
public interface Filter {

	/**
	 * Returns the filtered image; src itself is left as it is.
	 */
	public BufferedImage filter(BufferedImage src);
}
