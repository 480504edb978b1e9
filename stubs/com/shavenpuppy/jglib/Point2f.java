/* Stand-in for com.shavenpuppy.jglib.Point2f (the real engine cannot be had): a float point. */
package com.shavenpuppy.jglib;

/**
 * A point with float coordinates.
 */
public class Point2f {

	private float x, y;

	public Point2f() {
	}

	public Point2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Copies the other point's coordinates.
	 */
	public void setLocation(Point2f p) {
		x = p.x;
		y = p.y;
	}
}
