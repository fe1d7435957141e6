/*
 * Draws one line of text around an anchor point that lies on the text's baseline. setText measures
 * the string and caches its box as {x, y, width, height} relative to that anchor. draw and
 * getBounds both read that cached box, so text changed only through setText keeps them in step.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * TextNode - one line of text as an ImageSource, anchored on its baseline.
 */
public final class TextNode implements ImageSource {
	private Font face;
	private TextStyle style;
	private String text;
	private int[] color;
	private int[] bounds;

	/** A null color draws in ColorTable.textColor. */
	public TextNode(Font2 font, TextStyle style, String text, int[] color) {
		// setText measures with face and caps with style, so both must be assigned before it runs.
		this.face = font != null ? font.fontFace : style.face;
		this.style = style;
		this.color = color;
		setText(text);
	}

	public final void setText(String s) {
		text = s;
		int width = Math.min(face.stringWidth(s), style.maxWidth);
		int x = 0;
		// Bit 1 wins over centring. Align 3 also right-aligns, and a 40-pixel line gets x = -40,
		// while align 2 gives -20.
		if ((style.align & 1) != 0) {
			x = 0 - width;
		}
		else if (style.align == 2) {
			x = 0 - width / 2;
		}
		// y is minus the baseline position, so the box starts above the anchor and the baseline
		// lands on it.
		bounds = new int[] {x, 0 - face.getBaselinePosition(), width, face.getHeight()};
	}

	public final boolean draw(Graphics g, int x, int y) {
		int[] c = color != null ? color : ColorTable.textColor;
		g.setFont(face);
		// The shadow goes first, one pixel right and down, so the main text painted next covers
		// all of it but its edge.
		if (style.shadow > 0) {
			g.setColor(style.shadow);
			g.drawString(text, x + bounds[0] + 1, y + bounds[1] + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(c[0], c[1], c[2]);
		g.drawString(text, x + bounds[0], y + bounds[1], Graphics.TOP | Graphics.LEFT);
		return true;
	}

	/**
	 * This returns the array setText built, not a copy, so a caller that writes into it moves the
	 * drawn text.
	 */
	public final int[] getBounds() {
		return bounds;
	}
}
