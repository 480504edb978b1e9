/* Stand-in for net.puppygames.applet.effects.distortions.DistortionEffects (the real engine cannot be
 * had): the full-screen roll, colour and noise effects, neither kept nor drawn. */
package net.puppygames.applet.effects.distortions;

/**
 * Full-screen distortion effects.
 */
public class DistortionEffects {

	private DistortionEffects() {
	}

	public static void setRollEffect(RollEffect effect) {
	}

	public static void setColorEffect(ColorEffect effect) {
	}

	public static void setHorizontalNoiseEffect(HorizontalNoiseEffect effect) {
	}

	/**
	 * The picture rolls.
	 */
	public static class RollEffect {

		public RollEffect(int duration, float amount) {
		}
	}

	/**
	 * The colours separate.
	 */
	public static class ColorEffect {

		public ColorEffect(int duration, int fadeDuration, int minAmount, int maxAmount) {
		}
	}

	/**
	 * Horizontal noise lines.
	 */
	public static class HorizontalNoiseEffect {

		public HorizontalNoiseEffect(int duration, int fadeDuration, float amount) {
		}
	}
}
