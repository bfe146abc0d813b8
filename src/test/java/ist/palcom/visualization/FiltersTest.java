/*
 * Checks DarkenFilter and GaussianBlurFilter on a 20×1 RGB line whose first ten pixels are white
 * and the rest black, reading back only the red channel.
 */
package ist.palcom.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.visualization.engines.swing.utils.DarkenFilter;
import ist.palcom.visualization.engines.swing.utils.GaussianBlurFilter;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The background filters of the context frame, on a line half white, half black.
 */
public class FiltersTest {

	private final BufferedImage line = new BufferedImage(20, 1, BufferedImage.TYPE_INT_RGB);

	{
		// Pixels 10 to 19 keep the new image's zero value, which is black.
		for (int x = 0; x < 10; x++)
			line.setRGB(x, 0, 0xffffff);
	}

	private static int red(BufferedImage image, int x) {
		return (image.getRGB(x, 0) >> 16) & 0xff;
	}

	@Test
	public void darkenScalesAndBlurSpreadsByAmount() {
		DarkenFilter darken = new DarkenFilter();
		darken.setAmount(0.5f);
		// An amount of 0.5 halves 255 to about 127 (±1); the next check shows that filter leaves
		// its source unchanged.
		assertEquals(127, red(darken.filter(line), 3), 1);
		assertEquals(255, red(line, 3));

		GaussianBlurFilter blur = new GaussianBlurFilter();
		blur.setRadius(3);
		BufferedImage full = blur.filter(line);
		// With radius 3, the edge between pixels 9 and 10 softens while pixels 5 and 14, farther
		// away, stay near white and black.
		assertTrue(red(full, 9) < 255 && red(full, 10) > 0);
		assertEquals(255, red(full, 5), 1);
		assertEquals(0, red(full, 14), 1);
		blur.setAmount(50);
		// An amount of 50 is expected to give half the full blur at pixel 10, averaged with the
		// original black (0), within 2.
		assertEquals((red(full, 10) + 0) / 2, red(blur.filter(line), 10), 2);
	}
}
