package lorlenex.entities;

import java.util.prefs.Preferences;

import lorlenex.Collectable;
import lorlenex.Entity;
import lorlenex.WeaponFirer;
import lorlenex.features.LayersFeature;

/**
 * A friendly pet drone
 */
public abstract class Pet extends Entity implements Collectable, WeaponFirer {

	/** For serialization */
	private static final long serialVersionUID = 1L;

	/** As a Collectable, we don't count as fruit */
	public final boolean isFruit() {
		// This is final, so no pet can count as fruit.
		return false;
	}

	// Entity boilerplate
	@Override
	protected void doRespawn() {
	}

	// Entity boilerplate
	public boolean canCollide() {
		// Pets are always collidable, with a fixed radius of 6.
		return true;
	}

	// Entity boilerplate
	public void onCollision(Entity entity) {
		// This is double dispatch: the other entity decides what touching a pet does.
		entity.onCollisionWithPet(this);
	}
	
	/** 
	 * Get the collision radius
	 */
	public float getRadius() {
		// This is smaller than a powerup's 7 and a lying mine's 8.
		return 6f;
	}
	
	/**
	 * Write checkpoint
	 * @param node
	 */
	public abstract void writeCheckPoint(Preferences node);
	
	/**
	 * Load checkpoint
	 * @param node
	 */
	public abstract void loadCheckPoint(Preferences node);

	/**
	 * Apply the next Powerup
	 */
	public abstract void buff();
	
	/**
	 * @return the current level
	 */
	public abstract int getLevel();
	
	/**
	 * Don't want the pet on any layers
	 */
	public final void requestSetLayers(LayersFeature newLayers) {
	}
	
	/**
	 * Don't want the pet on any layers
	 */
	public void forceSetLayers(LayersFeature newLayers) {
	}
	
	/**
	 * @return the name of the Pet
	 */
	public abstract String getName();
	
	/**
	 * @return the total number of kills
	 */
	public abstract int getKills();
	
	/**
	 * Set the total number of kills
	 * @param kills
	 */
	public abstract void setKills(int kills);
	
	/**
	 * @return the number of kills to next levelup
	 */
	public abstract int getKillsToLevelUp();
	
	/**
	 * @return the ticks to the next levelup
	 */
	public abstract int getLevelUpTick();
	
	/**
	 * Award the "Max Pet Level" achievement
	 */
	public abstract void awardMaxLevelCheevo();
}
