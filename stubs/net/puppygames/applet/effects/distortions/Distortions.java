/* Stand-in for net.puppygames.applet.effects.distortions.Distortions (the real engine cannot be had):
 * screen-space warps, which are not drawn. */
package net.puppygames.applet.effects.distortions;

/**
 * Per-frame screen warps.
 */
public class Distortions {

	private Distortions() {
	}

	/**
	 * Queue a warp of the rectangle for this frame (dropped: nothing is drawn).
	 */
	public static void addDistortion(float x, float y, float w, float h, float amount) {
	}
}
