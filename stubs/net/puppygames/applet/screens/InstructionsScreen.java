/* Stand-in for net.puppygames.applet.screens.InstructionsScreen (the real engine cannot be had): the help
 * screen; its back button returns to the title. */
package net.puppygames.applet.screens;

import net.puppygames.applet.Screen;

/**
 * The instructions screen.
 */
public class InstructionsScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static InstructionsScreen instance;

	public InstructionsScreen(String name) {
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
