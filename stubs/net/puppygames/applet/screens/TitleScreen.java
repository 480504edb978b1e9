/* Stand-in for net.puppygames.applet.screens.TitleScreen (the real engine cannot be had): the title
 * screen and its engine buttons options, hiscores, credits, help, exit and restore. */
package net.puppygames.applet.screens;

import net.puppygames.applet.Game;
import net.puppygames.applet.MiniGame;

/**
 * The title screen; the game extends it.
 */
public class TitleScreen extends MenuScreen {

	private static final long serialVersionUID = 1L;

	public TitleScreen(String name) {
		super(name);
	}

	public static void show() {
		get(TitleScreen.class).open();
	}

	/**
	 * Enables the restore button only when a saved game exists.
	 */
	@Override
	protected void onOpen() {
		setEnabled("restore", MiniGame.getSaveFile().exists());
	}

	@Override
	protected void onClicked(String id) {
		if ("options".equals(id)) {
			Game.showOptions();
		} else if ("hiscores".equals(id)) {
			Game.showHiscores();
		} else if ("credits".equals(id)) {
			Game.showCredits();
		} else if ("help".equals(id)) {
			Game.showHelp();
		} else if ("exit".equals(id)) {
			Game.requestExit();
		} else if ("restore".equals(id)) {
			MiniGame.restoreGame();
		}
	}
}
