import javax.microedition.lcdui.Graphics;

/**
 * Marker - a rectangle in one colour around its anchor, as an outline or filled: the cursor and
 * the highlight of the boards.
 */
public final class Marker implements ImageSource {
	private int width, height;
	private int[] color;
	private boolean filled;

	public Marker(int width, int height, int[] color, boolean filled) {
		this.width = width;
		this.height = height;
		this.color = color;
		this.filled = filled;
	}

	public final boolean draw(Graphics g, int x, int y) {
		g.setColor(color[0], color[1], color[2]);
		if (filled) {
			// width / 2 rounds down, so an even width has one more pixel left of the anchor: width
			// 4 spans x - 2 to x + 1.
			g.fillRect(x - width / 2, y - height / 2, width, height);
		}
		else {
			// drawRect covers width + 1 pixels, so the outline is given width - 1 to match the
			// filled size.
			g.drawRect(x - width / 2, y - height / 2, width - 1, height - 1);
		}
		return true;
	}

	public final int[] getBounds() {
		return new int[] {0 - width / 2, 0 - height / 2, width, height};
	}
}
