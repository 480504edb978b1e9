/* Stand-in for net.puppygames.applet.shared.Score (the real engine cannot be had): one hiscore entry. */
package net.puppygames.applet.shared;

import java.io.Serializable;

/**
 * A score to put in the hiscore table.
 */
public class Score implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mode;
	private final int points;

	/**
	 * @param mode e.g. "2P", or null
	 */
	public Score(String game, int version, String mode, String name, long installation, int points, String medals, boolean submit) {
		this.mode = mode;
		this.points = points;
	}

	public int getPoints() {
		return points;
	}

	public String getMode() {
		return mode;
	}
}
