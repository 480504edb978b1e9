package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Two more shots at 45 degrees
 */
public class ThreeWayPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public ThreeWayPowerup() {
		super("THREE WAY SHOT");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getThreeWayPowerupAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.THREEWAY);
		return true;
	}
}
