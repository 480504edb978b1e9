/* Stand-in for com.shavenpuppy.jglib.sprites.Animation (the real engine cannot be had): a named
 * placeholder; nothing is animated. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.Resource;

/**
 * An animation a sprite plays.
 */
public class Animation extends Resource implements Appearance {

	private static final long serialVersionUID = 1L;

	public Animation(String name) {
		super(name);
	}
}
