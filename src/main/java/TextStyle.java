import javax.microedition.lcdui.Font;

/**
 * TextStyle - how a TextNode lays out its line: the face it falls back on, the alignment (bit 1
 * right-aligns, 2 centres, else left), the colour of the shadow under the text as 0xRRGGBB (0 for
 * none) and the widest the line may draw.
 */
public final class TextStyle {
	public Font face;
	public int align;
	/**
	 * Because 0 means no shadow, a pure black shadow cannot be asked for.
	 */
	public int shadow;
	public int maxWidth;

	public TextStyle(Font face, int align, int shadow, int maxWidth) {
		this.face = face;
		this.align = align;
		this.shadow = shadow;
		this.maxWidth = maxWidth;
	}
}
