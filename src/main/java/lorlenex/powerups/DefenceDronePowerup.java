/*
 * Collecting it spawns a DefenceDrone bound to the collecting player on the game screen. Unlike
 * the buff powerups, it sets no buff.
 */
package lorlenex.powerups;

import lorlenex.GameScreen;
import lorlenex.Res;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * A defence drone for the player who picks it up
 */
public class DefenceDronePowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public DefenceDronePowerup() {
		super("DEFENCE DRONE");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getDefenceDronePowerupAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		// A new drone is made on each pickup, so collecting two of these spawns two drones.
		new DefenceDrone(player).spawn(GameScreen.getInstance());
		return true;
	}
}
