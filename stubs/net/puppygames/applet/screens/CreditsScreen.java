/* Stand-in for net.puppygames.applet.screens.CreditsScreen (the real engine cannot be had): the credits
 * screen; its back button returns to the title. */
package net.puppygames.applet.screens;

import net.puppygames.applet.Screen;

/**
 * The credits screen.
 */
public class CreditsScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static CreditsScreen instance;

	public CreditsScreen(String name) {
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
