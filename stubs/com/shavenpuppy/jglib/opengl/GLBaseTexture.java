/* Stand-in for com.shavenpuppy.jglib.opengl.GLBaseTexture (the real engine cannot be had): a named
 * texture placeholder; binding does nothing. */
package com.shavenpuppy.jglib.opengl;

import com.shavenpuppy.jglib.Resource;

/**
 * A texture.
 */
public class GLBaseTexture extends Resource {

	private static final long serialVersionUID = 1L;

	public GLBaseTexture(String name) {
		super(name);
	}

	/**
	 * Binds the texture (nothing here).
	 */
	public void render() {
	}
}
