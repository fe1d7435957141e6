/*
 * Checks NumberSprite, WrappedTextLabel and NumberLabel directly. The emulator is started so their
 * fonts and images can be made, and private fields are read back through reflection.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WidgetsTest {
	@Test
	public void numberSpriteWrapsPastItsDigitsAndMeasuresWhatItShows() throws Exception {
		Emulator.start();
		// Ten 6-by-8 digit frames cut from a 60-by-8 image.
		Sprite digits = new Sprite(Image.createImage(60, 8), 0, 0, 6, 8, 10);
		NumberSprite number = new NumberSprite(100, 50, 3, digits);
		number.setValue(1234);
		// With three digits, 1234 keeps only its last three, 234, and a negative value shows as 0.
		assertEquals(234, ((Integer) Emulator.get(number, "value")).intValue());
		number.setValue(-5);
		assertEquals(0, ((Integer) Emulator.get(number, "value")).intValue());
		// The width is three 6-pixel digits, 18. y is 50 less half the height of 8.
		assertArrayEquals(new int[] {97, 46, 18, 8}, number.getBounds());

		number.setMinimalDigits(0);
		number.setValue(42);
		// With no minimum, 42 takes two digits: 12 pixels.
		assertEquals(12, number.getBounds()[2]);
		number.setCentered(0);
		number.setValue(42);
		// 94 is 100 less half of that 12-pixel width.
		assertEquals(94, number.getBounds()[0]);
	}

	@Test
	public void wrappedTextBreaksAtItsWidthAndAtLineBreaks() throws Exception {
		Emulator.start();
		WrappedTextLabel label = new WrappedTextLabel("one two \n three");
		// No lines exist until wrapText runs, and setting empty text clears them again.
		assertNull(Emulator.get(label, "lines"));
		label.wrapText(1000);
		// At width 1000 the only break is the line break, which gives two lines.
		assertEquals(2, ((Vector) Emulator.get(label, "lines")).size());
		label.setText("a long line of words that cannot stand in one narrow line");
		label.wrapText(60);
		assertTrue(((Vector) Emulator.get(label, "lines")).size() > 3);
		// At width 60 the text needs more than three lines, and the bounds take the wrap width.
		assertEquals(60, label.getBounds()[2]);
		label.setText("");
		assertNull(Emulator.get(label, "lines"));
	}

	@Test
	public void numberLabelPadsItsValueBehindItsPrefix() throws Exception {
		Emulator.start();
		NumberLabel label = new NumberLabel("Score", 4);
		label.setValue(7);
		TextNode text = (TextNode) Emulator.get(label, "text");
		// The node shows a colon and the value padded to 4 digits, without the prefix.
		assertEquals(":0007", Emulator.get(text, "text"));
		label.setValue(123456);
		// A value longer than its digits is kept whole.
		assertEquals(":123456", Emulator.get(text, "text"));
	}
}
