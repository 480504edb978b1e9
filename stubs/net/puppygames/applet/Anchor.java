/* Stand-in for net.puppygames.applet.Anchor (the real engine cannot be had): places a Bounded thing at a
 * fixed logical position (attributes x, y). */
package net.puppygames.applet;

import org.lwjgl.util.ReadableRectangle;

import com.shavenpuppy.jglib.resources.Feature;

/**
 * Positions a Bounded.
 */
public class Anchor extends Feature {

	private static final long serialVersionUID = 1L;

	/** Position */
	private int x, y;

	/**
	 * Move the bounded thing to the anchor's position, keeping its size.
	 */
	public void apply(Bounded bounded) {
		ReadableRectangle bounds = bounded.getBounds();
		bounded.setBounds(x, y, bounds.getWidth(), bounds.getHeight());
	}
}
