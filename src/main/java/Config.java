import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Config - an image, or a region of one, as an ImageSource centred on its anchor.
 */
public final class Config implements ImageSource {
	/** Switches the drawing of all images. */
	public static boolean enabled = true;

	private Image image;
	private int x, y, width, height;

	public Config(Image image) {
		// The whole image as the region.
		this(image, 0, 0, image.getWidth(), image.getHeight());
	}

	public Config(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean draw(Graphics g, int px, int py) {
		return draw(g, px, py, 0);
	}

	/** Draws with one of the transforms of javax.microedition.lcdui.game.Sprite. */
	public final boolean draw(Graphics g, int px, int py, int transform) {
		// When switched off, nothing is drawn and the call returns false.
		if (!enabled) return false;
		// Centred, so the region's middle lands on px, py, matching getBounds.
		g.drawRegion(image, x, y, width, height, transform, px, py, Graphics.HCENTER | Graphics.VCENTER);
		return true;
	}

	public final int[] getBounds() {
		// An odd size puts the extra pixel right or below: a width of 5 starts at -2.
		return new int[] {0 - width / 2, 0 - height / 2, width, height};
	}
}
