/**
 * LaunchBehavior - tosses a container up along a half sine: it rises by its height over the arc,
 * turns, and keeps falling past the arc's end.
 */
public final class LaunchBehavior extends Behavior {
	/** Degrees of the sine that make the arc. */
	private int arc = 180;
	/** The height of the arc, fixed-point pixels. */
	private int height;
	/** Degrees passed, fixed point; velocity is the degrees a tick. */
	private int angle;

	public LaunchBehavior(Container s, int type) {
		super(s, type);
	}

	public final boolean applyAttribute(int attr, int val) {
		switch (attr) {
		case 1022021:
			arc = val;
			return true;
		case 1022022:
			height = val;
			return true;
		}
		return super.applyAttribute(attr, val);
	}

	public final void step() {
		position();
		angle += velocity;
		// angle is fixed point. Dividing by scaleFactor gives degrees, and π/arc maps arc degrees
		// onto π radians: with arc 90, 45 degrees give π/2, the top.
		double radians = (double) angle / ColorTable.scaleFactor * Math.PI / arc;
		// Past 1.5π the sine stays at -1, so the container rests at originValue plus height
		// instead of swinging back.
		moveTo(ColorTable.toFixed(originValue) - (int) (height * Math.sin(Math.min(radians, Math.PI * 1.5))));
	}
}
