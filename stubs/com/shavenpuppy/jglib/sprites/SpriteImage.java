/* Stand-in for com.shavenpuppy.jglib.sprites.SpriteImage (the real engine cannot be had): a named
 * placeholder; nothing is drawn. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.Resource;

/**
 * An image a sprite shows.
 */
public class SpriteImage extends Resource implements Appearance {

	private static final long serialVersionUID = 1L;

	public SpriteImage(String name) {
		super(name);
	}
}
