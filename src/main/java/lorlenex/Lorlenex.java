package lorlenex;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.AttenuatorFeature;
import com.shavenpuppy.jglib.sound.OggVorbis;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.SoundCommand;

import net.puppygames.applet.Game;
import net.puppygames.applet.GameState;
import net.puppygames.applet.Launcher;
import net.puppygames.applet.MiniGame;
import net.puppygames.applet.effects.Particle;
import net.puppygames.applet.effects.distortions.DistortionEffects;
import net.puppygames.applet.screens.CreditsScreen;
import net.puppygames.applet.screens.DialogScreen;
import net.puppygames.applet.screens.HiscoresScreen;
import net.puppygames.applet.shared.Score;
import net.puppygames.steam.NotificationPosition;
import net.puppygames.steam.Steam;
import net.puppygames.steam.SteamException;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Keyboard;

/**
 * Lorlenex
 */
public class Lorlenex extends MiniGame {
	private static final long serialVersionUID = 1L;

	private static final boolean TESTSIGNUP = true;

	/** Whether dynamic difficulty is enabled */
	public static final boolean DYNAMIC_DIFFICULTY = false;

	/** What difficulty level you start at */
	public static final float DEFAULT_DIFFICULTY = 0.0f;

	/** Level at which the gidrahs are maxed out */
	public static final float GIDRAHS_MAXED_AT_LEVEL = 100f;

	/** Static reference to the game state */
	private static LorlenexGameState gameState;

	/**
	 * Constructor
	 */
	public Lorlenex(String title) {
		super(title);
	}

	/**
	 * Helpful static initialisation
	 */
	static {
		// Sets the initial Ogg Vorbis output buffer to 32 MiB (1024 * 1024 * 32 = 33,554,432
		// bytes). It runs once, when the class loads, before any game instance exists.
		OggVorbis.setInitialOutputSize(1024 * 1024 * 32);
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.MiniGame#createGameState()
	 */
	protected GameState createGameState() {
		return new LorlenexGameState();
	}

	/**
	 * @return the game state
	 */
	public static LorlenexGameState getGameState() {
		return gameState;
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.MiniGame#setGameState(net.puppygames.applet.GameState)
	 */
	protected void setGameState(GameState newGameState) {
		super.setGameState(newGameState);
		// This keeps the static reference in step with whatever state the base class installs.
		// getGameState() returns null until the first call.
		gameState = (LorlenexGameState) newGameState;
	}

	protected void doGameOver() {
		GameScreen.gameOver();
		DistortionEffects.setRollEffect(new DistortionEffects.RollEffect(60, 0.5f));
	}

	protected void doCreate() {
		super.doCreate();
		swapControls = getLocalPreferences().getBoolean("swapControls", false);

		// Stats are requested only when the Steam library was created and the client is running. A
		// SteamException is printed and startup carries on.
		if (isUsingSteam()) {
			if (Steam.isCreated() && Steam.isSteamRunning()) {
				Steam.getUtils().setOverlayNotificationPosition(NotificationPosition.TopRight);
				try {
					Steam.getUserStats().requestCurrentStats();
				} catch (SteamException e) {
					e.printStackTrace(System.err);
				}
			}
		}

		// DEFAULT_ATTENUATOR_FEATURE is a static field declared lower in the file. Static
		// initialisation has finished before any instance method runs, so it is already set here.
		SoundCommand.setDefaultAttenuator(DEFAULT_ATTENUATOR_FEATURE);

		Particle.setMaxParticles(4096);
	}

	/**
	 * The volume ignores position: every sound plays at the global SFX volume wherever it happens.
	 */
	private static final AttenuatorFeature DEFAULT_ATTENUATOR_FEATURE = new AttenuatorFeature("none.attenuator") {
		/*
		 * (non-Javadoc)
		 * @see com.shavenpuppy.jglib.resources.AttenuatorFeature#getVolume(float, float)
		 */
		public float getVolume(float x, float y) {
			return Game.getSFXVolume();
		}
	};

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#endGame()
	 */
	protected void doEndGame() {
		// Submit the score if the player has one!
		if (gameState.getScore() > 0) {
			// The "2P" tag marks a two-player score; single-player scores pass null. A score of 0
			// or less is never submitted and goes straight to the title screen.
			Score scoreToSubmit = new Score(getTitle(), getInternalVersion(), gameState.isTwoPlayer() ? "2P" : null, "", getInstallation(), gameState.getScore(), "", true);
			HiscoresScreen.show(scoreToSubmit);
		} else {
			net.puppygames.applet.screens.TitleScreen.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#onExit()
	 */
	protected void onExit() {
		GameScreen.onExit();
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#onCleanGame()
	 */
	protected void onCleanGame() {
		// The game screen is closed before the base cleanup runs.
		GameScreen.getInstance().close(true);
		super.onCleanGame();
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#onRestoreGameFailed(java.lang.Exception)
	 */
	protected void onRestoreGameFailed(Exception e) {
		// Failed to restore the game... panic!
		GameScreen.getInstance().panic();
		// gameState may still be null if a restore fails before any state has been set.
		if (gameState != null) {
			gameState.deinit();
		}
	}

	private static boolean swapControls;

	public static void setSwapControls(boolean enable) {
		// Writing and flushing preferences only when the value changes means repeated calls with
		// the same setting cost nothing.
		if (swapControls != enable) { // check if we actually need to do anything - avoid spamming it out
			swapControls = enable;
			getLocalPreferences().putBoolean("swapControls", enable);
			flushPrefs();
		}
	}

	/**
	 * @return true if "swap controls" in the options menu has been checked
	 */
	public static boolean getSwapControls() {
		return swapControls;
	}

	/**
	 * @param playerIndex player number
	 * @return up control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerUpKey(int playerIndex) {
		// Players 1 and 2 differ only on up and left (W/A against Z/Q); any other index uses
		// player 1's keys. When swapControls is on, every index gets the arrow keys.
		switch (playerIndex) {
			case 1:
				return (swapControls ? Keyboard.KEY_UP : Keyboard.KEY_W);
			case 2:
				return (swapControls ? Keyboard.KEY_UP : Keyboard.KEY_Z);
			default:
				return (swapControls ? Keyboard.KEY_UP : Keyboard.KEY_W);
		}
	}

	/**
	 * @return down control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerDownKey() {
		// No player index here, so every player shares S, or DOWN when swapped.
		return (swapControls ? Keyboard.KEY_DOWN : Keyboard.KEY_S);
	}

	/**
	 * @param playerIndex player number
	 * @return left control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerLeftKey(int playerIndex) {
		switch (playerIndex) {
			case 1:
				return (swapControls ? Keyboard.KEY_LEFT : Keyboard.KEY_A);
			case 2:
				return (swapControls ? Keyboard.KEY_LEFT : Keyboard.KEY_Q);
			default:
				return (swapControls ? Keyboard.KEY_LEFT : Keyboard.KEY_A);
		}
	}

	/**
	 * @return right control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerRightKey() {
		return (swapControls ? Keyboard.KEY_RIGHT : Keyboard.KEY_D);
	}

	/**
	 * @param playerIndex player number
	 * @return fire up control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerFireUpKey(int playerIndex) {
		// Fire keys are the mirror image of the move keys. Swapping moves the letter keys onto
		// firing and the arrows onto movement, so the two sets never overlap.
		switch (playerIndex) {
			case 1:
				return (swapControls ? Keyboard.KEY_W : Keyboard.KEY_UP);
			case 2:
				return (swapControls ? Keyboard.KEY_Z : Keyboard.KEY_UP);
			default:
				return (swapControls ? Keyboard.KEY_W : Keyboard.KEY_UP);
		}
	}

	/**
	 * @return fire down control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerFireDownKey() {
		return (swapControls ? Keyboard.KEY_S : Keyboard.KEY_DOWN);
	}

	/**
	 * @param playerIndex player number
	 * @return fire left control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerFireLeftKey(int playerIndex) {
		switch (playerIndex) {
			case 1:
				return (swapControls ? Keyboard.KEY_A : Keyboard.KEY_LEFT);
			case 2:
				return (swapControls ? Keyboard.KEY_Q : Keyboard.KEY_LEFT);
			default:
				return (swapControls ? Keyboard.KEY_A : Keyboard.KEY_LEFT);
		}
	}

	/**
	 * @return fire right control, factoring in whether swapControls is on or not
	 */
	public static int getPlayerFireRightKey() {
		return (swapControls ? Keyboard.KEY_D : Keyboard.KEY_RIGHT);
	}

	/**
	 * Used when adding a new player, we don't want their controller to be the controller
	 * that dropped out or someone else's.
	 * @param excluded index of a controller to ignore
	 * @return -1 if none in use, otherwise controller number of the one in use
	 */
	public static int isControllerInUse(int excluded) {
		// Walks indices 0 to getControllerCount()-1 and returns the first controller showing
		// activity, so a lower index wins when two are busy. An excluded value of -1 or one past
		// the count excludes nothing.
		for (int i = -1; ++i < Game.getControllerCount();) {
			if (i == excluded) // ignore the one that was dropped
				continue;

			// A slot can hold null, so this check must stay ahead of the button and movement tests
			// that read from the controller.
			if (Game.getController(i) == null) continue; // skip now null controllers
			
			// Button 0 is tested first, then the start button, then movement; any one of them is
			// enough to claim the controller.
			if (isControllerButtonDown(0,i)) // for now just check for button 0 being down
				return i;

			if (isStartButtonPressed(Game.getController(i)))
				return i;

			if (Game.hasControllerMoved(i))
				return i;
		}
		return -1;
	}

	public static void dropController(int controllerIndex) {
		Game.dropController(controllerIndex);
	}

	/**
	 * Checks if the entered button on the current controller is down
	 * @param button
	 * @param controller - ControllerIndex to look up.
	 * @return whether that button is down or not
	 */
	public static boolean isControllerButtonDown(int button, int controller) {
		return isControllerButtonDown(button, Game.getController(controller));
	}

	public static boolean isControllerButtonDown(int button, Controller c) {
		if (c == null)
			return false;
		
    // Asking for a button index the device does not have is treated as not pressed rather than
    // passed on to the controller.
    if (button >= c.getButtonCount()) // the controller has no such button
      return false;

		if (c.isButtonPressed(button))
			return true;
			
		return false;
	}

	/**
	 * @param c
	 * @return true if start button (button 7) is being pressed in
	 */
	public static boolean isStartButtonPressed(Controller c) {
		// Start is button 7, so the controller needs at least 8 buttons before it is read; smaller
		// pads never report start.
		if (c != null && c.getButtonCount() >= 8) {
			if (c.isButtonPressed(7)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param c
	 * @return true if back button (button 6) is being pressed in
	 */
	public static boolean isBackButtonPressed(Controller c) {
		// Back is button 6, so at least 7 buttons are needed; otherwise this returns false.
		if (c != null && c.getButtonCount() >= 7) {
			if (c.isButtonPressed(6)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param c
	 * @return x move value of the controller passed
	 */
	public static float getControllerMoveAxisX(Controller c) {
		return c.getXAxisValue();
	}
	
	/**
	 * @param c
	 * @return y move value of the controller passed
	 */
	public static float getControllerMoveAxisY(Controller c) {
		// The Y axis is negated, so the value returned has the opposite sign to the raw controller
		// reading.
		return -c.getYAxisValue();
	}
	
	/**
	 * @param c
	 * @return x fire value of the controller passed
	 */
	public static float getControllerFireAxisX(Controller c) {
		// With swapControls on, the fire stick is read from raw axis 2 instead of the RX axis.
		// Unlike the move axes, the result is not negated. c must not be null, since it is
		// dereferenced without a check.
		if (!swapControls)
			return c.getRXAxisValue();
		else
			return c.getAxisValue(2);
	}
	
	/**
	 * @param c
	 * @return y fire value of the controller passed
	 */
	public static float getControllerFireAxisY(Controller c) {
		// With swapControls on, raw axis 3 replaces the RY axis, with no sign flip.
		if (!swapControls)
			return c.getRYAxisValue();
		else
			return c.getAxisValue(3);
	}

	public static void main(String[] args) {
		Launcher.main(args);
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#hideMouseInGameWindow()
	 */
	protected boolean hideMouseInGameWindow() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#shouldDoFritzEffects()
	 */
	protected boolean shouldDoFritzEffects() {
		// Fritz effects run whenever gameplay is not visible: no screen instance, screen closed,
		// or screen blocked.
		if (GameScreen.getInstance() == null || !GameScreen.getInstance().isOpen() || GameScreen.getInstance().isBlocked()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#getDefaultMouseAppearance()
	 */
	protected Appearance[] getDefaultMouseAppearance() {
		return new Appearance[] { Res.getMouseAppearance() };
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#doRequestExit()
	 */
	protected void doRequestExit() {
		final DialogScreen reallyDialog = (DialogScreen) Resources.get("yescancel.dialog");
		reallyDialog.doModal("EXIT GAME", "CENTRAL NEXUS MOCKS YOUR COWARDICE! ARE YOU SURE YOU WANT TO FLEE?", new Runnable() {
			public void run() {
				// Option 0 confirms the exit. Any other choice clears the pending close request so
				// the window stays open.
				if (reallyDialog.getOption() == 0) {
					Game.exit();
				} else {
					Game.clearCloseRequest();
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#doShowOptions()
	 */
	protected void doShowOptions() {
		// Each show method first hides the other three menu screens so only one of them is open at
		// a time.
		CreditsScreen.hide();
		net.puppygames.applet.screens.InstructionsScreen.hide();
		HiscoresScreen.hide();
		net.puppygames.applet.screens.OptionsScreen.show();
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#doShowHiscores()
	 */
	protected void doShowHiscores() {
		CreditsScreen.hide();
		net.puppygames.applet.screens.InstructionsScreen.hide();
		net.puppygames.applet.screens.OptionsScreen.hide();
		HiscoresScreen.show(null);
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#doShowCredits()
	 */
	protected void doShowCredits() {
		net.puppygames.applet.screens.OptionsScreen.hide();
		net.puppygames.applet.screens.InstructionsScreen.hide();
		HiscoresScreen.hide();
		CreditsScreen.show();
	}

	/*
	 * (non-Javadoc)
	 * @see net.puppygames.applet.Game#doShowHelp()
	 */
	protected void doShowHelp() {
		CreditsScreen.hide();
		net.puppygames.applet.screens.OptionsScreen.hide();
		HiscoresScreen.hide();
		net.puppygames.applet.screens.InstructionsScreen.show();
	}
}
