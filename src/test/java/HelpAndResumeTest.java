/*
 * Checks two things from the menu. First, that each mode's help page holds its text and rows of
 * tags. Second, that leaving a game for the menu pauses it, so opening the same mode resumes it,
 * while opening another mode drops it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAndResumeTest {
	@Test
	public void eachModesHelpShowsItsTextAndTheRowsOfItsTags() throws Exception {
		GameScreen game = Emulator.start();
		// From the first menu item, down then fire opens the help of the selected mode, here
		// Swapper.
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		// Swapper: the text, then <jewels>, <bomb>, <missile>, <plus>, <zapper>, <depthcharge>
		assertEquals(7, game.helpPage.members.size());
		Group jewels = (Group) ((Group) game.helpPage.members.elementAt(1)).members.elementAt(0);
		assertEquals(6, jewels.members.size());
		for (int i = 1; i < 6; i++) {
			int[] before = ((Container) jewels.members.elementAt(i - 1)).getBounds();
			// Each jewel's left edge lies strictly past the previous one's right edge, so the six
			// sit left to right without touching.
			assertTrue(((Container) jewels.members.elementAt(i)).getBounds()[0] > before[0] + before[2]);
		}
		Group bombs = (Group) ((Group) game.helpPage.members.elementAt(2)).members.elementAt(0);
		assertEquals(2, ((Group) bombs.members.elementAt(0)).members.size());

		// Fire closes the help, and right then fire opens the next mode's help.
		Emulator.key(Canvas.FIRE);
		assertNull(game.helpPage);
		Emulator.key(Canvas.RIGHT);
		Emulator.key(Canvas.FIRE);
		// Blast: the text and seven tags, the specials a row of five
		assertEquals(8, game.helpPage.members.size());
		Group specials = (Group) ((Group) game.helpPage.members.elementAt(2)).members.elementAt(0);
		assertEquals(5, specials.members.size());

		Emulator.key(Canvas.FIRE);
		Emulator.key(Canvas.RIGHT);
		Emulator.key(Canvas.FIRE);
		// Slice: text only
		assertEquals(1, game.helpPage.members.size());
		Emulator.key(Canvas.FIRE);
	}

	@Test
	public void backPausesTheGameAndItsModeResumesItAnyOtherDropsIt() throws Exception {
		GameScreen game = Emulator.start();
		Screen slice = Emulator.play(2);
		Emulator.set(slice, "score", 350);
		game.keyPressed(-7);
		assertNull(game.screen);
		assertSame(slice, game.previousScreen);
		assertTrue(slice.isPaused());

		// the paused game's help uses its own jewels: a Swapper game here
		Screen swapper = Emulator.play(0);
		// Opening a different mode drops the paused Slice, so previousScreen is cleared.
		assertNull(game.previousScreen);
		game.keyPressed(-7);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		// The help opened while Swapper is paused shows that game's own sprite sheet object, not a
		// copy.
		assertSame(((SwapperScreen) swapper).jewelSprites, Emulator.get(game, "jewelSheet"));
		Emulator.key(Canvas.FIRE);
		Emulator.key(Canvas.UP);

		// The same screen object comes back, unpaused and in state 2, rather than a new game.
		assertSame(swapper, Emulator.play(0));
		assertFalse(swapper.isPaused());
		assertEquals(2, swapper.state);
		Emulator.tick(5);
		// After five steps the resumed board still has all 64 of its visible cells.
		assertEquals(64, ((SwapperScreen) swapper).grid.length * SwapperScreen.visibleRows);

		// leaving Slice and coming back goes on with its score
		slice = Emulator.play(2);
		Emulator.set(slice, "score", 350);
		// A tap near the top-right corner of the field leaves the game as previousScreen, just as
		// the key did.
		slice.handlePointer(408033, ColorTable.width - 2, 2);
		assertSame(slice, game.previousScreen);
		assertSame(slice, Emulator.play(2));
		assertEquals(350, slice.getScore());
		assertEquals(2, slice.state);
	}
}
