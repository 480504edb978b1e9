/* Stand-in for net.puppygames.applet.screens.OptionsScreen (the real engine cannot be had): the options
 * screen; its back button returns to the title. The game extends it and adds the option buttons. */
package net.puppygames.applet.screens;

import net.puppygames.applet.Screen;

/**
 * The options screen.
 */
public class OptionsScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static OptionsScreen instance;

	public OptionsScreen(String name) {
		super(name);
	}

	@Override
	protected void doRegister() {
		super.doRegister();
		instance = this;
	}

	public static void show() {
		instance.open();
	}

	public static void hide() {
		if (instance != null) {
			instance.close(true);
		}
	}

	/**
	 * Runs enableButtons.
	 */
	@Override
	protected void onOpen() {
		enableButtons();
	}

	/**
	 * Refresh the option buttons (on opening, and by the game after a change).
	 */
	protected void enableButtons() {
	}

	/**
	 * back: close and show the title screen.
	 */
	@Override
	protected void onClicked(String id) {
		if ("back".equals(id)) {
			hide();
			TitleScreen.show();
		}
	}
}
