/* Stand-in for net.puppygames.applet.Bounded (the real engine cannot be had): something with bounds
 * that an Anchor can place. */
package net.puppygames.applet;

import org.lwjgl.util.ReadableRectangle;

/**
 * Has bounds.
 */
public interface Bounded {

	ReadableRectangle getBounds();

	void setBounds(int x, int y, int w, int h);
}
