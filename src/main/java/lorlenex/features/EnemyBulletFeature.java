/*
 * Holds the settings for one kind of enemy projectile: homing, acceleration, base speed, extra
 * speed per level, maximum speed and range, plus the names and resolved resources for its look and
 * its emitters. spawn builds a new EnemyBullet around this feature and spawns it on the game
 * screen. The bullet gets only this feature, and these values reach it through the getters.
 */
package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.ProjectileFeature;
import lorlenex.entities.EnemyBullet;

/**
 * An enemy bullet that moves and changes direction in realtime
 */
public class EnemyBulletFeature extends Feature implements ProjectileFeature {
	private static final long serialVersionUID = 1L;

	// Movement

	private float homing;
	private float acceleration;
	private float speed;
	private float speedPerLevel;
	private float maxSpeed;

	// Apperance bits
	
	private String appearance;
	private String emitter;
	private String flash;
	private String explode;

	private float range;

	// Resources
	
	private transient LayersFeature appearanceResource;
	private transient EmitterFeature emitterResource;
	private transient EmitterFeature flashResource;
	private transient EmitterFeature explodeResource;
	
	/**
	 * Constructor for EnemyBulletFeature.
	 */
	public EnemyBulletFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/* (non-Javadoc)
	 * @see lorlenex.ProjectileFeature#spawn(lorlenex.Entity)
	 */
	@Override
	public EnemyBullet spawn(Entity firer) {
		// The firer is not passed in, so each new bullet knows only this feature and not who fired
		// it.
		EnemyBullet ret = new EnemyBullet(this);
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	public float getHoming() {
		return homing;
	}

	public float getAcceleration() {
		return acceleration;
	}

	public float getSpeed() {
		return speed;
	}

	public float getSpeedPerLevel() {
		return speedPerLevel;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public LayersFeature getAppearance() {
		return appearanceResource;
	}

	public EmitterFeature getEmitter() {
		return emitterResource;
	}

	public EmitterFeature getFlash() {
		return flashResource;
	}

	public EmitterFeature getExplode() {
		return explodeResource;
	}

	public float getRange() {
		return range;
	}

}
