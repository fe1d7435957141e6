/**
 * Bounds - the rectangle of the screen that a game screen draws in.
 */
public final class Bounds {
	/**
	 * Nothing checks that width and height are positive.
	 */
	public int x, y, width, height;

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
