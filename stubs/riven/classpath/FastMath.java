/* Stand-in for riven.classpath.FastMath (the real library cannot be had): trigonometry in degrees and
 * fast rounding, computed with java.lang.Math. */
package riven.classpath;

/**
 * Maths in degrees.
 */
public final class FastMath {

	private FastMath() {
	}

	public static float sinDeg(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cosDeg(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	/**
	 * @return the angle of (x, y) in degrees, in (-180, 180]
	 */
	public static float atan2Deg(float y, float x) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public static float abs(float x) {
		return Math.abs(x);
	}

	public static int fastFloor(float x) {
		return (int) Math.floor(x);
	}

	public static int fastCeil(float x) {
		return (int) Math.ceil(x);
	}
}
