/* Stand-in for com.shavenpuppy.jglib.sound.OggVorbis (the real engine cannot be had): no decoding. */
package com.shavenpuppy.jglib.sound;

/**
 * Ogg Vorbis decoding settings.
 */
public class OggVorbis {

	private OggVorbis() {
	}

	public static void setInitialOutputSize(int bytes) {
	}
}
