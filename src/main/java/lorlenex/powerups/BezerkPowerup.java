package lorlenex.powerups;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;

/**
 * Fires the best gun at the fastest rate for a while
 */
public class BezerkPowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public BezerkPowerup() {
		super("BEZERK!", Buff.BEZERK);
	}

	@Override
	protected void doSpawn() {
		// Res has no getter for this one
		setAppearance((Appearance) Resources.get("powerup.bezerk.animation"));
	}

	@Override
	protected boolean collect(Player player) {
		// The buff is set first, so resetFire picks up the bezerk rate.
		super.collect(player);
		// Start at the bezerk rate straight away
		player.resetFire();
		return true;
	}
}
