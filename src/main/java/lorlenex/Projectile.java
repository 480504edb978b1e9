package lorlenex;

import net.puppygames.applet.Screen;

/**
 * A projectile spawned by a ProjectileFeature
 */
public interface Projectile {

	/**
	 * Initialises this projectile
	 * @param x the x position
	 * @param y the y position
	 * @param tx the target x
	 * @param ty the target y
	 */
	void init(float x, float y, float tx, float ty);
	
	/**
	 * Call to spawn an active projectile
	 * @param screen the Screen
	 */
	void spawn(Screen screen);
	
}
