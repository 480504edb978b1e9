/* Stand-in for net.puppygames.applet.Tickable (the real engine cannot be had): something a screen ticks
 * and updates until it is no longer active. */
package net.puppygames.applet;

/**
 * Ticked by a screen (see Screen.addTickable).
 */
public interface Tickable {

	void tick();

	/**
	 * Called each frame after the ticks.
	 */
	void update();

	/**
	 * @return false once the screen should drop it
	 */
	boolean isActive();
}
