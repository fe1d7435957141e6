/**
 * FallBehavior - a fall that gravity speeds up to a top speed, until it ends at a given point.
 */
public final class FallBehavior extends Behavior {
	private int gravity;
	private int topSpeed;
	/** The fixed-point coordinate where the fall ends; 0 falls on. */
	private int end;
	/** The velocity the fall keeps once it ends. */
	private int endVelocity;

	public FallBehavior(Container s) {
		super(s, 0);
	}

	public final boolean applyAttribute(int attr, int val) {
		switch (attr) {
		case 21100210:
			gravity = val;
			return true;
		case 21100212:
			topSpeed = val;
			return true;
		case 21100213:
			end = val;
			return true;
		case 21100214:
			endVelocity = val;
			return true;
		}
		return super.applyAttribute(attr, val);
	}

	public final void step() {
		int p = position();
		velocity += gravity;
		// A topSpeed of zero or less leaves the speed uncapped. The cap applies after gravity is
		// added.
		if (topSpeed > 0 && velocity > topSpeed) {
			velocity = topSpeed;
		}
		p += velocity;
		// An end of 0 never stops the fall. Past the end, the position is clamped to it, and with
		// gravity zeroed the velocity stays endVelocity.
		if (end != 0 && p >= end) {
			p = end;
			velocity = endVelocity;
			gravity = 0;
		}
		moveTo(p);
	}
}
