/* Stand-in for com.shavenpuppy.jglib.openal.ALBuffer (the real engine cannot be had): a named sound
 * placeholder with its own gain; nothing is played. */
package com.shavenpuppy.jglib.openal;

import com.shavenpuppy.jglib.Resource;

/**
 * A sound sample.
 */
public class ALBuffer extends Resource {

	private static final long serialVersionUID = 1L;

	/** The buffer's own gain */
	private float gain = 1.0f;

	public ALBuffer(String name) {
		super(name);
	}

	public float getGain() {
		return gain;
	}
}
