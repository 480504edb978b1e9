/* Stand-in for net.puppygames.applet.widgets.Beam (the real engine cannot be had): a textured line that
 * holds its state; nothing is drawn. */
package net.puppygames.applet.widgets;

import java.io.Serializable;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A line from one point to another.
 */
public class Beam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReadableColor startColor, endColor;
	private int alpha = 255;
	private float width;
	private float x0, y0, x1, y1;

	public void setStartColor(ReadableColor startColor) {
		this.startColor = startColor;
	}

	public void setEndColor(ReadableColor endColor) {
		this.endColor = endColor;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setLocation(float x0, float y0, float x1, float y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	public void render(SimpleRenderer renderer) {
	}
}
