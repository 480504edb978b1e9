/* Stand-in for com.shavenpuppy.jglib.sprites.SoundCommand (the real engine cannot be had): only the
 * default attenuator is kept. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.resources.AttenuatorFeature;

/**
 * Plays a sound from an animation.
 */
public class SoundCommand extends Command {

	private static final long serialVersionUID = 1L;

	private static AttenuatorFeature defaultAttenuator;

	public static void setDefaultAttenuator(AttenuatorFeature attenuator) {
		defaultAttenuator = attenuator;
	}

	@Override
	public boolean execute(Sprite target) {
		return false;
	}
}
