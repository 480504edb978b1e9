/*
 * Grants the THREEWAY buff via BuffPowerup.collect when picked up, and uses Res's three-way
 * appearance once spawned.
 */
package lorlenex.powerups;

import lorlenex.Res;
import lorlenex.entities.Buff;

/**
 * Two more shots at 45 degrees
 */
public class ThreeWayPowerup extends BuffPowerup {

	private static final long serialVersionUID = 1L;

	public ThreeWayPowerup() {
		super("THREE WAY SHOT", Buff.THREEWAY);
	}

	@Override
	protected void doSpawn() {
		setAppearance(Res.getThreeWayPowerupAppearance());
	}
}
