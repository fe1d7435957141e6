import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

/**
 * Font2 - a font read from a .gfnt resource: one line of three numbers, the face, style and size
 * of a system font as javax.microedition.lcdui.Font names them, e.g. "64 1 8".
 */
public final class Font2 {
	public Font fontFace;
	public int ascent;
	public int descent;

	public Font2(String resName) throws IOException {
		InputStream in = getClass().getResourceAsStream(resName);
		if (in == null) {
			throw new IOException("no font " + resName);
		}
		StringBuffer text = new StringBuffer();
		int c;
		// Each byte becomes one char, so only single-byte text reads as written.
		while ((c = in.read()) >= 0) {
			text.append((char) c);
		}
		in.close();
		int[] values = new int[3];
		int n = 0;
		// The added space ends the last number. Only spaces separate numbers, and runs of them are
		// skipped. Any other character between digits makes parseInt throw, and missing numbers
		// stay 0.
		String s = text.toString().trim() + " ";
		for (int i = 0, start = 0; i < s.length() && n < 3; i++) {
			if (s.charAt(i) == ' ') {
				if (i > start) values[n++] = Integer.parseInt(s.substring(start, i));
				start = i + 1;
			}
		}
		setFace(Font.getFont(values[0], values[1], values[2]));
	}

	public Font2(Font face) {
		setFace(face);
	}

	private void setFace(Font face) {
		fontFace = face;
		ascent = face.getBaselinePosition();
		// This is the part of the height below the baseline.
		descent = face.getHeight() - ascent;
	}
}
