/* Stand-in for net.puppygames.applet.widgets.Ring (the real engine cannot be had): a circle outline; it
 * keeps nothing and nothing is drawn. */
package net.puppygames.applet.widgets;

import java.io.Serializable;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A circle outline.
 */
public class Ring implements Serializable {

	private static final long serialVersionUID = 1L;

	public void setColor(ReadableColor color) {
	}

	public void setThickness(float thickness) {
	}

	public void setRadius(float radius) {
	}

	public void setAlpha(int alpha) {
	}

	public void render(SimpleRenderer renderer) {
	}
}
