package lorlenex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorlenex.entities.Dot;

/**
 * The 20 x 20 grid of 16 pixel tiles: which tiles gidrahs stand on, which are mined, and the dots
 * on each. Tiles off the grid are never occupied, mined or dotted, and setting them does nothing.
 */
public class GameMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Tiles across and down */
	private static final int SIZE = 20;

	/** Tiles a gidrah stands on */
	private final boolean[][] occupied = new boolean[SIZE][SIZE];

	/** Tiles with a mine */
	private final boolean[][] mined = new boolean[SIZE][SIZE];

	/** Dots on each tile, or null when none */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final List<Dot>[][] dots = new List[SIZE][SIZE];

	/**
	 * Every accessor goes through this check, which is what makes off-grid tiles read as empty.
	 */
	private static boolean isOnGrid(int tx, int ty) {
		return tx >= 0 && tx < SIZE && ty >= 0 && ty < SIZE;
	}

	public boolean isOccupied(int tx, int ty) {
		return isOnGrid(tx, ty) && occupied[tx][ty];
	}

	public void setOccupied(int tx, int ty, boolean occupied) {
		if (isOnGrid(tx, ty)) {
			this.occupied[tx][ty] = occupied;
		}
	}

	public boolean isMined(int tx, int ty) {
		return isOnGrid(tx, ty) && mined[tx][ty];
	}

	public void setMined(int tx, int ty, boolean mined) {
		if (isOnGrid(tx, ty)) {
			this.mined[tx][ty] = mined;
		}
	}

	public void addDot(int tx, int ty, Dot dot) {
		if (isOnGrid(tx, ty)) {
			if (dots[tx][ty] == null) {
				// A list is made only when a tile gets its first dot.
				dots[tx][ty] = new ArrayList<Dot>(1);
			}
			// The same dot may be added twice; removeDot takes away one copy.
			dots[tx][ty].add(dot);
		}
	}

	public void removeDot(int tx, int ty, Dot dot) {
		if (isOnGrid(tx, ty) && dots[tx][ty] != null) {
			dots[tx][ty].remove(dot);
			// An emptied list is dropped, so "no dots" is always null, never an empty list.
			if (dots[tx][ty].isEmpty()) {
				dots[tx][ty] = null;
			}
		}
	}

	/**
	 * @return the dots on the tile, or null when there are none
	 */
	public List<Dot> getDots(int tx, int ty) {
		// The map's own list is returned, so changing it changes the map.
		return isOnGrid(tx, ty) ? dots[tx][ty] : null;
	}
}
