/* Stand-in for com.shavenpuppy.jglib.resources.Range (the real engine cannot be had): a float range
 * loaded from XML as "min,max" or "v". */
package com.shavenpuppy.jglib.resources;

import java.io.Serializable;

import com.shavenpuppy.jglib.util.Util;

/**
 * A range of values.
 */
public class Range implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float min, max;

	public Range(float min, float max) {
		this.min = min;
		this.max = max;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	/**
	 * @return a value drawn uniformly from [min, max]
	 */
	public float getValue() {
		return min + Util.random() * (max - min);
	}
}
