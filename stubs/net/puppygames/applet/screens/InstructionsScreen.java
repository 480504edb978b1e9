/* Stand-in for net.puppygames.applet.screens.InstructionsScreen (the real engine cannot be had): the help
 * screen; its back button returns to the title. */
package net.puppygames.applet.screens;

/**
 * The instructions screen.
 */
public class InstructionsScreen extends MenuScreen {

	private static final long serialVersionUID = 1L;

	public InstructionsScreen(String name) {
		super(name);
	}

	public static void show() {
		get(InstructionsScreen.class).open();
	}

	public static void hide() {
		get(InstructionsScreen.class).close(true);
	}
}
