/* Stand-in for net.puppygames.applet.TickableObject (the real engine cannot be had): an ad-hoc
 * renderable owned by a screen, which renders it each frame (see ScreenRenderer). */
package net.puppygames.applet;

/**
 * Rendered each frame by the screen it is spawned on.
 */
public abstract class TickableObject extends ScreenRenderer {

	private Screen screen;

	public void setLayer(int layer) {
	}

	public void spawn(Screen newScreen) {
		screen = newScreen;
		screen.addObject(this);
	}

	public void remove() {
		screen.removeObject(this);
	}
}
