/* Stand-in for com.shavenpuppy.jglib.openal.ALBuffer (the real engine cannot be had): a named sound
 * placeholder at full gain; nothing is played. */
package com.shavenpuppy.jglib.openal;

import com.shavenpuppy.jglib.Resource;

/**
 * A sound sample.
 */
public class ALBuffer extends Resource {

	private static final long serialVersionUID = 1L;

	public ALBuffer(String name) {
		super(name);
	}

	/**
	 * @return the buffer's own gain: 1
	 */
	public float getGain() {
		return 1.0f;
	}
}
