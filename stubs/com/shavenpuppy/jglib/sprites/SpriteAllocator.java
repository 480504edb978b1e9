/* Stand-in for com.shavenpuppy.jglib.sprites.SpriteAllocator (the real engine cannot be had). */
package com.shavenpuppy.jglib.sprites;

/**
 * Hands out sprites.
 */
public interface SpriteAllocator {

	/**
	 * @return a new sprite owned by owner
	 */
	Sprite allocateSprite(Object owner);
}
