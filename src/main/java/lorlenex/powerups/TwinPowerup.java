package lorlenex.powerups;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import lorlenex.entities.Buff;

/**
 * Fires two bullets side by side
 */
public class TwinPowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public TwinPowerup() {
		super("TWIN SHOT", Buff.TWINSHOT);
	}

	@Override
	protected void doSpawn() {
		// Res has no getter for this one
		setAppearance((Appearance) Resources.get("powerup.twinshot.animation"));
	}
}
