import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * ColorTable - the root of the engine: the canvas, the running game and the toolbox every part
 * uses (16.16 fixed point, vectors of fixed values, images, random numbers).
 */
public abstract class ColorTable extends Canvas {
	/** The running game. */
	public static ColorTable game;
	/** Width of the screen and height of the play field. */
	public static int width;
	public static int height;
	/** Colours built by initPalette, as 0xRRGGBB. */
	public static int[] palette;
	public static int[] textColor = {255, 255, 255};
	public static Audio audio = new Audio();
	/** 1.0 in fixed point. */
	public static final int scaleFactor = 1 << 16;

	static MIDlet midlet;
	private static Random random = new Random();

	public static MIDlet getMIDlet() {
		return midlet;
	}

	public static Image createImage(String name) throws IOException {
		return Image.createImage("/" + name);
	}

	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	public static int toFixed(int n) {
		// Exact only for -32768 to 32767; larger values wrap.
		return n << 16;
	}

	/** Reads a decimal such as "0.12" or "-2.25". */
	public static int parseFixed(String s) {
		boolean negative = s.startsWith("-");
		if (negative) {
			s = s.substring(1);
		}
		int dot = s.indexOf('.');
		int value = toFixed(Integer.parseInt(dot < 0 ? s : s.substring(0, dot)));
		if (dot >= 0 && dot < s.length() - 1) {
			String fraction = s.substring(dot + 1);
			// The fraction is scaled by 10 to the number of its digits, so leading zeros count.
			// "0.25" adds 25 << 16 / 100 = 16384, and "0.05" adds 5 / 100.
			value += (int) ((((long) Integer.parseInt(fraction)) << 16) / pow(10, fraction.length()));
		}
		return negative ? 0 - value : value;
	}

	public static int toInt(int f) {
		// The shift floors toward minus infinity: -0.5 gives -1.
		return f >> 16;
	}

	public static int round(int f) {
		// Adds one half, then floors: 1.5 gives 2, -1.5 gives -1.
		return (f + (1 << 15)) >> 16;
	}

	public static int multiply(int a, int b) {
		// The long product keeps 16.16 values from overflowing before the shift.
		return (int) (((long) a * b) >> 16);
	}

	public static int divide(int a, int b) {
		// A b of 0 throws ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	public static int[] subtract(int[] a, int[] b) {
		return new int[] {a[0] - b[0], a[1] - b[1]};
	}

	/** Multiplies each component of a by the same component of b. */
	public static int[] scale(int[] a, int[] b) {
		return new int[] {multiply(a[0], b[0]), multiply(a[1], b[1])};
	}

	/** The unit vector from a toward b; zero where they meet. */
	public static int[] direction(int[] a, int[] b) {
		int[] d = subtract(b, a);
		int length = vectorLength(d);
		if (length == 0) {
			return new int[] {0, 0};
		}
		return new int[] {divide(d[0], length), divide(d[1], length)};
	}

	public static int vectorLength(int[] v) {
		long squares = (long) v[0] * v[0] + (long) v[1] * v[1];
		// The double square root is truncated to whole fixed units.
		return (int) Math.sqrt((double) squares);
	}

	/** Whether x, y lies in the rectangle x, y, width, height. */
	public static boolean contains(int x, int y, int[] rect) {
		// Right and bottom edges are outside.
		return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
	}

	public static int pow(int base, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}

	/** The number with leading zeros up to the digits given: padNumber(42, 4) is "0042". */
	public static String padNumber(int n, int digits) {
		StringBuffer s = new StringBuffer(String.valueOf(n));
		while (s.length() < digits) {
			s.insert(0, '0');
		}
		return s.toString();
	}

	public static int hashString(String s) {
		return s.hashCode();
	}
}
