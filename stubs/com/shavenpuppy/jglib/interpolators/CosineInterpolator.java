/* Stand-in for com.shavenpuppy.jglib.interpolators.CosineInterpolator (the real engine cannot be had). */
package com.shavenpuppy.jglib.interpolators;

/**
 * Eases in and out: (1 - cos(ratio * pi)) / 2, with the ratio clamped to [0, 1].
 */
public class CosineInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final CosineInterpolator instance = new CosineInterpolator();

	private CosineInterpolator() {
	}

	@Override
	public float interpolate(float a, float b, float ratio) {
		ratio = Math.max(0.0f, Math.min(1.0f, ratio));
		return a + (b - a) * (float) ((1.0 - Math.cos(ratio * Math.PI)) / 2.0);
	}
}
