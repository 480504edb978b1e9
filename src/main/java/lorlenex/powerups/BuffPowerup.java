package lorlenex.powerups;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * A powerup that gives the player who picks it up a buff
 */
abstract class BuffPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	private final Buff buff;

	BuffPowerup(String type, Buff buff) {
		super(type);
		this.buff = buff;
	}

	@Override
	protected boolean collect(Player player) {
		// super.collect runs first, then the buff is handed to the player.
		super.collect(player);
		player.setBuff(buff);
		return true;
	}
}
