/* Stand-in for net.puppygames.applet.widgets.Ring (the real engine cannot be had): a circle outline that
 * holds its state; nothing is drawn. */
package net.puppygames.applet.widgets;

import java.io.Serializable;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A circle outline.
 */
public class Ring implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReadableColor color;
	private float thickness, radius;
	private int alpha = 255;

	public void setColor(ReadableColor color) {
		this.color = color;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void render(SimpleRenderer renderer) {
	}
}
