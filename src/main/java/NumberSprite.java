/*
 * Draws an integer as a row of digit frames taken from one sprite, with an optional suffix image
 * after the last digit. setValue keeps the value in range by wrapping at ten to the power of the
 * digit count. getBounds computes the width from the digit count, digit width and gap and caches
 * it; every setter that changes the layout clears the cache. drawAt uses the same bounds to turn
 * centre or right alignment into a left starting x before it steps through each decimal place.
 */
import javax.microedition.lcdui.Graphics;

public final class NumberSprite extends Container {
	private int digitCount;
	private int maxValue;
	private int value;
	private int digitWidth;
	private int gap;
	private int alignment = 0;  // 0=LEFT, 1=RIGHT, 2=CENTER
	private Sprite suffixImage;
	private Container suffixSprite;
	private int[] bounds;
	private int minimalDigits = 0;
	private int wrapMode = 2; // 2=WRAP, otherwise the value is clamped
	
	public NumberSprite(int numDigits, Sprite sprite) {
		this(0, 0, numDigits, sprite);
	}
	
	public NumberSprite(int x, int y, int numDigits, Sprite sprite) {
		super(x, y);
		setSource(sprite);
		source.reset();
		// Three digits give maxValue 1000; values at or above it are wrapped or clamped by
		// setValue.
		maxValue = ColorTable.pow(10, numDigits);			
		digitCount = numDigits;
		value = 0;
		source.measure();
		digitWidth = source.getRect()[2];
		// setSource ran above while digitCount was still 0, so the width is computed again here
		// now that the count is known.
		if (bounds == null) bounds = new int[4];
		bounds[2] = digitCount * digitWidth;
		bounds[3] = source.getRect()[3];		
		setFlag(1024, false);
	}

	public final void setSource(Sprite sprite) {
		super.setSource(sprite);
		// Digit width is one frame of the sprite, measured after the sprite is attached.
		sprite.measure();
		digitWidth = sprite.getRect()[2];
		getBounds();
		bounds[2] = digitCount * digitWidth;
		bounds[3] = sprite.getRect()[3];
		setGap(gap);
	}
	
	public final void setValue(int n) {
		if (wrapMode == 2) {
			// Wraps into range: with three digits, 1234 becomes 234. A negative input stays
			// negative after %, so it is raised to 0 below.
			value = n % maxValue;

		}
		else {
			value = n;
			if (value >= maxValue) {
				value = maxValue - 1;
			}
		}
		if (value < 0) value = 0;
		bounds = null;
	}
	
	public final void setGap(int v) {
		bounds = null; // bounds are rebuilt on next request
		gap = v;
		// The gap is counted inside each digit's step, so with 8-pixel digits and a gap of 2, each
		// digit advances 10 pixels.
		digitWidth = source.getRect()[2];
		digitWidth += v;
		
		if (suffixImage != null) {
			suffixSprite = new Container(suffixImage);
			suffixSprite.setTop(getBounds()[1]);
			// With a suffix, the cached width is replaced by the digit steps plus the suffix frame
			// width.
			bounds[2] = digitCount * digitWidth + suffixImage.getRect()[2];
		}
	}
	
	public final boolean drawAt(int x, int y, Graphics g) {
		
		// Starts at the highest place; for three digits, place begins at 100 and divides by 10
		// down to 1.
		int place = maxValue/10;
		int rest = value;
		int d = 0;
		int last_d = 0;

		Sprite sprite = source;
		if (alignment == 2) {
			// set left coord.
			x -= getBounds()[2] / 2;
			if (suffixImage == null) {
				x += source.getRect()[2] / 2;
			}
		}
		else if (alignment == 1) {
			// set left coord.
			x -= getBounds()[2];
			if (suffixImage == null) {
				x += source.getRect()[2] / 2;
			}

		}
		
		while (place >= 1) {
			d = rest / place;
			rest = rest - (d * place);
			// with minimalDigits set, leading zeros are skipped
			if (minimalDigits == 0 || place == 1 || value >= place*10 || d > 0) {   		
				sprite.setFrame(d);
				sprite.draw(g, x, y);
				x += digitWidth;
				last_d = d;
			}
			place = place / 10;
		}
		
		// draw tag with proper image
		if (suffixImage != null) {
			suffixSprite.setTop(getBounds()[1]);

			// The suffix frame depends on the last digit drawn: 1, 2 and 3 pick frames 0 to 2, and
			// any other digit picks frame 3.
			switch (last_d) {
				case 1:
					suffixImage.setFrame(0);
					break;
				case 2:
					suffixImage.setFrame(1);
					break;
				case 3:
					suffixImage.setFrame(2);
					break;
				default:
					suffixImage.setFrame(3);
					break;
			}
			
			// Shifts the suffix by half the height difference between a digit and the suffix
			// frame.
			int drawSufY = y - (sprite.getRect()[3] - suffixImage.getRect()[3])/2;
			suffixImage.draw(g, x, drawSufY);
		}
		
		return true;
	}
	
	//! Set to show only minimum required digits (how much length to value)	
	public final void setMinimalDigits(int d) {
		// Any call switches minimal-digit display on; the argument is not read.
		minimalDigits = 1;
		bounds = null;
	}
	
	//! Return coordinates specifing boundaries of NumberSprite.
	
	public final int[] getBounds() {
		// When the cache holds a value, only the position is refreshed from coords and alignment;
		// the width is kept.
		if (bounds != null) {
			switch (alignment) {
				case 1:
					bounds[0] = coords[0] - bounds[2];
					break;
				case 2:
					bounds[0] = coords[0] - bounds[2]/2;
					break;
				default:
					bounds[0] = coords[0] + source.getRect()[0];
					break;
			}

			bounds[1] = coords[1] + source.getRect()[1];	
			return bounds;
		}

		bounds = new int[4];
		bounds[0] = coords[0] + source.getRect()[0];
		bounds[1] = coords[1] + source.getRect()[1];
		int num_digits = digitCount;

		if (minimalDigits == 1) {
			// calculate number of digits to display
			int minDigits = 1;
			int testNum = value;
			// Counts the decimal digits of value, with at least one: 0 gives 1 and 402 gives 3.
			while (testNum >= 10) {
				minDigits++;
				testNum = testNum/10;
			}
			
			num_digits = minDigits;
		}

		// The trailing gap is left out: 3 digits with 8-pixel frames and a gap of 2 give 3 * 10 -
		// 2 = 28.
		bounds[2] = num_digits * digitWidth - gap;
		bounds[3] = source.getRect()[3];

		// if alignment is center, adjust x
		if (alignment == 2) {
			bounds[0] = coords[0] - bounds[2]/2;
		}
		else if (alignment == 1) {
			bounds[0] = coords[0] - bounds[2];
		}
			
		return bounds;
	}
	
	//! Sets sprite to be centered horizontally on its' parent
	public final void setCentered(int p) {
		// Ignores its argument; it only switches to centre alignment and clears the cached bounds.
		alignment = 2;
		bounds = null;
	}
}
