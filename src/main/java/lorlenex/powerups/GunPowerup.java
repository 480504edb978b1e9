/*
 * Grants the RAPIDFIRE buff via BuffPowerup.collect, and shows Res's rate powerup appearance once
 * spawned.
 */
package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;

/**
 * Fires faster
 */
public class GunPowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public GunPowerup() {
		super("RAPID FIRE", Buff.RAPIDFIRE);
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupRateAppearance());
	}
}
