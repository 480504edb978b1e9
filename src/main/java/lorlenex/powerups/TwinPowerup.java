package lorlenex.powerups;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;

/**
 * Fires two bullets side by side
 */
public class TwinPowerup extends Powerup {

	private static final long serialVersionUID = 1L;

	public TwinPowerup() {
		super("TWIN SHOT");
	}

	@Override
	protected void doSpawn() {
		// Res has no getter for this one
		setAppearance((Appearance) Resources.get("powerup.twinshot.animation"));
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		player.setBuff(Buff.TWINSHOT);
		return true;
	}
}
