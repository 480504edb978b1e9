/* Stand-in for com.shavenpuppy.jglib.interpolators.OpenLinearInterpolator (the real engine cannot be had). */
package com.shavenpuppy.jglib.interpolators;

/**
 * Linear, not clamped: ratios outside [0, 1] extrapolate.
 */
public class OpenLinearInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final OpenLinearInterpolator instance = new OpenLinearInterpolator();

	private OpenLinearInterpolator() {
	}

	@Override
	public float interpolate(float a, float b, float ratio) {
		return a + (b - a) * ratio;
	}
}
