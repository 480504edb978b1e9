/* Stand-in for com.shavenpuppy.jglib.opengl.ColorUtil (the real engine cannot be had): premultiplied
 * alpha colours (RGB * a / 255). */
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * Colour helpers.
 */
public class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * Sets the renderer's vertex colour to c premultiplied by its own alpha.
	 */
	public static void setGLColorPre(ReadableColor c, SimpleRenderer renderer) {
		setGLColorPre(c, c.getAlpha(), renderer);
	}

	/**
	 * Sets the renderer's vertex colour to c premultiplied by alpha (0..255).
	 */
	public static void setGLColorPre(ReadableColor c, int alpha, SimpleRenderer renderer) {
		Color pre = setAlphaPre(c, alpha, null);
		renderer.glColor4ub(pre.getRedByte(), pre.getGreenByte(), pre.getBlueByte(), pre.getAlphaByte());
	}

	/**
	 * @return c premultiplied by alpha (0..255), with that alpha, in dest (allocated when null)
	 */
	public static Color setAlphaPre(ReadableColor c, int alpha, Color dest) {
		if (dest == null) {
			dest = new Color();
		}
		dest.set(c.getRed() * alpha / 255, c.getGreen() * alpha / 255, c.getBlue() * alpha / 255, alpha);
		return dest;
	}
}
