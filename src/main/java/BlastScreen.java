/*
 * Plays a same-colour blast game on a grid of columns by rows, where y = 0 is the bottom row.
 * startGame sizes the board from game.gridSize and the screen, fills each cell with a random
 * hoodie 0 to 5 and builds one container a cell. Each tick slides the tiles toward their cells'
 * centres and marks the group under the cursor. A key or tap blasts that group, compacts each
 * column downward and scores 10 a hoodie, and the game ends once no two touching cells match.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * BlastScreen - mode 1: a board of hoodies. Choosing a hoodie blasts its connected group of the
 * same hoodie when the group has two or more, and the hoodies above drop into the gaps. No group
 * left ends the game.
 */
public final class BlastScreen extends Screen {
	/** Frames 0-5 the hoodies, 6 joker, 7 doom, 8 copper, 9 granny. */
	public static Sprite[] specialSprites;
	public static Sprite bombsterSprite;
	public static int tileWidth;
	public static int tileHeight;
	public static int bombsterX;
	public static int bombsterY;
	public static int bombsterWidth;
	public static int bombsterHeight;
	public static int[] highlightColor;
	public static int[] accentColor;
	public static boolean highlightEnabled;

	static {
		// Taken from Screen.unit when the class is first initialised: with 12-pixel units a tile
		// is 18 square, and the bombster region starts 90 pixels down and is 36 square.
		tileWidth = Screen.unit * 3 / 2;
		tileHeight = tileWidth;
		bombsterX = 0;
		bombsterY = tileHeight * 5;
		bombsterWidth = tileWidth * 2;
		bombsterHeight = tileHeight * 2;
	}

	/** The hoodie of each cell, -1 when empty; y = 0 is the bottom row. */
	int[][] grid;
	private Container[][] tiles;
	private Container[][] marks;
	private int columns, rows;
	private int boardX, boardY, pitch;
	private int score;
	private Container cursor;

	public BlastScreen(BaseGame g) {
		super(g);
	}

	public final void startGame() {
		loadSprites();
		columns = game.gridSize;
		pitch = tileHeight + game.gridStep;
		// Rows fit the height left after the borders, two units and the padding, capped at the
		// column count: a 320-high field with borders of 4, units of 18 and padding 6 leaves 270,
		// which at a pitch of 29 gives 9 rows, cut to 8 for 8 columns.
		rows = Math.min(columns, (ColorTable.height - 2 * game.borderWidth - 2 * unit - game.padding) / pitch);
		boardX = (ColorTable.width - columns * pitch) / 2;
		boardY = ColorTable.height - game.borderWidth - rows * pitch;
		grid = new int[columns][rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				grid[x][y] = ColorTable.nextInt(6);
			}
		}
		buildTiles();
		addHudLabel(game.getProperty("G_SCORE"), 6);
		score = 0;
		// State 2 is the only one in which keys and taps blast.
		state = 2;
	}

	public final void onSave() throws IOException {
		// keepScreen kills every container of the layer before calling this, so the scene is made
		// again from grid.
		buildTiles();
	}

	private void loadSprites() {
		try {
			Image img = ColorTable.createImage("blast.png");
			int offx = 0;
			int offy = 0;
			specialSprites = new Sprite[11];
			// Walks the sheet left to right, wrapping to the next row of tiles at the image's
			// right edge.
			for (int i = 0; i < 10; i++) {
				specialSprites[i] = new Sprite(img, offx, offy, tileWidth, tileHeight, 1);
				offx += tileWidth;
				if (offx >= img.getWidth()) {
					offx = 0;
					offy += tileHeight;
				}
			}
			bombsterSprite = new Sprite(img, bombsterX, bombsterY, bombsterWidth, bombsterHeight, 2);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Makes the scene from the grid: the tiles, their highlight marks and the cursor. */
	private void buildTiles() {
		tiles = new Container[columns][rows];
		marks = new Container[columns][rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				int[] r = cellRect(x, y);
				// Every cell gets a mark, empty or not; marks draw above tiles (250 over 200) and
				// the cursor above both (300).
				marks[x][y] = new Container(r[0] + r[2] / 2, r[1] + r[3] / 2, new Sprite(new Marker(pitch, pitch, highlightColor, false)));
				addSprite(marks[x][y], 250);
				if (grid[x][y] >= 0) {
					tiles[x][y] = new Container(r[0] + r[2] / 2, r[1] + r[3] / 2, specialSprites[grid[x][y]].cloneFrame());
					addSprite(tiles[x][y], 200);
				}
			}
		}
		cursor = new Container(new Sprite(new Marker(pitch + 2, pitch + 2, accentColor, false)));
		addSprite(cursor, 300);
	}

	public final int[] cellRect(int x, int y) {
		// Rows count upward from the bottom: with 8 rows, y = 0 has its top at boardY + 7 * pitch.
		return new int[] {boardX + x * pitch, boardY + (rows - 1 - y) * pitch, pitch, pitch};
	}

	/** Marks the cells of the group of x, y in the grid given, and counts them. */
	private int group(int x, int y, int hoodie, boolean[][] found) {
		// An empty cell has hoodie -1 and so gives 0, as do cells off the board, already found or
		// of another hoodie.
		if (x < 0 || y < 0 || x >= columns || y >= rows || found[x][y] || hoodie < 0 || grid[x][y] != hoodie) {
			return 0;
		}
		found[x][y] = true;
		return 1 + group(x - 1, y, hoodie, found) + group(x + 1, y, hoodie, found)
				+ group(x, y - 1, hoodie, found) + group(x, y + 1, hoodie, found);
	}

	/** Blasts the group at x, y when it has two or more hoodies; the ones above drop. */
	private void blast(int x, int y) {
		boolean[][] found = new boolean[columns][rows];
		int count = group(x, y, grid[x][y], found);
		if (count < 2) return;
		// Taken before the columns shift, so the explosion shows at the chosen cell.
		int[] r = cellRect(x, y);
		for (int cx = 0; cx < columns; cx++) {
			// to is the next slot from the bottom that a kept cell falls to: a column A, X, B with
			// X found becomes A, B, empty, and B's tile moves down with it for onTick to slide.
			int to = 0;
			for (int cy = 0; cy < rows; cy++) {
				if (found[cx][cy]) {
					tiles[cx][cy].kill();
					continue;
				}
				grid[cx][to] = grid[cx][cy];
				tiles[cx][to++] = tiles[cx][cy];
			}
			for (; to < rows; to++) {
				grid[cx][to] = -1;
				tiles[cx][to] = null;
			}
		}
		score += 10 * count;
		setHudValue(game.getProperty("G_SCORE"), score);
		explode(10 * count, r[0] + r[2] / 2, r[1] + r[3] / 2);
		if (!hasGroup()) {
			state = 1;
			changeState(6, 48);
		}
	}

	private boolean hasGroup() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				// Checking only the right and upper neighbours still covers every touching pair;
				// the grid >= 0 test keeps two empty cells from counting.
				if (grid[x][y] >= 0 && ((x + 1 < columns && grid[x + 1][y] == grid[x][y])
						|| (y + 1 < rows && grid[x][y + 1] == grid[x][y]))) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean onTick() {
		boolean[][] found = new boolean[columns][rows];
		// On an empty cell the group is empty, so no mark shows.
		group(cursorX, cursorY, grid[cursorX][cursorY], found);
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				int[] r = cellRect(x, y);
				if (tiles[x][y] != null) {
					slide(tiles[x][y], r[0] + r[2] / 2, r[1] + r[3] / 2, Math.max(1, game.slideDepth));
				}
				if (highlightEnabled && found[x][y]) {
					marks[x][y].show();
				}
				else {
					marks[x][y].hide();
				}
			}
		}
		int[] r = cellRect(cursorX, cursorY);
		cursor.coords[0] = r[0] + r[2] / 2;
		cursor.coords[1] = r[1] + r[3] / 2;
		return true;
	}

	public final void keyPressed(int key) {
		if (state == 2 && moveCursor(key, columns, rows)) {
			blast(cursorX, cursorY);
		}
	}

	public final boolean handlePointer(int event, int x, int y) {
		// The base class sees the pointer first; only a press in state 2 that pointAt places on a
		// cell blasts.
		if (!super.handlePointer(event, x, y) && event == 408033 && state == 2 && pointAt(x, y, columns, rows)) {
			blast(cursorX, cursorY);
		}
		return true;
	}

	public final int getScore() {
		return score;
	}
}
