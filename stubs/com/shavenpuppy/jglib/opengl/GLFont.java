/* Stand-in for com.shavenpuppy.jglib.opengl.GLFont (the real engine cannot be had): a named font
 * placeholder. */
package com.shavenpuppy.jglib.opengl;

import com.shavenpuppy.jglib.Resource;

/**
 * A font.
 */
public class GLFont extends Resource {

	private static final long serialVersionUID = 1L;

	public GLFont(String name) {
		super(name);
	}
}
