/* Stand-in for com.shavenpuppy.jglib.interpolators.SineInterpolator (the real engine cannot be had). */
package com.shavenpuppy.jglib.interpolators;

/**
 * Eases out: sin(ratio * pi / 2), with the ratio clamped to [0, 1].
 */
public class SineInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final SineInterpolator instance = new SineInterpolator();

	private SineInterpolator() {
	}

	@Override
	public float interpolate(float a, float b, float ratio) {
		ratio = Math.max(0.0f, Math.min(1.0f, ratio));
		return a + (b - a) * (float) Math.sin(ratio * Math.PI / 2.0);
	}
}
