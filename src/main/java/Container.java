import javax.microedition.lcdui.Graphics;

/**
 * Container - a node of the scene: a Sprite drawn at its anchor point, the behaviours that move
 * it, and the owner screen that hears of its events.
 */
public class Container {
	/** The anchor point, relative to the parent group. */
	public int[] coords = new int[2];
	/** Added to the anchor when drawing. */
	public int[] offset = new int[2];
	/** 0 and 1: the frame range; 2: the kind that routes events to the owner. */
	public short[] attributes = new short[3];
	public Sprite source;
	/** The screen that hears of this container's events. */
	public Screen owner;
	/** The container this one stands for: a link's spawner, a burst target's top piece. */
	public Container ownerSprite;
	/** Moves the container along x. */
	public Behavior behavior;
	/** Moves the container along y. */
	public Behavior motion;
	/** Kept for layout code that sets it; sprites draw centred on the anchor. */
	public int drawAnchor;
	/** Ticks left before the container goes; 0 keeps it. */
	public int life;

	Group parent;
	int z;
	private boolean dead;
	private boolean hidden;
	private int flags;
	private byte kind;
	private short type;
	private int[] limits;

	public Container() {
	}

	public Container(int x, int y) {
		coords[0] = x;
		coords[1] = y;
	}

	public Container(Sprite sprite) {
		setSource(sprite);
	}

	public Container(int x, int y, Sprite sprite) {
		this(x, y);
		setSource(sprite);
	}

	public void setSource(Sprite sprite) {
		source = sprite;
	}

	public final void setX(int x) {
		coords[0] = x;
	}

	public final void setY(int y) {
		coords[1] = y;
	}

	public final void shiftX(int dx) {
		coords[0] += dx;
	}

	/** Moves the container so that its left edge is at x. */
	public final void alignX(int x) {
		// Uses the current bounds; a container with no source has width 0, so its anchor lands on
		// x.
		coords[0] += x - getBounds()[0];
	}

	/** Moves the container so that its top edge is at y. */
	public final void setTop(int y) {
		coords[1] += y - getBounds()[1];
	}

	/** The right edge. */
	public final int getEdge() {
		int[] b = getBounds();
		return b[0] + b[2];
	}

	/** x, y, width and height in the parent's coordinates. */
	public int[] getBounds() {
		// With no source the rectangle is empty at the anchor.
		int[] r = source != null ? source.getRect() : new int[4];
		return new int[] {coords[0] + r[0], coords[1] + r[1], r[2], r[3]};
	}

	public final boolean overlaps(Container other) {
		int[] a = getBounds();
		int[] b = other.getBounds();
		// Strict comparisons: boxes that only touch do not overlap.
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
	}

	public final void setBounds(int minX, int minY, int maxX, int maxY) {
		limits = new int[] {minX, minY, maxX, maxY};
	}

	public final void addBehavior(Behavior b) {
		behavior = b;
	}

	public final void addMotion(Behavior b) {
		motion = b;
	}

	public final void setKind(byte k) {
		kind = k;
	}

	public final void setType(short t) {
		type = t;
	}

	public final void setFrameRange(int first, int last) {
		attributes[1] = (short) first;
		// Index 1 holds the first frame and index 0 the last.
		attributes[0] = (short) last;
	}

	public final int getAttribute(int i) {
		return attributes[i];
	}

	public final void setFlag(int flag, boolean on) {
		// flag is a bit mask; several bits may be set or cleared at once.
		flags = on ? flags | flag : flags & ~flag;
	}

	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public final void hide() {
		hidden = true;
	}

	public final void show() {
		hidden = false;
	}

	public final void kill() {
		dead = true;
	}

	public final boolean isDead() {
		return dead;
	}

	/**
	 * One tick: the animation, the behaviours, the owner's checks, then the end of its life or its
	 * bounds, which take it out and tell the owner. False once it is gone.
	 */
	public boolean update() {
		// A source that ends kills the container without telling the owner.
		if (source != null && !source.tick()) {
			kill();
			return false;
		}
		if (behavior != null) behavior.step();
		// A kill earlier in the tick skips the later steps.
		if (motion != null && !dead) motion.step();
		if (owner != null && !dead) {
			owner.onSpriteCheck(this);
			owner.onSpriteOverlap(this);
		}
		if (dead) return false;
		// A life of 3 goes on the third tick. The limits keep min inclusive and max exclusive.
		if ((life > 0 && --life == 0) || (limits != null && (coords[0] < limits[0] || coords[1] < limits[1]
				|| coords[0] >= limits[2] || coords[1] >= limits[3]))) {
			kill();
			// Only a life or bounds ending calls onSpriteEvent.
			if (owner != null) owner.onSpriteEvent(this);
			return false;
		}
		return true;
	}

	public final void draw(Graphics g, int x, int y) {
		if (hidden || dead) return;
		// offset is added only when drawing, so bounds, overlaps and limits ignore it.
		drawAt(x + coords[0] + offset[0], y + coords[1] + offset[1], g);
	}

	public boolean drawAt(int x, int y, Graphics g) {
		if (source != null) source.draw(g, x, y);
		return true;
	}
}
