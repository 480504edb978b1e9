package lorlenex.entities;

/**
 * Different types of collectable, killable dots
 */
public enum DotType {

	/**
	 * Fields are expiry ticks, animation resource, collect emitter resource, cash value, radius
	 * and nerf flag. Bigger dots are worth more but expire sooner.
	 */
	NORMAL(300, "spideroid.dot.small.spawn.anim", "dot.collect.emitter", 10, 4f, false),
	MEDIUM(250, "spideroid.dot.medium.spawn.anim", "dot.collect.emitter", 25, 5f, false),
	LARGE(200, "spideroid.dot.large.spawn.anim", "dot.collect.emitter", 100, 6f, false),
	/**
	 * Nerf dots are worth nothing, last longest, and are never slurped; Dot excludes them from the
	 * spawned-dot and cash potential counts.
	 */
	NERF(1200, "nerfroid.dot.spawn.anim", "nerfdot.collect.emitter", 0, 2f, true);

	/** Duration until decay  */
	private final int expiryTime;
	/** The animation resource */
	private final String animation;
	/** The collect emitter resource */
	private final String collectEmitter;
	/** The cash value */
	private final int value;
	/** The radius */
	private final float radius;
	/** True if it's a nerf dot */
	private final boolean nerf;
	
	/**
	 * @param expiryTime
	 * @param animation
	 * @param collectEmitter
	 * @param value
	 * @param radius
	 * @param nerf
	 */
	private DotType(int expiryTime, String animation, String collectEmitter, int value, float radius, boolean nerf) {
		this.expiryTime = expiryTime;
		this.animation = animation;
		this.collectEmitter = collectEmitter;
		this.value = value;
		this.radius = radius;
		this.nerf = nerf;
	}

	/**
	 * @return Returns the expiryTime.
	 */
	public int getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @return Returns the animation.
	 */
	public String getAnimation() {
		return animation;
	}

	/**
	 * @return Returns the collectEmitter.
	 */
	public String getCollectEmitter() {
		return collectEmitter;
	}

	/**
	 * @return Returns the value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return Returns the radius.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * @return Returns the nerf.
	 */
	public boolean isNerf() {
		return nerf;
	}
	
}
