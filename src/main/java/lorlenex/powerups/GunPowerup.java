package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Fires faster
 */
public class GunPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public GunPowerup() {
		super("RAPID FIRE");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupRateAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.RAPIDFIRE);
		return true;
	}
}
