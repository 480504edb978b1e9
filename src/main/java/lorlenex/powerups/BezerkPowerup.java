package lorlenex.powerups;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Fires the best gun at the fastest rate for a while
 */
public class BezerkPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public BezerkPowerup() {
		super("BEZERK!");
	}

	@Override
	protected void doSpawn() {
		// Res has no getter for this one
		setAppearance((Appearance) Resources.get("powerup.bezerk.animation"));
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.BEZERK);
		// Start at the bezerk rate straight away
		player.resetFire();
		return true;
	}
}
