/* Stand-in for net.puppygames.applet.Game (the real engine cannot be had): the application object,
 * its host settings, preferences, controllers and hooks; nothing is drawn or played. */
package net.puppygames.applet;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sound.SoundEffect;

import org.lwjgl.input.Controller;

/**
 * The game: one registered resource, whose name is the title.
 */
public abstract class Game extends Feature {

	private static final long serialVersionUID = 1L;

	/** System property naming the preferences node (default: the title, under the user root) */
	public static final String PREFS_PROPERTY = "lorlenex.prefs";

	/** The registered game */
	static Game game;

	/** Set once exit() has run */
	static boolean exited;

	/** The controller index bound to each player (1 and 2), or -1 */
	private static final int[] playerController = {-1, -1, -1};

	/** Size of the square play-field in logical units */
	private int scale = 320;

	/** Logical screen size */
	private int width = 400, height = 400;

	protected Game(String title) {
		super(title);
	}

	@Override
	protected void doRegister() {
		super.doRegister();
		game = this;
	}

	/**
	 * Forget the bindings and the exit, for a new start.
	 */
	static void reset() {
		exited = false;
		dropAllControllers();
	}

	public static String getTitle() {
		return game.getName();
	}

	public static int getInternalVersion() {
		return 1;
	}

	public static long getInstallation() {
		return 0L;
	}

	public static int getScale() {
		return game.scale;
	}

	public static int getWidth() {
		return game.width;
	}

	public static int getHeight() {
		return game.height;
	}

	public static float getSFXVolume() {
		return 1.0f;
	}

	public static boolean isPaused() {
		return false;
	}

	public static boolean isUsingSteam() {
		return true;
	}

	/**
	 * Always false in this stub, so no key press is ever seen, unlike the engine, which reads the
	 * keyboard.
	 */
	public static boolean wasKeyPressed(int key) {
		return false;
	}

	public static int getControllerCount() {
		return Launcher.PADS.length;
	}

	/**
	 * @return the stand-in pad in the slot, or null
	 */
	public static Controller getController(int idx) {
		return idx >= 0 && idx < Launcher.PADS.length ? Launcher.PADS[idx] : null;
	}

	public static ControllerType getControllerType(int idx) {
		return getController(idx) == null ? ControllerType.NONE : ControllerType.GAMEPAD;
	}

	/**
	 * @return true if a stick of the controller is pushed past half way
	 */
	public static boolean hasControllerMoved(int idx) {
		Controller c = getController(idx);
		for (int i = 0; i < c.getAxisCount(); i++) {
			if (Math.abs(c.getAxisValue(i)) > 0.5f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Bind a controller to player 1 or 2 (taking it from the other player).
	 */
	public static void grabController(int controllerIdx, int player) {
		dropController(controllerIdx);
		playerController[player] = controllerIdx;
	}

	/**
	 * @return the controller bound to the player, or -1
	 */
	public static int getMyControllerIndex(int player) {
		return playerController[player];
	}

	public static void dropController(int idx) {
		for (int i = 0; i < playerController.length; i++) {
			if (playerController[i] == idx) {
				playerController[i] = -1;
			}
		}
	}

	public static void dropAllControllers() {
		java.util.Arrays.fill(playerController, -1);
	}

	public static SoundEffect allocateSound(ALBuffer buffer) {
		return new SoundEffect();
	}

	public static SoundEffect allocateSound(ALBuffer buffer, float gain, float pitch) {
		return new SoundEffect();
	}

	public static void playMusic(ALStream stream, int fadeTicks) {
	}

	public static void playMusic(ALBuffer buffer, int fadeTicks) {
	}

	/**
	 * @return the node named after the game (or by the system property lorlenex.prefs)
	 */
	private static Preferences getPreferences() {
		return Preferences.userRoot().node(System.getProperty(PREFS_PROPERTY, getTitle()));
	}

	public static Preferences getLocalPreferences() {
		return getPreferences().node("local");
	}

	public static Preferences getRoamingPreferences() {
		return getPreferences().node("roaming");
	}

	public static void flushPrefs() {
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Ask to quit: runs doRequestExit.
	 */
	public static void requestExit() {
		game.doRequestExit();
	}

	/**
	 * Quit: runs onExit, then the frame loop ends.
	 */
	public static void exit() {
		game.onExit();
		exited = true;
	}

	public static void clearCloseRequest() {
	}

	/** Runs doShowOptions (the title screen's options button) */
	public static void showOptions() {
		game.doShowOptions();
	}

	/** Runs doShowHiscores */
	public static void showHiscores() {
		game.doShowHiscores();
	}

	/** Runs doShowCredits */
	public static void showCredits() {
		game.doShowCredits();
	}

	/** Runs doShowHelp */
	public static void showHelp() {
		game.doShowHelp();
	}

	protected void doGameOver() {
	}

	protected void doEndGame() {
	}

	protected void onExit() {
	}

	protected void onCleanGame() {
	}

	protected void onRestoreGameFailed(Exception e) {
	}

	protected void doRequestExit() {
		exit();
	}

	protected void doShowOptions() {
	}

	protected void doShowHiscores() {
	}

	protected void doShowCredits() {
	}

	protected void doShowHelp() {
	}
}
