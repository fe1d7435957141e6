import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite - the frames of a Container and their animation. A frame is any ImageSource; frames cut
 * from an image are Config regions.
 */
public final class Sprite {
	private ImageSource[] frames;
	private int frame;
	// ticks a frame shows; 0 does not animate
	private int interval;
	private int ticks;
	// 1 plays the frames once, after which the sprite is over
	private int animationFlags;
	// 0 runs the frames forward, 1 backward, 2 forth and back
	private int mode;
	private int direction = 1;
	private int transform;
	private int[] rect = new int[4];

	/**
	 * With no frames, the rect is zero-size and draw does nothing.
	 */
	public Sprite() {
		frames = new ImageSource[0];
	}

	public Sprite(Image image) {
		this(new Config(image));
	}

	public Sprite(ImageSource frame) {
		frames = new ImageSource[] {frame};
		measure();
	}

	/** Cuts count frames of width by height from x, y, left to right. */
	public Sprite(Image image, int x, int y, int width, int height, int count) {
		// An interval of 0 means the frames do not animate, and all of them lie in one row.
		this(image, x, y, width, height, count, 0, count);
	}

	/** Cuts count frames, columns to a row, that animate every interval ticks. */
	public Sprite(Image image, int x, int y, int width, int height, int count, int interval, int columns) {
		frames = new ImageSource[count];
		for (int i = 0; i < count; i++) {
			// Frame i sits at column i % columns, row i / columns: with 8 columns, frame 9 is the
			// second in the second row. A columns value of 0 throws.
			frames[i] = new Config(image, x + (i % columns) * width, y + (i / columns) * height, width, height);
		}
		this.interval = interval;
		measure();
	}

	public final Sprite cloneFrame() {
		Sprite copy = new Sprite();
		// The frame array is shared, so setFrameImage on either sprite changes both. ticks start
		// from zero.
		copy.frames = frames;
		copy.frame = frame;
		copy.interval = interval;
		copy.animationFlags = animationFlags;
		copy.mode = mode;
		copy.transform = transform;
		copy.measure();
		return copy;
	}

	public final ImageSource[] getFrames() {
		return frames;
	}

	public final ImageSource getFrameImage(int i) {
		return frames[i];
	}

	public final void setFrameImage(ImageSource source, int i) {
		frames[i] = source;
		measure();
	}

	public final void setFrame(int i) {
		frame = i;
		measure();
	}

	public final void setInterval(int ticks) {
		interval = ticks;
	}

	public final void setAnimationFlags(int flags) {
		animationFlags = flags;
	}

	public final void setMode(int m) {
		mode = m;
		// A backward sprite starts by stepping down.
		direction = m == 1 ? -1 : 1;
	}

	public final void setTransform(int t) {
		transform = t;
	}

	/** Starts the animation again from the current frame. */
	public final void restart() {
		ticks = 0;
	}

	public final void reset() {
		setFrame(0);
		restart();
	}

	public final void clear() {
		frames = new ImageSource[0];
		measure();
	}

	/** Computes the rectangle of the current frame that getRect returns. */
	public final void measure() {
		// A frame past the end gives a zero-size rect.
		rect = frame < frames.length ? frames[frame].getBounds() : new int[4];
	}

	public final int[] getRect() {
		return rect;
	}

	/** Advances the animation by a tick; false once a sprite that plays once is over. */
	public final boolean tick() {
		// ticks counts only while animating. The frame changes every interval ticks: with 3, on
		// every third tick.
		if (interval <= 0 || frames.length == 0 || ++ticks < interval) {
			return true;
		}
		ticks = 0;
		int next = frame + direction;
		// Past either end, a play-once sprite stays on its last frame and returns false. Mode 2
		// turns back, and the other modes wrap around.
		if (next < 0 || next >= frames.length) {
			if ((animationFlags & 1) != 0) {
				return false;
			}
			if (mode == 2) {
				direction = 0 - direction;
				next = frame + direction;
			}
			else {
				next = direction > 0 ? 0 : frames.length - 1;
			}
		}
		// The clamp covers a single frame in mode 2, where turning back is still out of range.
		setFrame(Math.max(0, Math.min(frames.length - 1, next)));
		return true;
	}

	public final void draw(Graphics g, int x, int y) {
		if (frame >= frames.length) return;
		// Transforms apply only to Config frames; other frames draw plain.
		if (transform != 0 && frames[frame] instanceof Config) {
			((Config) frames[frame]).draw(g, x, y, transform);
		}
		else {
			frames[frame].draw(g, x, y);
		}
	}
}
