import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void theMidletShowsTheMenuAndItsKeysOpenEachMode() throws Exception {
		GameScreen game = Emulator.start();
		assertNotNull(game.menuIcon);
		assertEquals(4, ColorTable.palette.length);
		assertEquals(12, Screen.unit);
		assertEquals(1, game.menuGroup.members.size());
		// ten columns do not fit 176 pixels: the board has eight
		assertEquals(8, game.gridSize);

		assertTrue(Emulator.play(0) instanceof SwapperScreen);
		assertTrue(Emulator.play(1) instanceof BlastScreen);
		Screen slice = Emulator.play(2);
		assertTrue(slice instanceof BalloonGame);
		// Slice has a HUD strip above its field
		assertEquals(13, Screen.screenHeight);
		// The field is the 220 pixel screen less the 13 pixel HUD.
		assertEquals(220 - 13, ColorTable.height);
		// The Slice field starts just below the HUD.
		assertEquals(13, slice.getPosition()[1]);
	}
}
