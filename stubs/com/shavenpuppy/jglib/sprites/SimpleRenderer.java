/* Stand-in for com.shavenpuppy.jglib.sprites.SimpleRenderer (the real engine cannot be had): the
 * drawing calls of effects; implementations queue nothing, as there is no GL context. */
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.opengl.GLRenderable;

/**
 * Takes vertices and GL callbacks in draw order.
 */
public interface SimpleRenderer {

	void glRender(GLRenderable renderable);

	void glRender(int glMode, short[] indices);

	/**
	 * @return the index of the vertex just added
	 */
	short glVertex2f(float x, float y);

	void glTexCoord2f(float u, float v);

	/**
	 * Sets the colour of the vertices added next.
	 */
	void glColor4ub(byte r, byte g, byte b, byte a);
}
