package lorlenex;

import lorlenex.entities.DotType;

/**
 * The kinds of gidrah
 */
public enum GidrahType {

	/**
	 * Fields are score, base hit points, wave quantity and dot type. A wave holds between a share
	 * of the quantity and all of it, depending on difficulty; each kind's budget is charged at its
	 * dot's value.
	 */
	DRONE(10, 2, 8, DotType.NORMAL),
	SUPPORT(50, 6, 4, DotType.MEDIUM),
	EXOTIC(100, 12, 2, DotType.LARGE),
	/**
	 * A boss works out its own hit points and scatters its own dots, so it has none here. With 0
	 * hit points pet lasers, which bosses ignore, never pick it as their target.
	 */
	BOSS(25000, 0, 1, null);

	/** The score for a kill */
	private final int score;
	/** The base hit points */
	private final int hitPoints;
	/** The most in one wave */
	private final int quantity;
	/** The dot dropped on death, or null */
	private final DotType dotType;

	/**
	 * @param score
	 * @param hitPoints
	 * @param quantity
	 * @param dotType
	 */
	private GidrahType(int score, int hitPoints, int quantity, DotType dotType) {
		this.score = score;
		this.hitPoints = hitPoints;
		this.quantity = quantity;
		this.dotType = dotType;
	}

	/**
	 * @return Returns the score.
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @return Returns the hitPoints.
	 */
	public int getHitPoints() {
		// This is 0 for BOSS; a boss's real hit points are not held here.
		return hitPoints;
	}

	/**
	 * @return Returns the quantity.
	 */
	public int getQuantity() {
		// A wave holds at most this many of the kind; for BOSS it is 1.
		return quantity;
	}

	/**
	 * @return Returns the dotType, or null.
	 */
	public DotType getDotType() {
		// This is null for BOSS, so callers must check before using it.
		return dotType;
	}

}
