/* Stand-in for com.shavenpuppy.jglib.opengl.GLRenderable (the real engine cannot be had). */
package com.shavenpuppy.jglib.opengl;

/**
 * Raw GL drawing, run in draw order (never run here: there is no GL context).
 */
public interface GLRenderable {

	void render();
}
