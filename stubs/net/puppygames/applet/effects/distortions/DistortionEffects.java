/* Stand-in for net.puppygames.applet.effects.distortions.DistortionEffects (the real engine cannot be
 * had): the current full-screen roll, colour and noise effects, held and not drawn. */
package net.puppygames.applet.effects.distortions;

/**
 * Full-screen distortion effects.
 */
public class DistortionEffects {

	private static RollEffect rollEffect;
	private static ColorEffect colorEffect;
	private static HorizontalNoiseEffect horizontalNoiseEffect;

	private DistortionEffects() {
	}

	public static void setRollEffect(RollEffect effect) {
		rollEffect = effect;
	}

	public static void setColorEffect(ColorEffect effect) {
		colorEffect = effect;
	}

	public static void setHorizontalNoiseEffect(HorizontalNoiseEffect effect) {
		horizontalNoiseEffect = effect;
	}

	/**
	 * The picture rolls.
	 */
	public static class RollEffect {
		private final int duration;
		private final float amount;

		public RollEffect(int duration, float amount) {
			this.duration = duration;
			this.amount = amount;
		}
	}

	/**
	 * The colours separate.
	 */
	public static class ColorEffect {
		private final int duration, fadeDuration, minAmount, maxAmount;

		public ColorEffect(int duration, int fadeDuration, int minAmount, int maxAmount) {
			this.duration = duration;
			this.fadeDuration = fadeDuration;
			this.minAmount = minAmount;
			this.maxAmount = maxAmount;
		}
	}

	/**
	 * Horizontal noise lines.
	 */
	public static class HorizontalNoiseEffect {
		private final int duration, fadeDuration;
		private final float amount;

		public HorizontalNoiseEffect(int duration, int fadeDuration, float amount) {
			this.duration = duration;
			this.fadeDuration = fadeDuration;
			this.amount = amount;
		}
	}
}
