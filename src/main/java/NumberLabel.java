public final class NumberLabel
   extends Group
{
   private String prefix;
   private Container panel;

   // Use this object to draw the number
   private TextNode text;

   // The number of digits to pad the number to (prefix not included)
   private int digits;

   private static Font2 font;
   private static TextStyle textStyle;
   public static int baseline = 0;

   static
   {
      textStyle = new TextStyle(loadFont().fontFace, 3, 56, ColorTable.width);
   }

   /**
    * Caches the font after the first load; the static initializer calls this, so the font and
    * baseline are set before any label is built.
    */
   public static Font2 loadFont()
   {
      if (NumberLabel.font != null)
      {
         return NumberLabel.font;
      }

      try
      {
         if ("/TeachersPetBold8px.gfnt".length() > 0)
         {
            NumberLabel.font = new Font2("/TeachersPetBold8px.gfnt");
            // Baseline is half the font height, e.g. ascent 6 and descent 2 give 4; it shifts both
            // name and value panels down by the same amount.
            baseline = (NumberLabel.font.ascent + NumberLabel.font.descent) / 2;
            return NumberLabel.font;
         }
      }
      catch (Exception e) {}

      // Load the default font if normal loading failed
      NumberLabel.font = ((BaseGame) ColorTable.game).createDefaultFont();
      baseline = (NumberLabel.font.ascent + NumberLabel.font.descent) / 2;
      return NumberLabel.font;
   }

   /**
    * Changing the font later does not affect labels already created, and textStyle keeps the face
    * chosen at class load.
    */
   public static void setFont(Font2 newFont)
   {
      NumberLabel.font = newFont;
      baseline = (NumberLabel.font.ascent + NumberLabel.font.descent) / 2;
   }

   public NumberLabel(String iName, int numDigits)
   {
      this(new Sprite(new TextNode(loadFont(), textStyle, iName, null)), ":", numDigits, 0);
   }

   /**
    * Initialize a number label.
    * @param name Panel to use
    * @param iPrefix Prefix of the text
    */
   private NumberLabel(Sprite name, String iPrefix, int numDigits, int widthBonus)
   {
      // The widthBonus argument is not passed on; 0 is always used, so the name panel shift
      // ignores it.
      this(new Container(name), iPrefix, numDigits, 0);
   }

   /**
    * Initialize a number label.
    * @param name Panel to use
    * @param iPrefix Prefix of the text
    */
   private NumberLabel(Container name, String iPrefix, int numDigits, int widthBonus)
   {
      super();

      if (font == null)
      {
         loadFont();
      }

      digits = numDigits;
      prefix = iPrefix;
      String initialText;

      // The initial text holds a zero padded to the digit count, so the value panel's bounds, used
      // to place the name panel, match a full-width number.
      if (numDigits > 0)
      {
         if (iPrefix == null)
         {
            initialText = ColorTable.padNumber(0, numDigits);
         }
         else
         {
            initialText = iPrefix + ColorTable.padNumber(0, numDigits);
         }
      }
      else if (iPrefix == null)
      {
         initialText = "0";
      }
      else
      {
         initialText = iPrefix + "0";
      }

      text = new TextNode(font, textStyle, initialText, null);
      panel = new Container(new Sprite(text));

      add(panel);

      // Align the name panel with the text
      name.shiftX(panel.getBounds()[0] - widthBonus);

      // Check if the name is a text node & align to baseline
      if (name.source.getFrameImage(0) instanceof TextNode)
      {
         name.offset[1] += baseline;
      }

      // Align the value panel to the baseline
      panel.offset[1] += baseline;

      add(name);
   }

   public final void setValue(int amt)
   {
      // With zero or negative digits the number is shown unpadded; a null prefix shows the number
      // alone.
      if (digits > 0)
      {
         if (prefix == null)
         {
            text.setText(ColorTable.padNumber(amt, digits));
         }
         else
         {
            text.setText(prefix + ColorTable.padNumber(amt, digits));
         }
      }
      else
      {
         if (prefix == null)
         {
            text.setText(String.valueOf(amt));
         }
         else
         {
            text.setText(prefix + String.valueOf(amt));
         }
      }
   }
}
