/* Stand-in for com.shavenpuppy.jglib.sound.SoundEffect (the real engine cannot be had): a playing sound
 * that does nothing. */
package com.shavenpuppy.jglib.sound;

/**
 * A sound being played.
 */
public class SoundEffect {

	public void setGain(float gain, Object owner) {
	}

	public void stop(Object owner) {
	}
}
