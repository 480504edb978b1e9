/* Stand-in for net.puppygames.applet.effects.Particle (the real engine cannot be had): there is no
 * particle pool, so its size is not kept. */
package net.puppygames.applet.effects;

/**
 * Particles.
 */
public class Particle {

	private Particle() {
	}

	public static void setMaxParticles(int max) {
	}
}
