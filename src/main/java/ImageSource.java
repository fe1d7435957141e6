import javax.microedition.lcdui.Graphics;

/**
 * ImageSource - anything that draws itself at a point: an image, a text, a particle.
 */
public interface ImageSource {
	/** Draws at x, y, the anchor that getBounds is relative to. */
	public boolean draw(Graphics g, int x, int y);

	/** Returns x, y, width and height relative to the anchor. */
	public int[] getBounds();
}
