/*
 * Drives the Slice mode with pointer drags, keys and ticks. Helpers pick live targets out of the
 * screen's layer, retype them and move them into a drag's path. The tests then check the scores
 * and lives, the messages shown as a game ends, and the links sent by the 5 key.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class SliceTest {
	/** The live targets: balloons and bombs not yet cut. */
	private static Vector targets(Screen s) {
		Vector v = new Vector();
		for (int i = 0; i < s.layer.members.size(); i++) {
			Container c = (Container) s.layer.members.elementAt(i);
			// Kind 1 members without flag 512 count. The tests see flag 512 set once a target is
			// cut.
			if (c.attributes[2] == 1 && !c.hasFlag(512)) v.addElement(c);
		}
		return v;
	}

	/** The first target, made a balloon (or bomb) of the type and put at x, y of the field. */
	private static Container place(Screen s, int index, int type, int x, int y) {
		Container c = (Container) targets(s).elementAt(index);
		// The frame range sets the target's type, and the tests find that type 4 costs a life when
		// cut.
		c.setFrameRange(0, type);
		c.coords[0] = x;
		c.coords[1] = y;
		return c;
	}

	private static void drag(Screen s, int x0, int y0, int x1, int y1) {
		// The field starts below the HUD strip, so every y is shifted down by its height.
		int top = Screen.screenHeight;
		// Three pointer events: the first at the start point, the other two at the end point.
		s.handlePointer(408033, x0, y0 + top);
		s.handlePointer(408032, x1, y1 + top);
		s.handlePointer(408031, x1, y1 + top);
	}

	private static int lives(Screen s) throws Exception {
		return ((Integer) Emulator.get(s, "lives")).intValue();
	}

	/** Ticks until the game goes back to the menu; the kinds of the messages shown on the way. */
	private static String playOut(GameScreen game) {
		StringBuffer kinds = new StringBuffer();
		for (int i = 0; i < 20000 && game.screen != null; i++) {
			// The screen is taken before the step, because the step may end the game and clear
			// game.screen.
			Screen s = game.screen;
			Emulator.tick(1);
			for (int j = 0; j < s.layer.members.size(); j++) {
				Container c = (Container) s.layer.members.elementAt(j);
				String kind = String.valueOf(c.attributes[2]);
				// Records a member's kind once, in the order first seen, when its first frame is a
				// wrapped text label.
				if (c.source != null && c.source.getFrames().length > 0 && c.source.getFrameImage(0) instanceof WrappedTextLabel && kinds.toString().indexOf(kind) < 0) {
					kinds.append(kind);
				}
			}
		}
		return kinds.toString();
	}

	@Test
	public void aCutScoresAndEscapesEndTheGameWithItsHighScore() throws Exception {
		GameScreen game = Emulator.start();
		Screen slice = Emulator.play(2);
		Emulator.tick(10);
		Container balloon = place(slice, 0, 1, 60, 100);
		drag(slice, 30, 100, 90, 100);
		assertTrue(balloon.hasFlag(512));
		assertEquals(25, slice.getScore());

		Emulator.set(slice, "score", 900000);
		// The first game ends showing kinds 7 then 8. The second, with a lower score, shows only
		// kind 7.
		assertEquals("78", playOut(game));
		assertNull(game.screen);

		// a second, lower game has no new high score
		slice = Emulator.play(2);
		assertEquals(0, slice.getScore());
		assertEquals("7", playOut(game));
	}

	@Test
	public void aDragScoresByItsStreakAndACutBombCostsALife() throws Exception {
		Emulator.start();
		Screen slice = Emulator.play(2);
		Emulator.tick(36);
		assertEquals(2, targets(slice).size());
		place(slice, 0, 0, 40, 100);
		place(slice, 1, 3, 100, 100);
		drag(slice, 10, 100, 130, 100);
		// One drag across both targets scores 25 for the first and 50 for the second.
		assertEquals(25 + 50, slice.getScore());

		Emulator.tick(36);
		place(slice, 0, 4, 60, 60);
		drag(slice, 30, 60, 90, 60);
		assertEquals(1, lives(slice));
		// The bomb's cut takes a life and adds no points.
		assertEquals(75, slice.getScore());
	}

	@Test
	public void crossingThePointsOfALevelGivesALife() throws Exception {
		Emulator.start();
		Screen slice = Emulator.play(2);
		Emulator.set(slice, "score", 2480);
		place(slice, 0, 2, 60, 100);
		drag(slice, 30, 100, 90, 100);
		// 2480 + 25 = 2505 passes 2500, and that crossing adds a life.
		assertEquals(2505, slice.getScore());
		assertEquals(3, lives(slice));
	}

	@Test
	public void keyFiveSendsLinksThatCutTheMiddleAndGo() throws Exception {
		Emulator.start();
		Screen slice = Emulator.play(2);
		Container balloon = place(slice, 0, 0, ColorTable.width / 2, ColorTable.height / 2);
		// held still in the middle of the field
		balloon.addBehavior(null);
		balloon.addMotion(null);
		// 53 is the MIDP key code of the 5 key.
		slice.keyPressed(53);
		Emulator.tick(10);
		assertTrue(balloon.hasFlag(512));
		assertEquals(25, slice.getScore());
		Emulator.tick(20);
		for (int i = 0; i < slice.layer.members.size(); i++) {
			// By 30 steps no member of kind 2 remains in the layer.
			assertTrue(((Container) slice.layer.members.elementAt(i)).attributes[2] != 2);
		}
	}
}
