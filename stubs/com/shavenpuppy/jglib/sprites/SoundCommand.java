/* Stand-in for com.shavenpuppy.jglib.sprites.SoundCommand (the real engine cannot be had): no animation
 * plays sounds here, so the default attenuator is not kept. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.resources.AttenuatorFeature;

/**
 * Plays a sound from an animation.
 */
public class SoundCommand {

	public static void setDefaultAttenuator(AttenuatorFeature attenuator) {
	}
}
