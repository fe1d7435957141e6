/*
 * Tests SwapperScreen. Each test sets up a board with no line, taps two cells to swap them, and
 * runs 200 steps before checking the score, the grid and the state. The filled board has no equal
 * neighbours, so lines come only from cells the tests set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SwapperTest {
	/** A board on which no swap makes a line. */
	private static SwapperScreen stuckBoard() throws Exception {
		Emulator.start();
		SwapperScreen s = (SwapperScreen) Emulator.play(0);
		Emulator.tick(1);
		for (int x = 0; x < s.grid.length; x++) {
			for (int y = 0; y < SwapperScreen.gridHeight; y++) {
				// Neighbours differ by 1 across and 2 down, never a multiple of 6, so no swap can
				// line up three.
				s.grid[x][y] = (x + 2 * y) % 6;
			}
		}
		return s;
	}

	/** The stuck board where swapping (2, 0) and (2, 1) lines up three 5s in row 0. */
	private static SwapperScreen board() throws Exception {
		SwapperScreen s = stuckBoard();
		s.grid[0][0] = 5;
		s.grid[1][0] = 5;
		// Swapping puts this 5 at (2, 0) beside the 5s at (0, 0) and (1, 0), and the 2 from (2, 0)
		// goes up to (2, 1).
		s.grid[2][1] = 5;
		return s;
	}

	private static void swap(SwapperScreen s, int x1, int y1, int x2, int y2) {
		tap(s, x1, y1);
		tap(s, x2, y2);
		Emulator.tick(200);
	}

	private static void tap(SwapperScreen s, int x, int y) {
		int[] r = s.cellRect(x, y);
		s.handlePointer(408033, r[0] + r[2] / 2, r[1] + r[3] / 2 + s.getPosition()[1]);
	}

	@Test
	public void aSwapThatLinesUpThreeRemovesThemAndTheColumnsAboveFall() throws Exception {
		SwapperScreen s = board();
		int above = s.grid[0][1];
		swap(s, 2, 0, 2, 1);
		assertEquals(30, s.getScore());
		assertEquals(above, s.grid[0][0]);
		for (int x = 0; x < s.grid.length; x++) {
			for (int y = 0; y < SwapperScreen.gridHeight; y++) {
				// The falls and refills leave no empty (-1) cell in the first gridHeight rows.
				assertTrue(s.grid[x][y] >= 0);
			}
		}
	}

	@Test
	public void aSwapWithoutALineSwapsBackAndNewLinesGoInTurn() throws Exception {
		SwapperScreen s = board();
		int[] column5 = (int[]) s.grid[5].clone();
		int[] column6 = (int[]) s.grid[6].clone();
		// (5, 5) holds 3 and (6, 5) holds 4, and swapping them lines up nothing.
		swap(s, 5, 5, 6, 5);
		assertArrayEquals(column5, s.grid[5]);
		assertArrayEquals(column6, s.grid[6]);
		assertEquals(0, s.getScore());

		// the fall brings two 3s beside the 3 at (3, 1): a second line
		s.grid[1][2] = 3;
		s.grid[2][2] = 3;
		s.grid[3][1] = 3;
		// Row 0's 5s go first, scoring 30. Columns 1 and 2 then drop their 3s into row 1 beside
		// (3, 1), and that line scores another 30, so the total is 60.
		swap(s, 2, 0, 2, 1);
		assertEquals(60, s.getScore());
	}

	@Test
	public void noSwapLeftEndsTheGame() throws Exception {
		SwapperScreen s = stuckBoard();
		swap(s, 0, 0, 1, 0);
		// State 1 is what this test expects once no swap is left.
		assertEquals(1, s.state);
	}
}
