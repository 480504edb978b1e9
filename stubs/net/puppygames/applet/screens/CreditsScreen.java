/* Stand-in for net.puppygames.applet.screens.CreditsScreen (the real engine cannot be had): the credits
 * screen; its back button returns to the title. */
package net.puppygames.applet.screens;

/**
 * The credits screen.
 */
public class CreditsScreen extends MenuScreen {

	private static final long serialVersionUID = 1L;

	public CreditsScreen(String name) {
		super(name);
	}

	public static void show() {
		get(CreditsScreen.class).open();
	}

	public static void hide() {
		get(CreditsScreen.class).close(true);
	}
}
