package lorlenex;

import java.io.Serializable;

public interface Weapon extends Serializable {

	/**
	 * Fire
	 * @param fromX
	 * @param fromY
	 */
	void fire(float fromX, float fromY);

	/**
	 * Called once per game tick to advance the weapon's state.
	 */
	void tick();

	/**
	 * @return true if this weapon is dangerous
	 */
	boolean isDangerous();

	void prime();

	void reload();

	void finish();

	/**
	 * Destroy it!
	 */
	boolean destroy();

	/**
	 * @return true if this weapon is in a "ready to fire" state
	 */
	boolean isReady();

}
