/**
 * Palette - the base colour that initPalette builds the game's palette from.
 */
public final class Palette {
	/**
	 * Three components, 0 to 255 each, all at 255 unless changed.
	 */
	public static int[] baseColor = {255, 255, 255};
}
