/* Stand-in for net.puppygames.applet.widgets.Beam (the real engine cannot be had): a textured line; it
 * keeps nothing and nothing is drawn. */
package net.puppygames.applet.widgets;

import java.io.Serializable;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A line from one point to another.
 */
public class Beam implements Serializable {

	private static final long serialVersionUID = 1L;

	public void setStartColor(ReadableColor startColor) {
	}

	public void setEndColor(ReadableColor endColor) {
	}

	public void setAlpha(int alpha) {
	}

	public void setWidth(float width) {
	}

	public void setLocation(float x0, float y0, float x1, float y1) {
	}

	public void render(SimpleRenderer renderer) {
	}
}
