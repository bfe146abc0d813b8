/*
 * Caches SWT Color objects in a map keyed by RGB; the owner calls dispose to free the native
 * colours and empty the cache.
 */
package ist.palcom.eclipse.xml.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Hands out one Color per RGB value until dispose.
 */
public class ColorManager {

	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, Color::new);
	}

	public void dispose() {
		for (Color color : colors.values())
			color.dispose();
		// Once the map is cleared, a later getColor allocates a new Color instead of returning a
		// disposed one.
		colors.clear();
	}
}
