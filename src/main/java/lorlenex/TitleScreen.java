/*
 * Extends the shared title screen to start the title music, show its buttons and begin a new game
 * from either the play button or a controller's start button. Drawing is clipped to the visible
 * area.
 */
package lorlenex;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.sprites.Appearance;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;
import net.puppygames.applet.MiniGame;

import org.lwjgl.input.Controller;
import org.lwjgl.opengl.GL11;

/**
 * The game's title screen
 *
 */
public class TitleScreen extends net.puppygames.applet.screens.TitleScreen {

	private static final long serialVersionUID = 1L;

	private transient Controller controller;

	private static final String TITLE_SCREEN_BUTTONS = "titlescreen.buttons";

	/**
	 * Constructor for TitleScreen
	 */
	public TitleScreen(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see net.puppygames.applet.screens.TitleScreen#onOpen()
	 */
	protected void onOpen() {
		super.onOpen();

		setEnabled("exit", true);
		MiniGame.setMouseAppearance(new Appearance[] {Res.getMouseAppearance()});

		// Start music
		Game.playMusic((ALStream) Resources.get("title.stream"), 60);
		// Releases all controllers on opening; one is grabbed again only when a game is started
		// from a controller.
		Game.dropAllControllers();
		setGroupVisible(TITLE_SCREEN_BUTTONS, true);
	}

	// Start a new game when any controller's start button is pressed
	protected void doTick() {
		// Starting i at -1 with a pre-increment visits indexes 0 up to the count minus one.
		for (int i = -1; ++i < Game.getControllerCount(); ) {
			Controller c = Game.getController(i);
			if (c != null) {
				if (isOpen() && !isBlocked() && Lorlenex.isStartButtonPressed(c)) {
					// Start
					Game.grabController(i, 1);
					MiniGame.beginNewGame();
				}
			}
		}
	}


	/* (non-Javadoc)
	 * @see net.puppygames.applet.screens.TitleScreen#onClicked(java.lang.String)
	 */
	protected void onClicked(String id) {
		if ("play".equals(id)) {
			Area button = getArea("play");
			// A click by a controller claims that controller for the new game, while a mouse click
			// drops all controllers.
			if (button.wasClickedByController()) {
				Game.grabController(button.getClickedByController(), 1);
			} else {
				Game.dropAllControllers();
			}
			MiniGame.beginNewGame();
		} else {
			super.onClicked(id);
		}
	}

	// Clip rendering to the visible area
	protected void preRender() {
		// Scissoring stays on through rendering and is switched off again in postRender.
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor(MiniGame.getVisibleX(), MiniGame.getVisibleY(), MiniGame.getVisibleWidth(), MiniGame.getVisibleHeight());
	}

	protected void postRender() {
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
	}

}
