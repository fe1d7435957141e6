/*
 * Checks ColorTable's fixed-point, vector, rectangle and number helpers, and Fixed64's arithmetic
 * and arc tangent. The expected values imply 16.16 fixed point: one unit is 65536.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MathsTest {
	@Test
	public void fixedPointReadsDecimalsAndMultipliesAndDivides() {
		// 0.12 × 65536 = 7864.32, and the fraction is dropped.
		assertEquals(7864, ColorTable.parseFixed("0.12"));
		// -2.25 × 65536 = -147456 exactly, so the sign carries through the fraction.
		assertEquals(-147456, ColorTable.parseFixed("-2.25"));
		assertEquals(ColorTable.toFixed(2), ColorTable.parseFixed("2"));
		assertEquals(ColorTable.parseFixed("1.5"), ColorTable.multiply(ColorTable.toFixed(3), ColorTable.parseFixed("0.5")));
		assertEquals(ColorTable.parseFixed("1.5"), ColorTable.divide(ColorTable.toFixed(3), ColorTable.toFixed(2)));
		// round takes 2.5 up to 3, while toInt drops 2.75 to 2.
		assertEquals(3, ColorTable.round(ColorTable.parseFixed("2.5")));
		assertEquals(2, ColorTable.toInt(ColorTable.parseFixed("2.75")));
	}

	@Test
	public void vectorsHaveALengthAndADirection() {
		int[] a = {ColorTable.toFixed(1), ColorTable.toFixed(1)};
		int[] b = {ColorTable.toFixed(4), ColorTable.toFixed(5)};
		// b - a is (3, 4), a 3-4-5 triangle, so its length is exactly 5.
		assertEquals(ColorTable.toFixed(5), ColorTable.vectorLength(ColorTable.subtract(b, a)));
		int[] d = ColorTable.direction(a, b);
		// The unit direction (0.6, 0.8) is allowed two units of error.
		assertEquals(ColorTable.parseFixed("0.6"), d[0], 2);
		assertEquals(ColorTable.parseFixed("0.8"), d[1], 2);
		// A zero-length vector gives (0, 0) as its direction.
		assertArrayEquals(new int[] {0, 0}, ColorTable.direction(a, a));
		// Scaling by (1, 1) hands back the other vector, component by component.
		assertArrayEquals(new int[] {ColorTable.toFixed(2), ColorTable.toFixed(-3)},
				ColorTable.scale(a, new int[] {ColorTable.toFixed(2), ColorTable.toFixed(-3)}));
	}

	@Test
	public void rectanglesHoldTheirLeftAndTopEdgesOnly() {
		int[] r = {10, 20, 5, 5};
		assertTrue(ColorTable.contains(10, 20, r));
		assertTrue(ColorTable.contains(14, 24, r));
		// The box covers x from 10 up to but not including 15, and y from 20 up to but not
		// including 25.
		assertFalse(ColorTable.contains(15, 20, r));
		assertFalse(ColorTable.contains(10, 25, r));
	}

	@Test
	public void numbersArePaddedToTheirDigits() {
		assertEquals("0042", ColorTable.padNumber(42, 4));
		// A number longer than its digits is not cut.
		assertEquals("12345", ColorTable.padNumber(12345, 3));
		assertEquals(1000, ColorTable.pow(10, 3));
	}

	@Test
	public void fixed64HasTheArcTangentOnBothSides() {
		// atan(1) should be π/4 to within 8 units. A large negative argument should be near -π/2,
		// and zero gives exactly 0.
		assertEquals(Fixed64.PI / 4, Fixed64.atan(Fixed64.toFixed(1)), 8);
		assertEquals(0 - Fixed64.PI / 2, Fixed64.atan(Fixed64.toFixed(-100000)), 8);
		assertEquals(0, Fixed64.atan(0));
		assertEquals(Fixed64.toFixed(6), Fixed64.mul(Fixed64.toFixed(2), Fixed64.toFixed(3)));
		assertEquals("1.5", Fixed64.toString(Fixed64.div(Fixed64.toFixed(3), Fixed64.toFixed(2))));
		// Both hashes agree when given a fixed value 2 and the text "2.0".
		assertEquals(VectorSegment.stringHash(Fixed64.toFixed(2)), ColorTable.hashString("2.0"));
	}

	/** angleOf turns from up (0) through left (90), down (180) and right (270). */
	@Test
	public void angleOfEachQuadrantAndAxis() {
		// The vectors go in screen coordinates, with y down, from up through left, down and right
		// in 45-degree steps.
		int[][] vectors = {{0, -1}, {-1, -1}, {-1, 0}, {-1, 1}, {0, 1}, {1, 1}, {1, 0}, {1, -1}};
		for (int i = 0; i < vectors.length; i++) {
			long angle = VectorSegment.angleOf(0, 0, vectors[i][0], vectors[i][1]);
			double degrees = (double) angle / 65536;
			assertTrue(degrees >= 0 && degrees < 360);
			// This folds the difference into [-180, 180) so a wrap counts as near. For example,
			// 359.95 against 0 gives (899.95 % 360) - 180 = -0.05.
			assertEquals(0, (degrees - 45 * i + 540) % 360 - 180, 0.1);
		}
	}
}
