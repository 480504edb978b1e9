package lorlenex;

/**
 * A Feature that has the ability to spawn projectiles.
 */
public interface ProjectileFeature {

	/**
	 * Spawns a projectile.
	 * @param target the target
	 * @return the Projectile
	 */
	Projectile spawn(Entity target);
	
}
