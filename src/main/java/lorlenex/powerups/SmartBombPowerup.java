/*
 * Gives the collecting player one more smart bomb through the shared game state.
 */
package lorlenex.powerups;

import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * One more smart bomb, up to the maximum
 */
public class SmartBombPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public SmartBombPowerup() {
		super("SMART BOMB");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupSmartBombAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		// Only the increment of 1 is passed here, with no clamp of its own, unlike ShieldPowerup.
		Lorlenex.getGameState().addSmartBombs(1);
		return true;
	}
}
