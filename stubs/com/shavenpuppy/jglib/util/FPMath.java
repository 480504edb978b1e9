/* Stand-in for com.shavenpuppy.jglib.util.FPMath (the real engine cannot be had): 16.16 fixed point,
 * with angles as fractions of a turn (65536 = one turn). */
package com.shavenpuppy.jglib.util;

/**
 * Fixed point maths.
 */
public class FPMath {

	public static final int ONE = 65536;
	public static final int HALF = ONE / 2;
	public static final int EIGHTH = ONE / 8;

	private FPMath() {
	}

	/**
	 * @return x in 16.16 fixed point
	 */
	public static int fpValue(double x) {
		return (int) (x * ONE);
	}

	/**
	 * @return the angle in radians as a fraction of a turn, 65536 per turn
	 */
	public static int fpYaklyDegrees(double radians) {
		return (int) (radians / (2.0 * Math.PI) * ONE);
	}
}
