/* Stand-in for com.shavenpuppy.jglib.openal.ALStream (the real engine cannot be had): a named music
 * placeholder; nothing is played. */
package com.shavenpuppy.jglib.openal;

import com.shavenpuppy.jglib.Resource;

/**
 * Streamed music.
 */
public class ALStream extends Resource {

	private static final long serialVersionUID = 1L;

	public ALStream(String name) {
		super(name);
	}
}
