/* Stand-in for com.shavenpuppy.jglib.algorithms.Bresenham (the real engine cannot be had): steps along
 * a line one adjacent tile at a time. */
package com.shavenpuppy.jglib.algorithms;

import java.io.Serializable;

/**
 * Bresenham's line algorithm, one step per call of next().
 */
public class Bresenham implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x, y, x1, y1, dx, dy, sx, sy, err;

	/**
	 * Starts a line from (x0, y0) to (x1, y1); the current tile is the start.
	 */
	public void plot(int x0, int y0, int x1, int y1) {
		x = x0;
		y = y0;
		this.x1 = x1;
		this.y1 = y1;
		dx = Math.abs(x1 - x0);
		dy = -Math.abs(y1 - y0);
		sx = x0 < x1 ? 1 : -1;
		sy = y0 < y1 ? 1 : -1;
		err = dx + dy;
	}

	/**
	 * Steps to the next tile.
	 * @return false once the line is finished (the end tile was already reached)
	 */
	public boolean next() {
		if (x == x1 && y == y1) {
			return false;
		}
		int e2 = 2 * err;
		if (e2 >= dy) {
			err += dy;
			x += sx;
		}
		if (e2 <= dx) {
			err += dx;
			y += sy;
		}
		return true;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
