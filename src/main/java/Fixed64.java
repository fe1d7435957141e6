/**
 * Fixed64 - fixed point numbers in a long, with 16 fraction bits.
 */
public final class Fixed64 {
	private static final int SHIFT = 16;
	private static final long ONE = 1L << SHIFT;

	public static final long PI = toFixed(Math.PI);

	public static long toFixed(long n) {
		return n << SHIFT;
	}

	private static long toFixed(double d) {
		return (long) (d * ONE);
	}

	public static long toInt(long f) {
		// The arithmetic shift rounds toward negative infinity, so toInt of -0.5 (-32768) is -1.
		return f >> SHIFT;
	}

	public static long mul(long a, long b) {
		// Both factors carry 16 fraction bits, so the product has 32 and is shifted back. For
		// example, 2.0 × 3.0 = (131072 × 196608) >> 16 = 393216, which is 6.0. Products beyond the
		// long range overflow.
		return (a * b) >> SHIFT;
	}

	public static long div(long a, long b) {
		// The dividend is shifted first to keep the fraction bits. A zero divisor throws
		// ArithmeticException.
		return (a << SHIFT) / b;
	}

	/**
	 * Arc tangent in radians. Halving the angle brings the argument below 0.2, where four terms of
	 * the series are enough.
	 */
	public static long atan(long f) {
		double x = (double) f / ONE;
		int doublings = 0;
		while (Math.abs(x) > 0.2) {
			// Uses atan(x) = 2·atan(x / (1 + √(1 + x²))). Each pass halves the angle, and the
			// result is doubled back below.
			x = x / (1.0 + Math.sqrt(1.0 + x * x));
			doublings++;
		}
		double x2 = x * x;
		double a = x * (1.0 - x2 / 3.0 + x2 * x2 / 5.0 - x2 * x2 * x2 / 7.0);
		return toFixed(a * (1 << doublings));
	}

	public static String toString(long f) {
		return String.valueOf((double) f / ONE);
	}
}
