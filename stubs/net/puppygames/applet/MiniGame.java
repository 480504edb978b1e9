/* Stand-in for net.puppygames.applet.MiniGame (the real engine cannot be had): the game lifecycle
 * (new game, game over, end, save and restore by Java serialization) around one GameState. */
package net.puppygames.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.shavenpuppy.jglib.sprites.Appearance;

/**
 * A game with a single GameState.
 */
public abstract class MiniGame extends Game {

	private static final long serialVersionUID = 1L;

	/** System property naming the saved game file (default: .&lt;title&gt;.save in the user's home) */
	public static final String SAVE_PROPERTY = "lorlenex.save";

	/** The current game state */
	private static GameState gameState;

	/** endGame was called and has not yet taken effect */
	private static boolean ending;

	/** Pending prize */
	private static PrizeFeature prize;

	public MiniGame(String title) {
		super(title);
	}

	/**
	 * Forget the game, for a new start.
	 */
	static void reset() {
		Game.reset();
		gameState = null;
		ending = false;
	}

	protected abstract GameState createGameState();

	protected void setGameState(GameState newGameState) {
		gameState = newGameState;
	}

	private static MiniGame miniGame() {
		return (MiniGame) game;
	}

	/**
	 * @return the saved game file
	 */
	public static File getSaveFile() {
		return new File(System.getProperty(SAVE_PROPERTY, new File(System.getProperty("user.home"), "." + getTitle() + ".save").getPath()));
	}

	/**
	 * Start a new game: createGameState, setGameState, init.
	 */
	public static void beginNewGame() {
		GameState newGameState = miniGame().createGameState();
		miniGame().setGameState(newGameState);
		newGameState.init();
	}

	/**
	 * The player is finally dead: doGameOver.
	 */
	public static void gameOver() {
		game.doGameOver();
	}

	/**
	 * End the current game: onCleanGame, then doEndGame. This takes effect when the caller's step of the
	 * frame is over (the typed commands, or the ticks), so the screen that asked is not cleaned up while
	 * it is still ticking.
	 */
	public static void endGame() {
		ending = true;
	}

	/**
	 * Carry out a requested endGame (called by the frame loop).
	 */
	static void finishEndGame() {
		if (ending) {
			ending = false;
			game.onCleanGame();
			gameState = null;
			game.doEndGame();
		}
	}

	/**
	 * Write the current game state to the save file.
	 */
	public static void saveGame() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getSaveFile()))) {
			out.writeObject(gameState);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Read the game state from the save file (which is then deleted): setGameState, reinit; or
	 * onRestoreGameFailed.
	 */
	public static void restoreGame() {
		try {
			GameState restored;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getSaveFile()))) {
				restored = (GameState) in.readObject();
			}
			getSaveFile().delete();
			miniGame().setGameState(restored);
			restored.reinit();
		} catch (Exception e) {
			System.err.println("Failed to restore game: " + e);
			game.onRestoreGameFailed(e);
		}
	}

	public static void onTicked() {
	}

	public static void showTitleScreen() {
		net.puppygames.applet.screens.TitleScreen.show();
	}

	public static PrizeFeature getPrize() {
		return prize;
	}

	public static void setPrize(PrizeFeature newPrize) {
		prize = newPrize;
	}

	public static void setMouseAppearance(Appearance[] appearance) {
	}

	public static int getVisibleX() {
		return 0;
	}

	public static int getVisibleY() {
		return 0;
	}

	public static int getVisibleWidth() {
		return getWidth();
	}

	public static int getVisibleHeight() {
		return getHeight();
	}

	public static boolean areStrobeEffectsEnabled() {
		return true;
	}
}
