import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label draws its text as one line or, once wrapped, as a list of child labels, one per line,
 * centred vertically on the anchor.
 */
public final class WrappedTextLabel implements ImageSource
{
    // Configuration
    public static boolean splitLongWords = false;

    // Text
    private String text;

    // Children
    private Vector lines;

    // Layout
    private int maxWidth = Integer.MAX_VALUE;
    private int textWidth = 0;
    private int textX = 0;
    private int emWidth;

    // Drawing
    private int lineY;
    private int[] offset = {0, 0};
    private int baseline = 0;
    private int descent = 0;
    private int[] bounds = new int[4];

    // Defaults
    private static Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL,
				    Font.STYLE_PLAIN,
				    Font.SIZE_MEDIUM);
    private static int[] defaultColor = ColorTable.textColor;
    private static int[] defaultPadding = {0, 0, 0, 0};

    // 1 = right-aligned, 2 = centred, anything else = left-aligned
    private static int defaultAlign = 2;
    private static int defaultMode = 0;

    // Dynamic state
    private Font font = defaultFont;
    private int[] color = defaultColor;
    private int align = defaultAlign;
    private int lineSpacing = 0;
    private int[] padding = defaultPadding;
    private int[] background = null;

    public WrappedTextLabel(String str)
    {
	text = str;
	updateLayout();
    }

    public final void setFont(Font font)
    {
	this.font = font;
	updateLayout();
    }

    public final void setText(String text)
    {
	this.text = text;
	updateLayout();
    }

    public final void setColor(int[] color)
    {
	this.color = color;
	// propagate to children if this is multiline
	if (lines == null)
	    return;
	Enumeration _enum = lines.elements();
	while (_enum.hasMoreElements())
	    ((WrappedTextLabel)_enum.nextElement()).setColor(color);
    }

    public final void setBackground(int[] color)
    {
	background = color;
    }

    public final boolean draw(Graphics g, int x, int y)
    {
	if (background != null)
	{
	    g.setColor(background[0], background[1], background[2]);
	    g.fillRect(x + bounds[0] + offset[0],
		       y + bounds[1] + offset[1],
		       bounds[2],
		       bounds[3]);
	}
	if (lines == null)
	{
	    g.setFont(font);
	    g.setColor(color[0], color[1], color[2]);
	    g.drawString(text,
			 x + textX + offset[0],
			 y + lineY + offset[1] - baseline,
			 Graphics.TOP | Graphics.LEFT);
	}
	else
	{
	    Enumeration _enum = lines.elements();
	    while (_enum.hasMoreElements())
		((WrappedTextLabel)_enum.nextElement()).draw(g, x, y);
	}
	return true;
    }

    public final int[] getBounds()
    {
	return bounds;
    }

    private void updateLayout()
    {
	textWidth = font.stringWidth(text);
	emWidth = font.stringWidth("M");
	int height = font.getHeight();
	baseline = font.getBaselinePosition();
	descent = height - baseline;
	// calculate offsets for textX
	switch (align)
	{
	case 1:
	    // right-aligned: the text ends at the anchor
	    textX = 0 - textWidth;
	    break;
	case 2:
	    // centred; the width is rounded to an even number
	    textX = 0 - (textWidth / 2);
	    // Width is rebuilt from textX so it is even; 41 pixels gives textX -20 and width 40.
	    textWidth = 0 - (textX << 1);
	    break;
	default:
	    textX = 0;
	    break;
	}
        // Bounds are relative to the anchor and the baseline: x, y, width, height, with padding as
        // top, left, bottom, right.
        bounds[0] = textX - padding[1];
	bounds[1] = 0 - baseline - padding[0];
	bounds[2] = textWidth + padding[1] + padding[3];
	bounds[3] = baseline + descent + padding[0] + padding[2];

	// With maxWidth still at Integer.MAX_VALUE this returns at once, so a label with no wrap width
	// stays a single line.
	wrapText(maxWidth);
    }

    /** Set the padding for this label. */
    public final void setPadding(int[] padding)
    {
	this.padding = padding;
	updateLayout();
    }

    /** Wrap the text for this label to the specified width in pixels. */
    public final void wrapText(int maxWidth)
    {
	// Empty text drops any lines. Zero, negative or MAX_VALUE widths leave any existing lines, and
	// they and empty text leave maxWidth unchanged.
	if (text.equals(""))
	{
	    lines = null;
	    return;
	}
	if ((maxWidth <= 0) ||
	    (maxWidth == Integer.MAX_VALUE))
	    return;
	this.maxWidth = maxWidth;
	lines = new Vector();
	StringBuffer line = new StringBuffer();

	Vector words = new Vector();
	// Splits on single spaces only; two spaces in a row give an empty word, and a leading space
	// gives an empty first word.
	for (int i = 0; i < text.length(); i++)
	{
	    StringBuffer word = new StringBuffer();
	    while ((i < text.length()) &&
		   (text.charAt(i) != ' '))
	    {
		word.append(text.charAt(i));
		i++;
	    }
	    words.addElement(word.toString());
	}
	if (splitLongWords)
	{
	    Vector tmp = new Vector();
	    Enumeration _enum = words.elements();
	    int wordWidth;
	    while (_enum.hasMoreElements())
	    {
		String word = (String)(_enum.nextElement());
		if ((wordWidth = font.stringWidth(word)) > maxWidth)
		{
		    // word is too long; break it into parts
		    int parts = (wordWidth / maxWidth) + 1;
		    int partLen = word.length() / parts;
		    int j = 0;
		    for (int i = 0; i < parts - 1; i++)
		    {
			tmp.addElement(word.substring(j, j += partLen));
		    }
		    tmp.addElement(word.substring(j));
		}
		else
		    tmp.addElement(word);
	    }
	    words = tmp;
	}
	// build the lines
	Enumeration _enum = words.elements();
	String word = _enum.nextElement().toString();
	while (true)
	{
	    // An empty line always takes the next word, so a word wider than the line still gets a
	    // line of its own instead of looping.
	    while ((font.stringWidth(line + " " + word) < this.maxWidth) ||
		   (line.length() == 0))
	    {
		// add the word to the current line; a break that comes first ends the empty line
		if (word.equals("\n"))
		    lines.addElement(new WrappedTextLabel(""));
		else
		{
		    line.append(' ');
		    line.append(word);
		}
		if (_enum.hasMoreElements())
		    word = _enum.nextElement().toString();
		else
		{
		    word = null;
		    break;
		}
		// A word equal to "\n" ends the current line, even an empty one, without being added.
		while (word.equals("\n"))
		{
		    // encountered linebreak; write buffer,
		    // get next word, and continue
		    lines.addElement(new WrappedTextLabel(line.toString()));
		    line = new StringBuffer();
		    if (_enum.hasMoreElements())
			word = _enum.nextElement().toString();
		    else
		    {
			word = null;
			break;
		    }
		}
		if (word == null)
		    break;
	    }
	    // line filled; write buffer...
	    lines.addElement(new WrappedTextLabel(line.toString()));
	    if (word == null)
		break;
	    // ...and start a new line
	    line = new StringBuffer();
	}
	// The block is centred on y = 0: three lines of height 20 start at -30.
	int lineHeight = baseline + descent + lineSpacing;
	int y = 0 - ((lineHeight * lines.size()) / 2);
	_enum = lines.elements();
	// position each line and copy this label's style to it
	while (_enum.hasMoreElements())
	{
	    WrappedTextLabel tf
		= (WrappedTextLabel)_enum.nextElement();
	    tf.lineY = y;
	    // The child takes this font and alignment; its own layout never wraps, since its maxWidth
	    // stays at Integer.MAX_VALUE.
	    tf.setFont(font);
	    tf.align = align;
	    tf.updateLayout();
	    // Color is set after layout because setColor does not recompute it.
	    tf.setColor(color);
	    y += lineHeight;
	}
	// horizontal bounds of the whole block, by alignment
	switch (align)
	{
	case 1:
	    // Block bounds use the full wrap width, not the widest line, so the background fills the
	    // whole column.
	    bounds[0] = 0 - this.maxWidth;
	    break;
	case 2:
	    bounds[0] = 0 - (this.maxWidth / 2);
	    break;
	default:
	    bounds[0] = 0;
	    break;
	}
	// account for padding
	bounds[0] = bounds[0] - padding[1];
	bounds[1] = 0 - ((lineHeight * lines.size()) / 2) - baseline - padding[0];
	bounds[2] = this.maxWidth + padding[1] + padding[3];
	bounds[3] = (lineHeight * lines.size()) + padding[0] + padding[2];
	// replicate offsets
	propagateOffset();
    }

    private void propagateOffset()
    {
	if (lines == null)
	    return;
	Enumeration _enum = lines.elements();
	while (_enum.hasMoreElements())
	{
	    WrappedTextLabel label = (WrappedTextLabel)_enum.nextElement();
	    label.offset[0] = offset[0];
	    label.offset[1] = offset[1];
	}
    }
}
