package lorlenex.entities;

import lorlenex.Entity;
import lorlenex.Movement;
import lorlenex.features.GidrahFeature;

/**
 * An enemy. GidrahFeature.GidrahInstance is the only kind; brains, movements, bullets and the game
 * state reach it through these methods.
 */
public abstract class Gidrah extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the feature this gidrah was made from
	 */
	public abstract GidrahFeature getFeature();

	/**
	 * BossTest tells the boss apart from the other entities by this.
	 */
	public abstract boolean isBoss();

	/**
	 * @return true if touching it hurts
	 */
	public abstract boolean isDangerous();

	public abstract boolean isAlive();

	/**
	 * @return true if bullets bounce off it
	 */
	public abstract boolean isArmoured();

	/**
	 * Kept apart from isArmoured; each is answered by the implementation.
	 */
	public abstract boolean isShielded();

	public abstract boolean isMissile();

	public abstract boolean isOrbiter();

	/**
	 * @return true if it was spawned by another gidrah
	 */
	public abstract boolean isSpawned();

	/**
	 * Kills the gidrah, optionally awarding its score and dropping its dot.
	 */
	public abstract void kill(boolean award, boolean drop);

	/**
	 * @return the share of the boss's dangerous turrets still dangerous
	 */
	public abstract float getDangerousTurretsRatio();

	/**
	 * Fires the gidrah's bullet at tx, ty.
	 */
	public abstract void shoot(float tx, float ty);

	public abstract int getLevel();

	public abstract void layMine();

	/**
	 * @return ticks to wait before the next queued gidrah spawns
	 */
	public abstract int getDelay();

	/**
	 * Places the gidrah just off one edge of the screen.
	 */
	public abstract void setStartOffscreen();

	public abstract Movement getMovement();

	public abstract void setMovement(Movement movement);

	/**
	 * Slides the gidrah in over ticks from its position plus x, y.
	 */
	public abstract void setSpawnFrom(int ticks, float x, float y);

	public abstract void setParent(Gidrah parent);

	public abstract Gidrah getParent();

	public abstract void setStillAppearance(boolean still);

	public abstract void setLayersAngle(int angle);
}
