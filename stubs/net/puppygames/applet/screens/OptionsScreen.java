/* Stand-in for net.puppygames.applet.screens.OptionsScreen (the real engine cannot be had): the options
 * screen; its back button returns to the title. The game extends it and adds the option buttons. */
package net.puppygames.applet.screens;

/**
 * The options screen.
 */
public class OptionsScreen extends MenuScreen {

	private static final long serialVersionUID = 1L;

	public OptionsScreen(String name) {
		super(name);
	}

	public static void show() {
		get(OptionsScreen.class).open();
	}

	public static void hide() {
		get(OptionsScreen.class).close(true);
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
}
