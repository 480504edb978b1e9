/* Stand-in for com.shavenpuppy.jglib.interpolators.LinearInterpolator (the real engine cannot be had). */
package com.shavenpuppy.jglib.interpolators;

/**
 * Linear, with the ratio clamped to [0, 1].
 */
public class LinearInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final LinearInterpolator instance = new LinearInterpolator();

	private LinearInterpolator() {
	}

	@Override
	public float interpolate(float a, float b, float ratio) {
		ratio = Math.max(0.0f, Math.min(1.0f, ratio));
		return a + (b - a) * ratio;
	}
}
