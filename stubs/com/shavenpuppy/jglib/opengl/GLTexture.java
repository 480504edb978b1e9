/* Stand-in for com.shavenpuppy.jglib.opengl.GLTexture (the real engine cannot be had): a named 2D
 * texture placeholder. */
package com.shavenpuppy.jglib.opengl;

/**
 * A 2D texture.
 */
public class GLTexture extends GLBaseTexture {

	private static final long serialVersionUID = 1L;

	public GLTexture(String name) {
		super(name);
	}
}
