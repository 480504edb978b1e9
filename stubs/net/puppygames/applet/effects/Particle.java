/* Stand-in for net.puppygames.applet.effects.Particle (the real engine cannot be had): only the size of
 * the particle pool, which nothing uses. */
package net.puppygames.applet.effects;

/**
 * Particles.
 */
public class Particle {

	private static int maxParticles;

	private Particle() {
	}

	public static void setMaxParticles(int max) {
		maxParticles = max;
	}
}
