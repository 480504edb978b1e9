package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Bullets bounce off the edges of the screen
 */
public class BouncyPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public BouncyPowerup() {
		super("BOUNCY BULLETS");
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getBouncyPowerupAppearance());
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.BOUNCY);
		return true;
	}
}
