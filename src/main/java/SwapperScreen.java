import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * SwapperScreen - mode 0: a board of six jewels. A swap of two neighbours that lines up three or
 * more of one jewel removes them, else it swaps back; the columns above the gaps fall as
 * FallingColumns and the hidden rows above the board refill. No swap left ends the game.
 */
public final class SwapperScreen extends Screen {
	public static int jewelWidth;
	public static int jewelHeight;
	/** The gap between cells: rows are jewelHeight + cellSize apart. */
	public static int cellSize;
	/** The y of the special jewels in blast.png. */
	public static int specialsY;
	/** Rows of the grid: the visible ones and as many hidden above them. */
	public static int gridHeight;
	public static int visibleRows;

	static {
		jewelWidth = Screen.unit * 3 / 2;
		jewelHeight = jewelWidth;
		cellSize = ((BaseGame) ColorTable.game).gridStep;
		specialsY = jewelHeight * 2;
	}

	/** The jewel of each cell, -1 when empty; y = 0 is the bottom row. */
	public int[][] grid;
	public Sprite jewelSprites;
	public Sprite bombSprite;
	public Sprite missileSprite;
	public Sprite plusSprite;
	public Sprite plusSprite2;

	private Container[][] tiles;
	private int columns;
	private int boardX, boardY;
	private int score;
	private int selectedX = -1, selectedY;
	// the last swap, until its lines are looked for
	private int[] swapped;
	// the board changed since lines were last looked for
	private boolean changed;
	private boolean idle;
	private int falling;
	private Container cursor, selection;

	public SwapperScreen(BaseGame g) {
		super(g);
	}

	public final void startGame() {
		loadSprites();
		columns = game.gridSize;
		int pitch = jewelHeight + cellSize;
		// The row count is capped by the column count and by the height left after the borders,
		// two units and the padding.
		visibleRows = Math.min(columns, (ColorTable.height - 2 * game.borderWidth - 2 * unit - game.padding) / pitch);
		// There are as many hidden rows above as visible ones, a supply for refills.
		gridHeight = visibleRows * 2;
		// Centres the board across the screen.
		boardX = (ColorTable.width - columns * pitch) / 2;
		boardY = ColorTable.height - game.borderWidth - visibleRows * pitch;
		grid = new int[columns][gridHeight];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < gridHeight; y++) {
				// Re-rolls until the jewel does not finish three in a row with the two to its left
				// or below. Those are its only filled neighbours so far, so the board starts with
				// no lines.
				do {
					grid[x][y] = ColorTable.nextInt(6);
				} while ((x >= 2 && grid[x - 1][y] == grid[x][y] && grid[x - 2][y] == grid[x][y])
						|| (y >= 2 && grid[x][y - 1] == grid[x][y] && grid[x][y - 2] == grid[x][y]));
			}
		}
		buildTiles();
		addHudLabel(game.getProperty("G_SCORE"), 6);
		score = 0;
		// 2 is play; onTick and the input ignore every other state.
		state = 2;
		changed = true;
	}

	public final void onSave() throws IOException {
		buildTiles();
	}

	private void loadSprites() {
		try {
			Image img = ColorTable.createImage("blast.png");
			// Cuts 11 frames, eight to a row, then takes frames 6 and 9 from the specials row.
			// Tiles use frames 0 to 5, one per jewel.
			jewelSprites = new Sprite(img, 0, 0, jewelWidth, jewelHeight, 11, 15, 8);
			jewelSprites.setFrameImage(new Config(img, jewelWidth, specialsY, jewelWidth, jewelHeight), 6);
			jewelSprites.setFrameImage(new Config(img, jewelWidth << 1, specialsY, jewelWidth, jewelHeight), 9);
			bombSprite = new Sprite(img, 0, specialsY + jewelHeight, jewelWidth, jewelHeight, 1);
			missileSprite = new Sprite(img, jewelWidth, specialsY + jewelHeight, jewelWidth, jewelHeight, 1);
			plusSprite = new Sprite(img, 0, jewelHeight << 2, jewelWidth, jewelHeight, 1);
			plusSprite2 = new Sprite(img, jewelWidth, jewelHeight << 2, jewelWidth, jewelHeight, 1);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Makes the scene from the grid: a tile for each jewel, the cursor and the selection. */
	private void buildTiles() {
		tiles = new Container[columns][gridHeight];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < gridHeight; y++) {
				if (grid[x][y] >= 0) {
					newTile(x, y);
				}
			}
		}
		// jewelWidth + cellSize is the pitch, so the cursor is two pixels larger than a cell and
		// the selection two more, leaving both visible around a cell.
		int size = jewelWidth + cellSize + 2;
		cursor = new Container(new Sprite(new Marker(size, size, pointsColor, false)));
		// Drawn above the tiles, which sit at z 200.
		addSprite(cursor, 300);
		selection = new Container(new Sprite(new Marker(size + 2, size + 2, messageColor, false)));
		addSprite(selection, 301);
		falling = 0;
		swapped = null;
		changed = true;
	}

	private void newTile(int x, int y) {
		int[] r = cellRect(x, y);
		Container tile = new Container(r[0] + r[2] / 2, r[1] + r[3] / 2, new Sprite(jewelSprites.getFrameImage(grid[x][y])));
		// Jewels in the hidden rows have tiles but are not drawn.
		if (y >= visibleRows) {
			tile.hide();
		}
		tiles[x][y] = tile;
		addSprite(tile, 200);
	}

	/** The cell at x, y with the gap around its jewel, in the field's coordinates. */
	public final int[] cellRect(int x, int y) {
		int pitch = jewelHeight + cellSize;
		// Row 0 is at the bottom: with 8 visible rows, y = 0 is at boardY + 7 × pitch, and the
		// hidden rows sit above boardY.
		return new int[] {boardX + x * pitch, boardY + (visibleRows - 1 - y) * pitch, pitch, pitch};
	}

	public final Container tileAt(int x, int y) {
		return tiles[x][y];
	}

	/**
	 * Lands the column on the row it tries when the cell under it is filled or it is on row 0:
	 * its jewels go back into the grid and the board.
	 */
	public final boolean placeColumn(FallingColumn column) {
		int x = column.gridX;
		// The column lands only on row 0 or on a filled cell; otherwise it falls on.
		if (column.gridY > 0 && grid[x][column.gridY - 1] < 0) {
			return false;
		}
		Container[] lifted = new Container[column.members.size()];
		column.members.copyInto(lifted);
		int k = 0;
		// cellIndices may hold -1. Only filled cells take a lifted tile, in order, so the members
		// must match the filled indices from the bottom up.
		for (int i = 0; i < column.cellIndices.length; i++) {
			int y = column.gridY + i;
			grid[x][y] = column.cellIndices[i];
			if (grid[x][y] >= 0) {
				Container tile = lifted[k++];
				// Tile coords were relative to the column; adding its position makes them field
				// coordinates again.
				tile.coords[0] += column.coords[0];
				tile.coords[1] += column.coords[1];
				addSprite(tile, 200);
				if (y < visibleRows) {
					tile.show();
				}
				else {
					tile.hide();
				}
				tiles[x][y] = tile;
			}
		}
		column.kill();
		// Pairs with the increment in fall().
		falling--;
		changed = true;
		return true;
	}

	public final boolean onTick() {
		if (state != 2) return true;
		boolean moving = falling > 0;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < gridHeight; y++) {
				if (tiles[x][y] != null) {
					int[] r = cellRect(x, y);
					// Moves at least one pixel a tick, so a slideDepth of 0 still moves the tiles.
					moving |= slide(tiles[x][y], r[0] + r[2] / 2, r[1] + r[3] / 2, Math.max(1, game.slideDepth));
				}
			}
		}
		int[] r = cellRect(cursorX, cursorY);
		cursor.coords[0] = r[0] + r[2] / 2;
		cursor.coords[1] = r[1] + r[3] / 2;
		// With nothing selected, the hidden selection is still placed at the cursor's cell.
		if (selectedX >= 0) {
			r = cellRect(selectedX, selectedY);
			selection.show();
		}
		else {
			selection.hide();
		}
		selection.coords[0] = r[0] + r[2] / 2;
		selection.coords[1] = r[1] + r[3] / 2;
		idle = false;
		// Lines are looked for only once every tile and column is at rest. fall() runs only when
		// nothing moves.
		if (moving || fall()) {
			return true;
		}
		if (changed) {
			changed = false;
			// A removal keeps changed set, so lines formed by the refill are found as a chain.
			// Clearing swapped keeps the swap that made the line.
			if (removeLines()) {
				swapped = null;
				changed = true;
				return true;
			}
			// A swap that made no line is swapped back. swapped is cleared so the reversal is not
			// itself reversed.
			if (swapped != null) {
				swap(swapped[0], swapped[1], swapped[2], swapped[3]);
				swapped = null;
				return true;
			}
			// With no swap left, the state becomes 1, and after 48 ticks the game over message
			// shows.
			if (!canSwap()) {
				state = 1;
				changeState(6, 48);
				return true;
			}
		}
		// Input is taken only in this state; choose ignores it otherwise.
		idle = true;
		return true;
	}

	/**
	 * Refills the hidden rows, then lifts each column above its lowest gap into a FallingColumn.
	 * True when one falls.
	 */
	private boolean fall() {
		for (int x = 0; x < columns; x++) {
			// The hidden rows are refilled first, so every gap has jewels above it to drop.
			for (int y = visibleRows; y < gridHeight; y++) {
				if (grid[x][y] < 0) {
					grid[x][y] = ColorTable.nextInt(6);
					newTile(x, y);
				}
			}
		}
		for (int x = 0; x < columns; x++) {
			int gap = 0;
			// Finds the lowest gap, then the first jewel above it. Everything from there up is
			// lifted into one column.
			while (gap < gridHeight && grid[x][gap] >= 0) {
				gap++;
			}
			int top = gap;
			while (top < gridHeight && grid[x][top] < 0) {
				top++;
			}
			if (top >= gridHeight) continue;
			FallingColumn column = new FallingColumn(this, x, top);
			for (int y = top; y < gridHeight; y++) {
				tiles[x][y] = null;
			}
			for (int i = 0; i < column.members.size(); i++) {
				Container tile = (Container) column.members.elementAt(i);
				// Made relative to the column, which placeColumn undoes.
				tile.coords[0] -= column.coords[0];
				tile.coords[1] -= column.coords[1];
			}
			column.stepsPerRow = 3;
			falling++;
			addSprite(column, 200);
		}
		// Also counts the columns still falling from earlier ticks.
		return falling > 0;
	}

	/** Whether the jewel at x, y stands in a line of three or more in the visible rows. */
	private boolean lineAt(int x, int y) {
		int jewel = grid[x][y];
		if (jewel < 0) return false;
		// Rows count across all columns, but columns count only up to the last visible row, so
		// hidden jewels never make a line. For example, the same jewel at x = 2, 3 and 4 gives
		// right - left = 2, a line.
		int left = x, right = x, down = y, up = y;
		while (left > 0 && grid[left - 1][y] == jewel) left--;
		while (right < columns - 1 && grid[right + 1][y] == jewel) right++;
		while (down > 0 && grid[x][down - 1] == jewel) down--;
		while (up < visibleRows - 1 && grid[x][up + 1] == jewel) up++;
		return right - left >= 2 || up - down >= 2;
	}

	private boolean removeLines() {
		// All hits are marked before any is removed, so crossing lines are removed whole.
		boolean[][] hit = new boolean[columns][visibleRows];
		int count = 0;
		int[] first = null;
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < visibleRows; y++) {
				hit[x][y] = lineAt(x, y);
			}
		}
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < visibleRows; y++) {
				if (hit[x][y]) {
					// The points show where the first removed tile stood.
					first = first != null ? first : tiles[x][y].coords;
					tiles[x][y].kill();
					tiles[x][y] = null;
					grid[x][y] = -1;
					count++;
				}
			}
		}
		if (count > 0) {
			// 10 points a jewel: a line of three gives 30, and an L of five gives 50.
			score += 10 * count;
			setHudValue(game.getProperty("G_SCORE"), score);
			explode(10 * count, first[0], first[1]);
		}
		return count > 0;
	}

	private void swap(int x1, int y1, int x2, int y2) {
		// Swaps both the grid and the tiles; onTick then slides the tiles to their new cells.
		int jewel = grid[x1][y1];
		grid[x1][y1] = grid[x2][y2];
		grid[x2][y2] = jewel;
		Container tile = tiles[x1][y1];
		tiles[x1][y1] = tiles[x2][y2];
		tiles[x2][y2] = tile;
		changed = true;
	}

	/** Whether any swap of two visible neighbours makes a line. */
	private boolean canSwap() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < visibleRows; y++) {
				for (int d = 0; d < 2; d++) {
					// d = 0 tries the right neighbour and d = 1 the one above, so each pair is
					// tried once.
					int x2 = x + 1 - d, y2 = y + d;
					if (x2 >= columns || y2 >= visibleRows) continue;
					// Each swap is tried in place and undone, so the board ends as it was.
					swap(x, y, x2, y2);
					boolean line = lineAt(x, y) || lineAt(x2, y2);
					swap(x, y, x2, y2);
					if (line) return true;
				}
			}
		}
		return false;
	}

	/** Selects the cell, or swaps it with the selected neighbour. */
	private void choose(int x, int y) {
		if (!idle) return;
		// Only a neighbour sharing a side swaps. The selected cell itself deselects, and any other
		// cell is selected instead.
		if (selectedX >= 0 && Math.abs(selectedX - x) + Math.abs(selectedY - y) == 1) {
			swap(selectedX, selectedY, x, y);
			// Kept so onTick can undo the swap if it makes no line.
			swapped = new int[] {selectedX, selectedY, x, y};
			selectedX = -1;
			idle = false;
		}
		else if (selectedX == x && selectedY == y) {
			selectedX = -1;
		}
		else {
			selectedX = x;
			selectedY = y;
		}
	}

	public final void keyPressed(int key) {
		if (state == 2 && moveCursor(key, columns, visibleRows)) {
			choose(cursorX, cursorY);
		}
	}

	public final boolean handlePointer(int event, int x, int y) {
		// The menu icon takes the press first.
		if (!super.handlePointer(event, x, y) && event == 408033 && state == 2 && pointAt(x, y, columns, visibleRows)) {
			choose(cursorX, cursorY);
		}
		return true;
	}

	public final int getScore() {
		return score;
	}
}
