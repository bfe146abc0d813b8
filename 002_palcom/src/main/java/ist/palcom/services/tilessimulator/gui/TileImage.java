/*
 * Builds every picture a tile view needs once, in the constructor. Either a drawn letter or a
 * resource picture is scaled into an ARGB image clipped to rounded corners, together with a copy
 * under a translucent black shade for the pressed state. It also builds two LED bars that overhang
 * the tile by LED_OVERHANG at each end. For a 100 by 100 tile the horizontal bar is 160 by 92
 * pixels and the vertical one 92 by 160. Fractional sizes are truncated to whole pixels.
 */
package ist.palcom.services.tilessimulator.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The pictures of a tile: the tile with rounded corners, a darker one while it is pressed, and the
 * LED bars drawn behind its edges (horizontal for sides 0 and 2, vertical for 1 and 3).
 */
public class TileImage {
	private static final int LED_DEPTH = 92, LED_OVERHANG = 30;
	private static final Color LED_COLOR = new Color(1f, .9f, .2f, .8f);

	private final double h;
	private final BufferedImage img, pressedImg, hori, vert;

	/** A tile showing one letter. */
	public TileImage(double w, double h, int arc, char c) {
		this(w, h, arc, letter(w, h, c));
	}

	/**
	 * @param resourcePath the picture, relative to this class's package
	 */
	public TileImage(double w, double h, int arc, String resourcePath) {
		this(w, h, arc, read(resourcePath));
	}

	private TileImage(double w, double h, int arc, Image picture) {
		this.h = h;
		img = rounded(w, h, arc, picture, null);
		pressedImg = rounded(w, h, arc, picture, new Color(0, 0, 0, 100));
		hori = led((int) w + 2 * LED_OVERHANG, LED_DEPTH);
		vert = led(LED_DEPTH, (int) h + 2 * LED_OVERHANG);
	}

	private static Image read(String resourcePath) {
		try {
			// A picture that cannot be read is rethrown as an unchecked IllegalArgumentException
			// naming the path, so the constructors declare no IOException.
			return ImageIO.read(TileImage.class.getResource(resourcePath));
		} catch (IOException e) {
			throw new IllegalArgumentException(resourcePath, e);
		}
	}

	private static Image letter(double w, double h, char c) {
		BufferedImage b = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(190, 170, 130));
		g.fillRect(0, 0, (int) w, (int) h);
		g.setColor(new Color(245, 235, 210));
		// Leaves a 4-pixel frame of the darker colour around the lighter face.
		g.fillRect(4, 4, (int) w - 8, (int) h - 8);
		g.setColor(Color.DARK_GRAY);
		// The font is 60% of the tile height and the baseline sits at 72% of it. For h = 100 that
		// is a 60-point letter on y = 72, centred by its measured width.
		g.setFont(new Font("SansSerif", Font.BOLD, (int) (h * .6)));
		String s = String.valueOf(c);
		g.drawString(s, (int) (w - g.getFontMetrics().stringWidth(s)) / 2, (int) (h * .72));
		g.dispose();
		return b;
	}

	/** The picture scaled to the tile, clipped to rounded corners, with an optional shade over it. */
	private static BufferedImage rounded(double w, double h, int arc, Image picture, Color shade) {
		BufferedImage b = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Everything drawn after this stays inside the rounded rectangle, so the corners keep the
		// transparent pixels of the ARGB image.
		g.setClip(new RoundRectangle2D.Double(0, 0, w, h, arc, arc));
		g.drawImage(picture, 0, 0, (int) w, (int) h, null);
		if (shade != null) {
			g.setColor(shade);
			// The shade has alpha 100 of 255 and is clipped like the picture, so only the tile
			// face darkens.
			g.fillRect(0, 0, (int) w, (int) h);
		}
		g.dispose();
		return b;
	}

	private static BufferedImage led(int w, int h) {
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(LED_COLOR);
		// Every bar uses a fixed 40-pixel corner arc, whatever its size.
		g.fillRoundRect(0, 0, w, h, 40, 40);
		g.dispose();
		return b;
	}

	public Image getImg() {
		return img;
	}

	public Image getPressedImg() {
		return pressedImg;
	}

	public Image getHori() {
		return hori;
	}

	public Image getVert() {
		return vert;
	}

	public double getHeight() {
		return h;
	}
}
