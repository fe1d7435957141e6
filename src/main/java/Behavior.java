/**
 * Behavior - moves one container along one axis: x when it is the container's behavior, y when
 * it is its motion. This base drifts at a velocity that an acceleration changes, between a lower
 * and an upper limit, where it rebounds.
 */
public class Behavior {
	protected Container sprite;
	protected int type;
	public int state;
	public int mode;
	protected int originValue;
	protected int lastValue;
	/** Fixed-point pixels a tick. */
	protected int velocity;
	/** Fixed-point change of the speed each tick; a negative one slows the drift to a stop. */
	private int acceleration;
	private int upper = Integer.MAX_VALUE;
	private int lower = Integer.MIN_VALUE;
	/** The share of the speed kept at a limit, of 127. */
	private int rebound;
	private int position;
	private boolean placed;

	public Behavior(Container s, int type) {
		sprite = s;
		this.type = type;
	}

	public final void setAttribute(int attr, int val) {
		applyAttribute(attr, val);
	}

	public boolean applyAttribute(int attr, int val) {
		switch (attr) {
		case 0:
			upper = val;
			return true;
		case 1:
			lower = val;
			return true;
		case 2:
			state = val;
			return true;
		case 3: // speed in whole pixels
			// Whole pixels here; attribute 10220220 sets the raw fixed-point value.
			velocity = ColorTable.toFixed(val);
			return true;
		case 4:
			mode = val;
			return true;
		case 905071:
			acceleration = val;
			return true;
		case 10220220:
			velocity = val;
			return true;
		case 10220222:
			rebound = val;
			return true;
		}
		return false;
	}

	public int getAttribute(int attr) {
		switch (attr) {
		case 0:
			return upper;
		case 1:
			return lower;
		case 2:
			return state;
		case 3:
			return ColorTable.toInt(velocity);
		case 4:
			return mode;
		case 905071:
			return acceleration;
		case 10220220:
			return velocity;
		case 10220222:
			return rebound;
		}
		return 0;
	}

	/** Tells the owner of the container of an event of this behaviour. */
	protected final void fireEvent(int event) {
		if (sprite.owner != null) {
			sprite.owner.onSpriteKey(sprite, type, event);
		}
	}

	/** The axis this behaviour moves: 0 for x, 1 for y. */
	protected final int axis() {
		// Decided by which field of the container holds this object, so it must be attached before
		// it steps.
		return sprite.behavior == this ? 0 : 1;
	}

	/** The fixed-point position on the axis, taken again when the container was moved from outside. */
	protected final int position() {
		int value = sprite.coords[axis()];
		// Taken again only when the rounded position no longer matches coords, meaning something
		// else moved the container. Otherwise the sub-pixel fraction carries over.
		if (!placed || ColorTable.round(position) != value) {
			position = ColorTable.toFixed(value);
			// originValue is set from the first reading only.
			originValue = placed ? originValue : value;
			placed = true;
		}
		return position;
	}

	protected final void moveTo(int fixed) {
		position = fixed;
		lastValue = ColorTable.round(fixed);
		sprite.coords[axis()] = lastValue;
	}

	public void step() {
		int p = position();
		if (acceleration != 0 && velocity != 0) {
			// Only the size of the speed changes and its sign is kept. The clamp at 0 stops the
			// drift, and a stopped drift gets no more acceleration.
			int speed = Math.max(0, Math.abs(velocity) + acceleration);
			velocity = velocity < 0 ? 0 - speed : speed;
		}
		p += velocity;
		if (ColorTable.round(p) > upper || ColorTable.round(p) < lower) {
			p = ColorTable.toFixed(ColorTable.round(p) > upper ? upper : lower);
			// Clamped to the limit it passed, with the speed reversed and kept at rebound / 127.
			// 127 keeps it all, 0 stops, 64 keeps about half. The long keeps the product from
			// overflowing.
			velocity = (int) ((0L - velocity) * rebound / 127);
		}
		moveTo(p);
	}
}
