/*
 * Raises the shared game state's shield count by one on pickup, never beyond
 * LorlenexGameState.MAX_SHIELDS.
 */
package lorlenex.powerups;

import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * One more shield, up to the maximum
 */
public class ShieldPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public ShieldPowerup() {
		super("EXTRA SHIELD");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupShieldAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		LorlenexGameState gameState = Lorlenex.getGameState();
		// Math.min clamps the count, so a pickup at the maximum leaves it where it is and collect
		// still returns true.
		gameState.setShields(Math.min(LorlenexGameState.MAX_SHIELDS, gameState.getShields() + 1));
		return true;
	}
}
