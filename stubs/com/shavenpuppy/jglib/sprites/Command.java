/* Stand-in for com.shavenpuppy.jglib.sprites.Command (the real engine cannot be had): an animation
 * command; nothing runs animations here. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.Resource;

/**
 * A step of an animation, run against a sprite.
 */
public abstract class Command extends Resource {

	private static final long serialVersionUID = 1L;

	/**
	 * Runs the command on the sprite.
	 */
	public abstract boolean execute(Sprite target);
}
