/* Stand-in for what net.puppygames.applet's Effect and TickableObject share as renderers (the real
 * engine cannot be had): render() runs each frame, and what it hands to the renderer calls is not run
 * (there is no GL context). */
package net.puppygames.applet;

import com.shavenpuppy.jglib.opengl.GLRenderable;
import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * Rendered by its screen each frame.
 */
public abstract class ScreenRenderer implements SimpleRenderer {

	/** Index of the next vertex */
	private short vertices;

	/**
	 * Draw (called by the screen each frame).
	 */
	protected void render() {
	}

	@Override
	public void glRender(GLRenderable renderable) {
	}

	@Override
	public void glRender(int glMode, short[] indices) {
	}

	@Override
	public short glVertex2f(float x, float y) {
		return vertices++;
	}

	@Override
	public void glTexCoord2f(float u, float v) {
	}

	@Override
	public void glColor4ub(byte r, byte g, byte b, byte a) {
	}
}
