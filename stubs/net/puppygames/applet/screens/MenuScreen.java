/* Stand-in for what the engine's title, options, instructions, credits and hiscores screens share (the
 * real engine cannot be had): each is shown and hidden through the instance registered for its class,
 * and a back button returns to the title. */
package net.puppygames.applet.screens;

import java.util.ArrayList;
import java.util.List;

import net.puppygames.applet.Screen;

/**
 * An engine menu screen.
 */
abstract class MenuScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** The registered menu screens */
	private static final List<MenuScreen> REGISTERED = new ArrayList<MenuScreen>();

	MenuScreen(String name) {
		super(name);
	}

	@Override
	protected void doRegister() {
		super.doRegister();
		REGISTERED.add(this);
	}

	/**
	 * @return the registered screen of that class (the game's subclass, if it has one)
	 */
	static <T extends MenuScreen> T get(Class<T> kind) {
		for (MenuScreen screen : REGISTERED) {
			if (kind.isInstance(screen)) {
				return kind.cast(screen);
			}
		}
		return null;
	}

	/**
	 * back: close and show the title screen.
	 */
	@Override
	protected void onClicked(String id) {
		if ("back".equals(id)) {
			close(true);
			TitleScreen.show();
		}
	}
}
