import java.util.Enumeration;
import java.util.Vector;

/**
 * FallingColumn - class that encompasses jewels and defines falling behaviour
 * after removing jewels. Itself is a Group sprite.
 * 
 */
public final class FallingColumn extends Group {
	private SwapperScreen board;
    private long fixedY;
	int stepsPerRow;
	private int stepCounter;
	int gridX;
	int gridY;
	private Vector tiles = new Vector();
	// saved information about falling jewels
	int[] cellIndices;
	
	public FallingColumn(SwapperScreen screen, int g_x, int g_y) {
		super();
		
		board = screen;
		// One slot per cell from g_y down to the bottom row; slots stay -1 where the grid cell was
		// empty.
		cellIndices = new int[SwapperScreen.gridHeight - g_y];
		gridX = g_x;
		// gridY starts one row above the first lifted cell and is the row the column tries to land
		// on.
		gridY = g_y-1;
		int i;
		for (i=0; i < cellIndices.length; i++) {
			cellIndices[i] = -1;
		}
		
		i = 0;
		while (g_y < SwapperScreen.gridHeight) {
			// Each non-negative cell is moved into the column and cleared on the board, so the
			// board no longer holds those tiles.
			cellIndices[i] = screen.grid[g_x][g_y];
			if (cellIndices[i] >= 0) {
				final Container jw = screen.tileAt(g_x, g_y);
				add(jw);
				// remove jewel indexing from board
				screen.grid[g_x][g_y] = -1;

				// Tiles start hidden; refreshVisibility shows those within the visible rows.
				jw.hide();
				tiles.addElement(jw);
			}
			i++;
			g_y ++;
		}
		
		setX(board.cellRect(gridX, 0)[0]+SwapperScreen.cellSize/2);
		// place the column one row below its top cell
		moveToRow(gridY);
		// This second call overrides the first, so the column starts at the row of its first
		// lifted cell.
		moveToRow(gridY + 1);
		refreshVisibility();
	}
	
	private void moveToRow(int grid_y) {
		int new_y = board.cellRect(0, grid_y)[1]+SwapperScreen.cellSize/2+SwapperScreen.jewelHeight;
		setY(new_y);
		fixedY = Fixed64.toFixed(super.coords[1]);
		stepCounter = 0;
	}
	
	public final boolean update() {
		if (stepsPerRow > 0) {
			stepCounter++;
			// After stepsPerRow frames the column snaps to the row exactly, removing
			// fixed-point drift, then tries to land.
			if (stepCounter == stepsPerRow) {
				moveToRow(gridY);
				
				// try to place column
				if (board.placeColumn(this)) {
					stepsPerRow = 0;
				}
				else {
					// If it cannot be placed, the column keeps falling one more row.
					gridY--;
					refreshVisibility();
				}
				stepCounter = 0;
			}
			else {
				// Each frame moves one row height divided by the frame count; a row of 30 pixels
				// over 3 steps moves 10 per frame.
				fixedY += Fixed64.div(Fixed64.toFixed(SwapperScreen.jewelHeight + SwapperScreen.cellSize), Fixed64.toFixed(stepsPerRow));
				super.coords[1] = (int) Fixed64.toInt(fixedY);
			}
		}
				
		return true;
	}
	
	private final void refreshVisibility() {
		Enumeration en_tiles = tiles.elements();
		// The first tile sits one row below gridY; each next tile is one row lower.
		int tile_grid_y = gridY + 1;
		while (en_tiles.hasMoreElements()) {
			Container tile = (Container)en_tiles.nextElement();
			// make fallen tiles visible
			if (tile_grid_y <= SwapperScreen.visibleRows
			|| tile_grid_y <= (SwapperScreen.visibleRows + 1) && gridY > 0 && board.grid[gridX][gridY-1] < 0) {
				tile.show();
			}	
			tile_grid_y++;
		}
	}
	
	public final boolean isFalling() {
		if (stepsPerRow > 0) return true;
		return false;
	}

	public final String toString() {
		return super.toString()
				+" grid_x="+gridX+", grid_y="+gridY
				+", n_steps_y="+stepCounter;
	}
}
