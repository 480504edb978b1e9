/* Stand-in for net.puppygames.applet.widgets.PowerDisplay (the real engine cannot be had): a live bar
 * gauge holding one sprite a bar; nothing is drawn. */
package net.puppygames.applet.widgets;

import com.shavenpuppy.jglib.sprites.Sprite;

import net.puppygames.applet.Screen;

/**
 * A gauge on a screen.
 */
public class PowerDisplay {

	private Sprite[] sprites;

	PowerDisplay(Screen screen, int bars) {
		sprites = new Sprite[bars];
		for (int i = 0; i < bars; i++) {
			sprites[i] = screen.allocateSprite(this);
		}
	}

	/**
	 * @param used the number of bars lit
	 */
	public void setUsed(int used) {
	}

	public void setAlpha(int alpha) {
		for (Sprite sprite : sprites) {
			sprite.setAlpha(alpha);
		}
	}

	/**
	 * Release the sprites.
	 */
	public void cleanup() {
		for (Sprite sprite : sprites) {
			sprite.deallocate();
		}
		sprites = new Sprite[0];
	}

	public void onResized() {
	}
}
