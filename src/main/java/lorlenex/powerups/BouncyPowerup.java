package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;

/**
 * Bullets bounce off the edges of the screen
 */
public class BouncyPowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public BouncyPowerup() {
		super("BOUNCY BULLETS", Buff.BOUNCY);
	}

	@Override
	protected void doSpawn() {
		// The look is set on spawn, not in the constructor.
		setAppearance(Res.getBouncyPowerupAppearance());
	}
}
