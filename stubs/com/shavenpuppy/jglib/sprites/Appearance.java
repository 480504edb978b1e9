/* Stand-in for com.shavenpuppy.jglib.sprites.Appearance (the real engine cannot be had): what a sprite
 * can look like, an image or an animation. */
package com.shavenpuppy.jglib.sprites;

import java.io.Serializable;

/**
 * Implemented by SpriteImage and Animation.
 */
public interface Appearance extends Serializable {
}
