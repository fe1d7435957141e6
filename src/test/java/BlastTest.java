/*
 * Tests BlastScreen through the emulator. Each test builds a fixed board in which only one pair of
 * equal cells touch, then taps cells at their on-screen centres and checks the score, the fall of
 * the columns and the state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BlastTest {
	/** A board with no two touching hoodies alike but the 5s at (0, 0) and (1, 0). */
	private static BlastScreen board() throws Exception {
		Emulator.start();
		BlastScreen s = (BlastScreen) Emulator.play(1);
		for (int x = 0; x < s.grid.length; x++) {
			for (int y = 0; y < s.grid[x].length; y++) {
				// A horizontal neighbour differs by 1 and a vertical one by 2, and neither is a
				// multiple of 6, so no two touching cells match. For example, (1, 0) is 1 and (1,
				// 1) is 3.
				s.grid[x][y] = (x + 2 * y) % 6;
			}
		}
		s.grid[0][0] = 5;
		s.grid[1][0] = 5;
		return s;
	}

	private static void tap(BlastScreen s, int x, int y) {
		int[] r = s.cellRect(x, y);
		// cellRect is relative to the screen, so its vertical position is added to hit the cell in
		// canvas coordinates.
		s.handlePointer(408033, r[0] + r[2] / 2, r[1] + r[3] / 2 + s.getPosition()[1]);
		Emulator.tick(30);
	}

	@Test
	public void aGroupBlastsAndTheHoodiesAboveDrop() throws Exception {
		BlastScreen s = board();
		int top = s.grid[0].length - 1;
		int above = s.grid[1][1];
		tap(s, 1, 0);
		assertEquals(20, s.getScore());
		assertEquals(above, s.grid[1][0]);
		// Each of columns 0 and 1 lost one cell, so the top cell of each is left empty as -1.
		assertEquals(-1, s.grid[0][top]);
		assertEquals(-1, s.grid[1][top]);
	}

	@Test
	public void aSingleDoesNothingAndNoGroupLeftEndsTheGame() throws Exception {
		BlastScreen s = board();
		int single = s.grid[3][3];
		tap(s, 3, 3);
		assertEquals(single, s.grid[3][3]);
		assertEquals(0, s.getScore());
		// The single left the board and score untouched, and the state stays 2.
		assertEquals(2, s.state);
		// the drop leaves no two alike touching
		tap(s, 0, 0);
		assertEquals(1, s.state);
	}
}
