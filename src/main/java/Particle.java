import javax.microedition.lcdui.Graphics;

/**
 * Particle - a spark of an explosion: a square of frame + 1 pixels in the palette colour that
 * its kind picks. The attribute and state are not drawn.
 */
public final class Particle implements ImageSource {
	private int size;
	private int color;

	public Particle(int frame, int kind, int attr, int state) {
		// Frame 0 gives a one-pixel square.
		size = frame + 1;
		// The modulo wraps any kind onto the palette. The kind must not be negative and the
		// palette must not be empty.
		color = ColorTable.palette[kind % ColorTable.palette.length];
	}

	public final boolean draw(Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x - size / 2, y - size / 2, size, size);
		return true;
	}

	public final int[] getBounds() {
		return new int[] {0 - size / 2, 0 - size / 2, size, size};
	}
}
