/* Stand-in for net.puppygames.applet.effects.Emitter (the real engine cannot be had): a running particle
 * emitter, on its screen until removed; no particles are made. */
package net.puppygames.applet.effects;

/**
 * A particle emitter on a screen, spawned by an EmitterFeature.
 */
public class Emitter extends Effect {

	private static final long serialVersionUID = 1L;

	Emitter() {
	}

	public void setLocation(float x, float y) {
	}

	/**
	 * @param angle direction of emission, in degrees
	 */
	public void setAngle(float angle) {
	}

	/**
	 * @param floor the y at which particles stop
	 */
	public void setFloor(float floor) {
	}
}
