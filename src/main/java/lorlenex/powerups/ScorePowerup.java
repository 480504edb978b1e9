/*
 * Adds BONUS points to the shared game score when picked up.
 */
package lorlenex.powerups;

import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Bonus points
 */
public class ScorePowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	/** Points awarded */
	private static final int BONUS = 5000;

	public ScorePowerup() {
		// The label is built from BONUS, so the shown text follows it: 5000 gives "5000 POINTS".
		super(BONUS + " POINTS");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupBonusAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		Lorlenex.getGameState().addScore(BONUS);
		return true;
	}
}
