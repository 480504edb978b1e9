/* Stand-in for com.shavenpuppy.jglib.interpolators.ColorInterpolator (the real engine cannot be had):
 * interpolates each channel of a colour. */
package com.shavenpuppy.jglib.interpolators;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Colour interpolation.
 */
public class ColorInterpolator {

	private ColorInterpolator() {
	}

	/**
	 * Puts the colour between from (ratio 0) and to (ratio 1) into dest.
	 * @return dest
	 */
	public static Color interpolate(ReadableColor from, ReadableColor to, float ratio, Interpolator how, Color dest) {
		dest.set(
				channel(from.getRed(), to.getRed(), ratio, how),
				channel(from.getGreen(), to.getGreen(), ratio, how),
				channel(from.getBlue(), to.getBlue(), ratio, how),
				channel(from.getAlpha(), to.getAlpha(), ratio, how));
		return dest;
	}

	private static int channel(int a, int b, float ratio, Interpolator how) {
		return Math.max(0, Math.min(255, Math.round(how.interpolate(a, b, ratio))));
	}
}
