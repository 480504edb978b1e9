/* Stand-in for net.puppygames.applet.TickableObject (the real engine cannot be had): an ad-hoc
 * renderable owned by a screen; its render() runs each frame, and what it hands to the renderer
 * calls is not run (there is no GL context). */
package net.puppygames.applet;

import com.shavenpuppy.jglib.opengl.GLRenderable;
import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * Rendered by its screen each frame.
 */
public abstract class TickableObject implements SimpleRenderer {

	private Screen screen;
	private int layer;

	/** Index of the next vertex */
	private short vertices;

	/**
	 * Draw (called by the screen each frame).
	 */
	protected abstract void render();

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void spawn(Screen newScreen) {
		screen = newScreen;
		screen.addObject(this);
	}

	public void remove() {
		if (screen != null) {
			screen.removeObject(this);
			screen = null;
		}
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
