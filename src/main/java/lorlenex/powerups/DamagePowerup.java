/*
 * Gives the player the POWERBOOST buff through BuffPowerup.collect, and shows the gun powerup
 * appearance from Res once spawned.
 */
package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;

/**
 * Fires the next gun up
 */
public class DamagePowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public DamagePowerup() {
		super("POWER BOOST", Buff.POWERBOOST);
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupGunAppearance());
	}
}
