package lorlenex;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

import net.puppygames.applet.Bounded;
import net.puppygames.applet.Screen;

public interface ShowPowerDisplay extends Bounded {

	/**
	 * @param used
	 */
	void setUsed(int used);

	/**
	 * @param x
	 * @param y
	 */
	void setLocation(int x, int y);

	/**
	 * @param newScreen
	 */
	void init(Screen newScreen);

	/**
	 * @param renderer
	 */
	void render(SimpleRenderer renderer);

	/**
	 * @param price
	 */
	void setPrice(int price);

	void cleanup();

	void onResized();

	/**
	 * @param on
	 */
	void hover(boolean on);

}
