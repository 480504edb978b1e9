package lorlenex.features;

import com.shavenpuppy.jglib.opengl.GLTexture;
import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.ProjectileFeature;
import lorlenex.entities.Bomb;

/**
 * Bomb DOM feature
 */
public class BombFeature extends Feature implements ProjectileFeature {

	/** Poor man's serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/** If this can be fired by the player */
	private boolean player;
	
	/** If this is a grenade */
	private boolean grenade;
	
	/** Speed of bomb */
	private float bulletSpeed;
	
	/** Radius of blast */
	private float blastRadius;
	
	/** Acceleration */
	private float acceleration;
	
	/** Duration of blast */
	private int blastDuration;

	/** Fade duration after the blast */
	private int fadeDuration;
	
	/** Blast alpha */
	private int blastAlpha = 128;
	
	/** Names of emitter to allocate */
	private String emitter;
	/**
	 * Names of the flash and blast emitters.
	 */
	private String flash;
	private String blast;
	
	/** Name of a sprite appearance */
	private String appearance;
	
	/** Name of a texture */
	private String texture;
	
	/** Fuse delay */
	private int delay;
	
	/** Resources to unpack */
	private transient LayersFeature appearanceResource;
	/**
	 * Transient resources that are filled in from the matching name fields when the feature is
	 * created.
	 */
	private transient GLTexture textureResource;
	private transient EmitterFeature emitterResource, flashResource, blastResource;
	
	/**
	 * Constructor
	 * @param name
	 */
	public BombFeature(String name) {
		super(name);
		setAutoCreated();
	}
	
	/**
	 * @see lorlenex.ProjectileFeature#spawn(lorlenex.Entity)
	 */
	public Bomb spawn(Entity firer) {
		Bomb ret = new Bomb(firer, this);
		ret.spawn(GameScreen.getInstance());
		return ret;
	}
	
	/**
	 * @return the player
	 */
	public boolean isPlayer() {
		return player;
	}

	/**
	 * @return the grenade
	 */
	public boolean isGrenade() {
		return grenade;
	}

	/**
	 * @return the bulletSpeed
	 */
	public float getBulletSpeed() {
		return bulletSpeed;
	}
	
	/**
	 * @return the blastRadius
	 */
	public float getBlastRadius() {
		return blastRadius;
	}

	/**
	 * @return the blastDuration
	 */
	public int getBlastDuration() {
		return blastDuration;
	}
	
	/**
	 * @return the fadeDuration
	 */
	public int getFadeDuration() {
		return fadeDuration;
	}
	
	/**
	 * @return the blastAlpha
	 */
	public int getBlastAlpha() {
		return blastAlpha;
	}

	/**
	 * @return the emitter
	 */
	public EmitterFeature getEmitter() {
		return emitterResource;
	}

	/**
	 * @return the blastEmitter
	 */
	public EmitterFeature getBlast() {
		return blastResource;
	}

	/**
	 * @return the texture
	 */
	public GLTexture getTexture() {
		return textureResource;
	}

	/**
	 * @return the appearance
	 */
	public LayersFeature getAppearance() {
		return appearanceResource;
	}

	/**
	 * @return the delay
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * @return the flashEmitter
	 */
	public EmitterFeature getFlash() {
		return flashResource;
	}

	/**
	 * @return the acceleration
	 */
	public float getAcceleration() {
		return acceleration;
	}

}
