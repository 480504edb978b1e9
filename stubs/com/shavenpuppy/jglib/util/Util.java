/* Stand-in for com.shavenpuppy.jglib.util.Util (the real engine cannot be had): random numbers and a
 * line-to-point distance. */
package com.shavenpuppy.jglib.util;

import java.util.Random;

/**
 * Static helpers.
 */
public class Util {

	private static final Random RANDOM = new Random();

	private Util() {
	}

	/**
	 * @return a uniform int in [min, max], both ends included (the bounds are swapped when min > max)
	 */
	public static int random(int min, int max) {
		if (min > max) {
			int t = min;
			min = max;
			max = t;
		}
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * @return a uniform float in [0, 1)
	 */
	public static float random() {
		return RANDOM.nextFloat();
	}

	/**
	 * @return the distance from (px, py) to the segment (x0, y0)-(x1, y1), or -1 when the point's
	 *         projection falls outside the segment
	 */
	public static double distanceFromLineToPoint(float x0, float y0, float x1, float y1, float px, float py) {
		double dx = x1 - x0, dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		double u = len2 == 0.0 ? 0.0 : ((px - x0) * dx + (py - y0) * dy) / len2;
		if (u < 0.0 || u > 1.0) {
			return -1;
		}
		return Math.hypot(x0 + u * dx - px, y0 + u * dy - py);
	}
}
