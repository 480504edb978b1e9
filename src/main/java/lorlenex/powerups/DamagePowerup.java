package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Fires the next gun up
 */
public class DamagePowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public DamagePowerup() {
		super("POWER BOOST");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getPowerupGunAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.POWERBOOST);
		return true;
	}
}
