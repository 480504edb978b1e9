/*
 * Runs the in-game screen. Each tick it advances the shared LorlenexGameState and copies the
 * shield and smartbomb counts into power displays. On Escape or a controller back button it saves
 * the game and kills the players. Two TickableObjects spawned in onOpen do all drawing: a
 * full-screen background quad on layer -6, whose colour steps through fade-out, black hold and
 * fade-in whenever initBackground or initArena swaps the Background, and a HUD on layer 10 that
 * draws the labels, timer, battery bars and pet stats. Most state is static and reached through
 * the one registered instance, so the static entry points need doRegister to have run.
 */
package lorlenex;

import com.shavenpuppy.jglib.interpolators.ColorInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLRenderable;
import com.shavenpuppy.jglib.opengl.GLStyledText;
import com.shavenpuppy.jglib.opengl.GLTextArea;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Area;
import net.puppygames.applet.ControllerType;
import net.puppygames.applet.Game;
import net.puppygames.applet.MiniGame;
import net.puppygames.applet.Screen;
import net.puppygames.applet.TickableObject;
import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.widgets.PowerDisplay;
import net.puppygames.applet.widgets.PowerDisplayFeature;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;

import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.features.Background;

public class GameScreen extends Screen {
	private static final long serialVersionUID = 1L;

	/** Player sprite offset */
	private static final Point SPRITE_OFFSET = new Point();

	// State groups
	/** Gameover */
	static final String GAMEOVER = "gameover";
	/** Gameover background */
	static final String GAMEOVER_BACKGROUND = "gameover.background";

	/** Progress bar */
	static final String PROGRESS = "progress";

	/**
	 * Area names passed to getArea. onResized calls getBounds on the results for the bounds names
	 * without a null check, so each of those names must resolve to an area on this screen.
	 */
	private static final String HUD_FRONT = "hud_front";
	private static final String HUD_BACK = "hud_back";
	private static final String SHIELDS_EMPTY = "shields_empty";
	private static final String SCORE_BOUNDS = "score_bounds";
	private static final String MONEY_BOUNDS = "money_bounds";
	private static final String LEVEL_BOUNDS = "level_bounds";
	private static final String BONUS_BOUNDS = "bonus_bounds";
	private static final String BONUS_TEXT_BOUNDS = "bonus_text_bounds";
	private static final String TIMER_BOUNDS = "timer_bounds";
	private static final String TURBO_BOUNDS = "turbo_bounds";
	private static final String P2_TURBO_BOUNDS = "p2_turbo_bounds";
	private static final String GRENADES_BOUNDS = "grenades_bounds";
	private static final String P2_GRENADES_BOUNDS = "p2_grenades_bounds";
	private static final String SHOOTY_PET_STATS = "shooty_pet_stats";
	private static final String LASER_PET_STATS = "laser_pet_stats";
	private static final String ROCKET_PET_STATS = "rocket_pet_stats";
	private static final String PET_STATS_GROUP = "pet_stats";
	private static final String SMARTBOMBS_LABEL = "smartbombs_text_label";
	private static final String SPEED_BOOST_LABEL = "speed_boost_text_label";
	private static final String PLASMA_GRENADES_LABEL = "plasma_grenades_text_label";

	private static final int CONSOLE_SCROLL_RATE = 60;
	
	/**
	 * Alpha values from 0 to 255 used for the white pass of each label and for the timer bar's
	 * right and lower-left vertices.
	 */
	private static final int LEVEL_ALPHA = 128;
	private static final int SCORE_ALPHA = 200;
	private static final int TIMER_ALPHA = 255;
	private static final int BONUS_ALPHA = 255;
	private static final int BONUS_TEXT_ALPHA = 128;

	/**
	 * Boss names
	 */
	public static final String[] BOSS_NAMES = {
		"IEIUNITAS",
		"BELLUM",
		"LUES",
		"LETUM",
	};

	/** Instance */
	private static GameScreen instance;

	/**
	 * A scratch colour shared by both renderers and overwritten on every render call, so it never
	 * carries a value from one frame to the next.
	 */
	private static final Color cachedColor = new Color();

	// HUD transparency
	private static int hudAlpha = 255;

	/** Old background color */
	private static Color oldBackgroundColor = new Color(Color.BLACK);

	/** The game state */
	private static LorlenexGameState gameState;
	/** Static background */
	private static Background background;
	/** Background fade tick */
	private static int backgroundFadeTick;
	/** Background fade phase */
	private static int backgroundFadePhase;

	/**
	 * Phases of the background fade, advanced once per frame by backgroundRenderer. FADE_OUT, SWAP
	 * and FADE_IN each last 20 frames; DONE stays until initBackground or initArena resets the
	 * phase.
	 */
	private static final int FADE_OUT = 0;
	private static final int SWAP = 1;
	private static final int FADE_IN = 2;
	private static final int DONE = 3;

	/** Immunity status */
	private static boolean immune;

	/**
	 * Feature templates. onOpen spawns them into shieldPowerInstance and smartbombsInstance.
	 */
	private PowerDisplayFeature shieldsDisplay;
	private PowerDisplayFeature smartbombsDisplay;
	PowerDisplayFeature progressDisplay;
	/**
	 * End colours for the timer, turbo and grenade bars. Each bar's colour is interpolated between
	 * them by its fill ratio.
	 */
	private Color timeColorLeft;
	private Color timeColorRight;

	/**
	 * Created in doCreateScreen and sized in onResized. Their text is changed only when the HUD
	 * sees a value differ from its displayed copy.
	 */
	private transient GLTextArea scoreLabel;
	private transient GLTextArea moneyLabel;
	private transient GLTextArea bonusLabel;
	private transient GLTextArea bonusTextLabel;
	private transient GLTextArea levelLabel;
	private transient PowerDisplay shieldPowerInstance;
	private transient PowerDisplay smartbombsInstance;

	// Displayed stats
	private transient int displayedScore;
	/**
	 * Each of these holds the last value turned into label text, so setText runs only on change.
	 * onOpen sets them to -1 so the first HUD frame always rebuilds the text.
	 */
	private transient int displayedBonus;
	private transient int displayedLevel;
	private transient int displayedMoney;
	private transient int displayedShootyPetKills;
	private transient int displayedLaserPetKills;
	private transient int displayedRocketPetKills;

	/** The progress bar */
	transient PowerDisplay progressInstance;

	/** Shields empty area */
	private transient Area shieldsEmpty;

	/** Background */
	private transient TickableObject backgroundRenderer;

	/** HUD */
	private transient TickableObject hudRenderer;

	/**
	 * Cached by onResized from the named areas and read every HUD frame to place the labels and
	 * bars.
	 */
	private transient ReadableRectangle scoreBounds;
	private transient ReadableRectangle moneyBounds;
	private transient ReadableRectangle timerBounds;
	private transient ReadableRectangle turboBounds;
	private transient ReadableRectangle p2_turboBounds;
	private transient ReadableRectangle grenadesBounds;
	private transient ReadableRectangle p2_grenadesBounds;
	private transient ReadableRectangle levelBounds;
	private transient ReadableRectangle bonusBounds;
	private transient ReadableRectangle bonusTextBounds;
	/**
	 * Fetched once in doCreateScreen. The HUD sets their text and alpha; the public setters change
	 * their image and alpha.
	 */
	private transient Area shootyPetStatsArea;
	private transient Area laserPetStatsArea;
	private transient Area rocketPetStatsArea;

	/** Shared console */
	private transient GLStyledText console;

	// Shaking
	private transient int consoleTick, shakeTick;
	/**
	 * Records whether preRender pushed a matrix so postRender pops exactly once. Checking
	 * shakeTick instead would fail: with shakeTick 1, preRender pushes and drops it to 0, so
	 * postRender would skip the pop.
	 */
	private transient boolean shook;

	public GameScreen(String name) {
		super(name);
	}

	/**
	 * @see net.puppygames.applet.Screen#doRegister()
	 */
	@Override
	protected void doRegister() {

		// The static entry points (beginGame, gameOver, shake, getConsole, initBackground) all
		// dereference instance, so they need this to have run.
		instance = this;

		// Set up effects default offset
		Effect.setDefaultOffset(this, SPRITE_OFFSET);

	}

	/**
	 * @see net.puppygames.applet.Screen#doDeregister()
	 */
	@Override
	protected void doDeregister() {

		// Once cleared, the static entry points other than onExit and getInstance can no longer be
		// called.
		instance = null;

	}

	/**
	 * @see net.puppygames.applet.Screen#onOpen()
	 */
	@Override
	protected void onOpen() {

		// The displays

		shieldPowerInstance = shieldsDisplay.spawn(this);
		// Each spawn creates a fresh display for this opening; doCleanup releases it.
		smartbombsInstance = smartbombsDisplay.spawn(this);

		// The progress bar group starts hidden on every opening.
		setGroupVisible(PROGRESS, false);

		// A value of -1 forces a text rebuild on the first HUD frame, since the game values
		// compared against are not expected to be -1.
		displayedBonus = -1;
		displayedScore = -1;
		displayedLevel = -1;
		displayedMoney = -1;

		displayedShootyPetKills = -1;
		displayedLaserPetKills = -1;
		displayedRocketPetKills = -1;

		// Draws the HUD every frame: the console, then shadowed labels, then the timer and battery
		// bars as untextured quads, then pet stats. It reads the static gameState directly, so
		// that must be set before the screen renders.
		hudRenderer = new TickableObject() {

			// Enables texturing and premultiplied-alpha blending (source weight one, destination
			// weight one minus source alpha) for the text passes.
			private final GLRenderable setup = new GLRenderable() {
				public void render() {
					GL11.glEnable(GL11.GL_TEXTURE_2D);
					GL11.glEnable(GL11.GL_BLEND);
					GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
					GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
				}
			};
			
			// Pushes the matrix and shifts drawing by 2 right and 2 down for drop shadows. It must
			// always be followed by pop, or the matrix stack grows.
			private final GLRenderable shadow = new GLRenderable() {
				public void render() {
					GL11.glPushMatrix();
					GL11.glTranslatef(2, -2, 0);
				}
			};

			private final GLRenderable pop = new GLRenderable() {
				public void render() {
					GL11.glPopMatrix();
				}
			};

			// The bars are plain coloured quads, so texturing is turned off before each of them.
			private final GLRenderable disableTexturing = new GLRenderable() {
				public void render() {
					GL11.glDisable(GL11.GL_TEXTURE_2D);
				}
			};

			/**
			 * @see net.puppygames.applet.TickableObject#render()
			 */
			@Override
			protected void render() {

				glRender(setup);

				// The console is drawn first so every HUD label sits on top of it.
				GameScreen.this.console.render(this);

				// Shadow colour at half the HUD alpha; with hudAlpha 255, 255 >> 1 gives 127.
				ColorUtil.setGLColorPre(Color.BLACK, hudAlpha >> 1, this);

				// Text is rebuilt only when the value changes, which avoids re-laying out glyphs
				// each frame.
				if (displayedScore != gameState.getScore()) {
					displayedScore = gameState.getScore();
					scoreLabel.setText(String.valueOf(displayedScore));
				}
				if (displayedLevel != gameState.getLevel()) {
					displayedLevel = gameState.getLevel();
					levelLabel.setText("LEVEL " + String.valueOf(displayedLevel));
				}
				if (displayedMoney != gameState.getMoney()) {
					displayedMoney = gameState.getMoney();
					moneyLabel.setText("$" + String.valueOf(displayedMoney));
				}

				// Each label is drawn first in black, shifted by the shadow matrix, then in white over it.
				glRender(shadow);
				moneyLabel.render(this);
				scoreLabel.render(this);
				glRender(pop);

				// The white pass draws over the black shadow drawn 2 units down and right.
				ColorUtil.setGLColorPre(Color.WHITE, SCORE_ALPHA, this);
				moneyLabel.render(this);

				scoreLabel.render(this);

				ColorUtil.setGLColorPre(Color.BLACK, hudAlpha >> 1, this);
				glRender(shadow);
				levelLabel.render(this);
				glRender(pop);

				ColorUtil.setGLColorPre(Color.WHITE, LEVEL_ALPHA, this);
				levelLabel.render(this);

				// bonus multiplier
				int bonusLevel = gameState.getMultiplier();
				// The multiplier text is cached like the other labels, but it is drawn only when
				// above 1.
				if (bonusLevel != displayedBonus) {
					bonusLabel.setText(String.valueOf(bonusLevel));
					displayedBonus = bonusLevel;
				}
				
				// A multiplier of 1 or less draws nothing.
				if (bonusLevel > 1) {
					ColorUtil.setGLColorPre(Color.BLACK, hudAlpha >> 1, this);
					glRender(shadow);
					bonusLabel.render(this);
					glRender(pop);

					ColorUtil.setGLColorPre(Color.WHITE, BONUS_ALPHA, this);
					bonusLabel.render(this);

					ColorUtil.setGLColorPre(Color.WHITE, BONUS_TEXT_ALPHA, this);
					bonusTextLabel.setText("X    MULTIPLIER");
					bonusTextLabel.render(this);
				}
				
				// The timer bar is drawn only while the game reports it is playing.
				if (gameState.isPlaying()) {
					glRender(disableTexturing);

					// The ratio is used as the timer's fill fraction. For example, with bounds x
					// 100 and width 200, a ratio of 0.25 puts the right edge x2 at 150.
					float ratio = gameState.getTimeRemaining();
					ColorInterpolator.interpolate(timeColorLeft, timeColorRight, ratio, LinearInterpolator.instance, cachedColor);
					cachedColor.setAlpha(TIMER_ALPHA);
					int x2 = (int) LinearInterpolator.instance.interpolate(timerBounds.getX(), timerBounds.getX() + timerBounds.getWidth(), ratio);

					// The left vertices take timeColorLeft and the right vertices take the
					// interpolated colour, so GL shades the bar as a gradient that shifts as time
					// runs down.
					ColorUtil.setGLColorPre(timeColorLeft, hudAlpha, this);
					short idx = glVertex2f(timerBounds.getX(), timerBounds.getY());

					ColorUtil.setGLColorPre(cachedColor, this);
					glVertex2f(x2, timerBounds.getY());
					glVertex2f(x2, timerBounds.getY() + timerBounds.getHeight());

					ColorUtil.setGLColorPre(timeColorLeft, TIMER_ALPHA, this);
					glVertex2f(timerBounds.getX(), timerBounds.getY() + timerBounds.getHeight());

					// glVertex2f returns the index of the vertex it queued. The four corners are
					// drawn as triangles 0-1-2 and 0-2-3, which together cover the rectangle.
					glRender(
							GL11.GL_TRIANGLES, 
							new short[]{
									(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
									(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
							}
					);

				}
				
				// Speed boost bar

				if (gameState.getPlayer(1).getTurboBattery() > 0) {
					
					glRender(disableTexturing);

					// The fill fraction is the current battery over the maximum; a full battery
					// gives 1.
					float ratio = gameState.getPlayer(1).getTurboBattery() / gameState.getTurboPowerMax();
					
					ColorInterpolator.interpolate(timeColorLeft, timeColorRight, ratio, LinearInterpolator.instance, cachedColor);
					
					// A full charge is drawn opaque. Otherwise alpha is 16 + 48 × ratio, so half
					// charge gives 16 + 24 = 40.
					if (ratio == 1) {
						cachedColor.setAlpha(255);
					} else {
						// Alpha grows with the charge
						cachedColor.setAlpha(0x10 + (int) (0x30 * ratio));
					}
					ColorUtil.setGLColorPre(cachedColor, this);
					// The bar grows leftward from the right edge. With x 10 and width 100, a ratio
					// of 0.5 gives x 60, filling 60 to 110.
					int x = (int) LinearInterpolator.instance.interpolate(turboBounds.getX() + turboBounds.getWidth(), turboBounds.getX(), ratio);
					short idx = glVertex2f(x, turboBounds.getY());
					glVertex2f(turboBounds.getX() + turboBounds.getWidth(), turboBounds.getY());
					glVertex2f(turboBounds.getX() + turboBounds.getWidth(), turboBounds.getY() + turboBounds.getHeight());
					glVertex2f(x, turboBounds.getY() + turboBounds.getHeight());

					glRender(
							GL11.GL_TRIANGLES, 
							new short[]{
									(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
									(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
							}
					);
					
				}

				// Player 2's turbo bar is drawn only in two-player games, in its own bounds, using
				// the same rules as player 1's bar.
				if (gameState.isTwoPlayer() && gameState.getPlayer(2).getTurboBattery() > 0) {
					
					glRender(disableTexturing);

					float ratio = gameState.getPlayer(2).getTurboBattery() / gameState.getTurboPowerMax();
					
					ColorInterpolator.interpolate(timeColorLeft, timeColorRight, ratio, LinearInterpolator.instance, cachedColor);
					
					if (ratio == 1) {
						cachedColor.setAlpha(255);
					} else {
						// Alpha grows with the charge
						cachedColor.setAlpha(0x10 + (int) (0x30 * ratio));
					}
					ColorUtil.setGLColorPre(cachedColor, this);
					int x = (int) LinearInterpolator.instance.interpolate(p2_turboBounds.getX() + p2_turboBounds.getWidth(), p2_turboBounds.getX(), ratio);
					short idx = glVertex2f(x, p2_turboBounds.getY());
					glVertex2f(p2_turboBounds.getX() + p2_turboBounds.getWidth(), p2_turboBounds.getY());
					glVertex2f(p2_turboBounds.getX() + p2_turboBounds.getWidth(), p2_turboBounds.getY() + p2_turboBounds.getHeight());
					glVertex2f(x, p2_turboBounds.getY() + p2_turboBounds.getHeight());

					glRender(
							GL11.GL_TRIANGLES, 
							new short[]{
									(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
									(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
							}
					);
					
				}
				
				// Grenades bar
				if (gameState.getPlayer(1).getGrenadesBattery() > 0) {
					
					glRender(disableTexturing);
					
					// The grenade charge is measured against the plasma recharge power rather than
					// the turbo maximum.
					float ratio = gameState.getPlayer(1).getGrenadesBattery() / gameState.getPlasmaRechargePower();
					ColorInterpolator.interpolate(timeColorLeft, timeColorRight, ratio, LinearInterpolator.instance, cachedColor);
					
					if (ratio == 1) {
						cachedColor.setAlpha(255);
					} else {
						// Alpha grows with the charge
						cachedColor.setAlpha(0x10 + (int) (0x30 * ratio));
					}
					ColorUtil.setGLColorPre(cachedColor, this);
					int x = (int) LinearInterpolator.instance.interpolate(grenadesBounds.getX() + grenadesBounds.getWidth(), grenadesBounds.getX(), ratio);
					short idx = glVertex2f(x, grenadesBounds.getY());
					glVertex2f(grenadesBounds.getX() + grenadesBounds.getWidth(), grenadesBounds.getY());
					glVertex2f(grenadesBounds.getX() + grenadesBounds.getWidth(), grenadesBounds.getY() + grenadesBounds.getHeight());
					glVertex2f(x, grenadesBounds.getY() + grenadesBounds.getHeight());

					glRender(
							GL11.GL_TRIANGLES, 
							new short[]{
									(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
									(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
							}
					);

				}
				
				// Player 2's grenade bar follows the same rules as player 1's, and only in
				// two-player games.
				if (gameState.isTwoPlayer() && gameState.getPlayer(2).getGrenadesBattery() > 0) {
					
					glRender(disableTexturing);
					
					float ratio = gameState.getPlayer(2).getGrenadesBattery() / gameState.getPlasmaRechargePower();
					ColorInterpolator.interpolate(timeColorLeft, timeColorRight, ratio, LinearInterpolator.instance, cachedColor);
					
					if (ratio == 1) {
						cachedColor.setAlpha(255);
					} else {
						// Alpha grows with the charge
						cachedColor.setAlpha(0x10 + (int) (0x30 * ratio));
					}
					ColorUtil.setGLColorPre(cachedColor, this);
					int x = (int) LinearInterpolator.instance.interpolate(p2_grenadesBounds.getX() + p2_grenadesBounds.getWidth(), p2_grenadesBounds.getX(), ratio);
					short idx = glVertex2f(x, p2_grenadesBounds.getY());
					glVertex2f(p2_grenadesBounds.getX() + p2_grenadesBounds.getWidth(), p2_grenadesBounds.getY());
					glVertex2f(p2_grenadesBounds.getX() + p2_grenadesBounds.getWidth(), p2_grenadesBounds.getY() + p2_grenadesBounds.getHeight());
					glVertex2f(x, p2_grenadesBounds.getY() + p2_grenadesBounds.getHeight());

					glRender(
							GL11.GL_TRIANGLES, 
							new short[]{
									(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
									(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
							}
					);

				}
				
				// The pet stats group is shown only while the game state reports a pet level-up;
				// otherwise the whole group is hidden.
				if (gameState.getPetLevelup()) {
					setGroupVisible(PET_STATS_GROUP, true);
					
					// Pets the player does not own are dimmed to alpha 64 rather than hidden.
					shootyPetStatsArea.setAlpha(gameState.getShootyPets() > 0 ? 255 : 64);
					laserPetStatsArea.setAlpha(gameState.getLaserPets() > 0 ? 255 : 64);
					rocketPetStatsArea.setAlpha(gameState.getRocketPets() > 0 ? 255 : 64);
					
					// Clear the stats while the pet's level up tick is running
					if (gameState.getShootyPets() > 0) {
						Pet shooty = gameState.getShootyPet();
						if (shooty.getLevelUpTick() != 0) {
							shootyPetStatsArea.setText("");
							displayedShootyPetKills = -1;
						} else {
							// The text is rebuilt only when the kill count differs from the last
							// one shown.
							if (displayedShootyPetKills != gameState.getShootyPet().getKills()) {
								displayedShootyPetKills = shooty.getKills();
								shootyPetStatsArea.setText(formatPetStats(shooty));
							}
						}
					} else {
						shootyPetStatsArea.setText("");
						displayedShootyPetKills = -1;
					}

					if (gameState.getLaserPets() > 0) {
						Pet laser = gameState.getLaserPet();
						if (laser.getLevelUpTick() != 0) {
							laserPetStatsArea.setText("");
							displayedLaserPetKills = -1;
						} else {
							if (displayedLaserPetKills != gameState.getLaserPet().getKills()) {
								displayedLaserPetKills = laser.getKills();
								laserPetStatsArea.setText(formatPetStats(laser));
							}
						}
					} else {
						laserPetStatsArea.setText("");
						displayedLaserPetKills = -1;
					}
					
					if (gameState.getRocketPets() > 0) {
						Pet rocket = gameState.getRocketPet();
						if (rocket.getLevelUpTick() != 0) {
							rocketPetStatsArea.setText("");
							displayedRocketPetKills = -1;
						} else {
							if (displayedRocketPetKills != gameState.getRocketPet().getKills()) {
								displayedRocketPetKills = rocket.getKills();
								rocketPetStatsArea.setText(formatPetStats(rocket));
							}
						}
					} else {
						rocketPetStatsArea.setText("");
						displayedRocketPetKills = -1;
					}

				} else {					
					setGroupVisible(PET_STATS_GROUP, false);
				}
			}
		};
		// Layer 10 draws the HUD above the background on layer -6.
		hudRenderer.setLayer(10);
		hudRenderer.spawn(this);

		// Fills the whole screen with one colour, chosen each frame by the fade phase machine from
		// the old background colour, black and the current background's colour.
		backgroundRenderer = new TickableObject() {

			private final GLRenderable setup = new GLRenderable() {
				public void render() {
					GL11.glDisable(GL11.GL_BLEND);
					GL11.glDisable(GL11.GL_TEXTURE_2D);
				}
			};

			/**
			 * @see net.puppygames.applet.TickableObject#render()
			 */
			@Override
			protected void render() {

				// Fade over
				switch (backgroundFadePhase) {
				// The tick counts from 1. For example, at tick 10, f is 0.5, halfway from the old
				// colour to black. At tick 20 it goes black and moves to SWAP.
				case FADE_OUT:
					backgroundFadeTick ++;
					if (backgroundFadeTick < 20) {
						float f = backgroundFadeTick / 20.0f;
						ColorInterpolator.interpolate(oldBackgroundColor, Color.BLACK, f, LinearInterpolator.instance, cachedColor);
					} else {
						cachedColor.setColor(Color.BLACK);
						backgroundFadePhase = SWAP;
						backgroundFadeTick = 0;
					}
					break;
				// Holds pure black for 20 frames between the two fades.
				case SWAP:
					cachedColor.setColor(Color.BLACK);
					backgroundFadeTick ++;
					if (backgroundFadeTick >= 20) {
						backgroundFadePhase = FADE_IN;
						backgroundFadeTick = 0;
					}
					break;
				// Blends from black to the new background's colour over 20 frames, then settles on
				// DONE.
				case FADE_IN:
					backgroundFadeTick ++;
					if (backgroundFadeTick < 20) {
						float f = backgroundFadeTick / 20.0f;
						ColorInterpolator.interpolate(Color.BLACK, background.getColor(), f, LinearInterpolator.instance, cachedColor);
					} else {
						cachedColor.setColor(background.getColor());
						backgroundFadePhase = DONE;
						backgroundFadeTick = 0;
					}
					break;		
				// DONE reads the background's colour every frame, so a later change to that colour
				// shows at once.
				case DONE:
					cachedColor.setColor(background.getColor());
					break;
				default:
					break;
				}

				// Blending is off, so the quad replaces whatever was drawn beneath it.
				glRender(setup);

				ColorUtil.setGLColorPre(cachedColor, this);

				short idx = glVertex2f(0, 0);
				glVertex2f(GameScreen.this.getWidth(), 0);
				glVertex2f(GameScreen.this.getWidth(), GameScreen.this.getHeight());
				glVertex2f(0, GameScreen.this.getHeight());

				glRender(
						GL11.GL_TRIANGLES, 
						new short[]{
								(short)(idx + 0), (short)(idx + 1), (short)(idx + 2),	
								(short)(idx + 0), (short)(idx + 2), (short)(idx + 3)	
						}
				);

			}
		};
		backgroundRenderer.setLayer(-6);
		backgroundRenderer.spawn(this);

		// Called here so the bounds, labels and new displays are placed before the first frame is
		// drawn.
		onResized();

	}

	/**
	 * @return true if the player is immune
	 */
	public static boolean isImmune() {
		return immune;
	}

	/**
	 * @see net.puppygames.applet.Screen#doTick()
	 */
	@Override
	protected void doTick() {

		// Nothing advances while the game is paused, the screen is blocked, or no initialised game
		// state exists.
		if (Game.isPaused() || isBlocked() || gameState == null || !gameState.isInited()) {
			return;
		}

		MiniGame.onTicked();

		gameState.tick();

		// Update the player's HUD displays and check for quitting
		Player player = gameState.getPlayer();
		if (player != null) {
			// The shields-empty marker is toggled only when its visibility has to change, and only
			// if the area exists.
			shieldPowerInstance.setUsed(gameState.getShields());
			if (gameState.getShields() == 0 && shieldsEmpty != null && !shieldsEmpty.isVisible()) {
				shieldsEmpty.setVisible(true);
			} else
			if (shieldsEmpty != null && shieldsEmpty.isVisible() && gameState.getShields() > 0) {
				shieldsEmpty.setVisible(false);
			}

            // Escape or a pad's back button only quits while the player can collide, so a held
            // button does not save again over the game once the player is dead.
            if (Keyboard.isCreated() && Keyboard.isKeyDown(Keyboard.KEY_ESCAPE) && player.canCollide() && !isBlocked()) {
            	// The else-if chain runs shutdownGame at most once per tick, even if several quit
            	// inputs are held together.
            	shutdownGame();
            } else
            if ( player.canCollide() && Game.getControllerType(0) != ControllerType.NONE && Game.getController(0) != null && Lorlenex.isBackButtonPressed(Game.getController(0)) ) {
            	shutdownGame();
            } else 
            if ( player.canCollide() && Game.getControllerType(1) != ControllerType.NONE && Game.getController(1) != null && Lorlenex.isBackButtonPressed(Game.getController(1)) ) {
            	shutdownGame();
            }
			
			// The smartbomb label is enabled while any bombs remain. The speed boost label is
			// shown when a turbo maximum exists and enabled when the battery is full; the plasma
			// label works the same way against the recharge power.
			smartbombsInstance.setUsed(gameState.getSmartBombs());
			setSmartbombsLabel(gameState.getSmartBombs() != 0);
			setSpeedBoostLabel(gameState.getTurboPowerMax() > 0, gameState.getPlayer().getTurboBattery() >= gameState.getTurboPowerMax());
			setPlasmaBatteryLabel(gameState.hasPlasmaGrenades(), gameState.getPlayer().getGrenadesBattery() >= gameState.getPlasmaRechargePower());
		}

		// Console.tick runs on every unpaused tick, whether or not a player exists.
		Console.tick();

        // Discards queued keyboard events. This screen reads keys only by polling isKeyDown above.
        if (Keyboard.isCreated()) {
            while (Keyboard.next()) {
                // Drain the keyboard event queue
            }
        }

	}

	/**
	 * Save the game and kill the players
	 */
	private void shutdownGame() {
		// The game is saved before the players are killed. Player 2 is killed only in two-player
		// games; a null player is skipped.
		LorlenexGameState	gs = Lorlenex.getGameState();
		MiniGame.saveGame();
		Player p1 = gs.getPlayer(1);
		if (p1 != null) {
			p1.kill( );
		}
		if (gs.isTwoPlayer()) {
			Player p2 = gs.getPlayer(2);
			if (p2 != null) {
				p2.kill( );
			}
		}
	}

	/**
	 * @see net.puppygames.applet.Screen#doUpdate()
	 */
	@Override
	protected void doUpdate() {

		// update runs whenever a game state exists, even when doTick returns early.
		if (gameState != null) {
			gameState.update();
		}

	}

	/**
	 * Begin a new game
	 * @param newGameState 
	 */
	public static void beginGame(LorlenexGameState newGameState) {
		// The game over overlay is hidden before opening, so one left over from the previous game
		// does not show.
		gameState = newGameState;
		instance.setVisible(GAMEOVER, false);
		instance.setVisible(GAMEOVER_BACKGROUND, false);
		instance.open();
	}

	/**
	 * Set up the background for the current level
	 */
	public static void initBackground() {
		// Acts only when the level maps to a different Background object. Comparing by reference
		// means the same background is kept without a fade.
		boolean advance = false;
		Background newBackground = Background.getBackground(Lorlenex.getGameState().getLevel());
		// Is it different then?
		if (newBackground != background) {
			// Yes - start fade out
			if (background != null) {
				background.remove();
				oldBackgroundColor = background.getColor();
				background = null;
				backgroundFadePhase = FADE_OUT;

			} else {
				// Starting from scratch, so advance the background
				advance = true;
				backgroundFadePhase = FADE_IN;
			}
			backgroundFadeTick = 0;
			background = newBackground;
			background.spawn(instance);
			if (advance) {
				background.advance();
			}
		}
	}

	/**
	 * Set up the arena background for the current level
	 */
	static void initArena() {
		// Unlike initBackground, this always replaces the background and restarts the fade.
		boolean advance = false;
		if (background != null) {
			background.remove();
			oldBackgroundColor = background.getColor();
			background = null;
			backgroundFadePhase = FADE_OUT;

		} else {
			// Starting from scratch, so advance the background
			advance = true;
			backgroundFadePhase = FADE_IN;
		}
		backgroundFadeTick = 0;
		
		// Integer division picks the arena. For example, when the level is twice LEVELS_PER_BOSS,
		// the index is 2 - 1 = 1.
		background = Background.getArena(Lorlenex.getGameState().getLevel() / LorlenexGameState.LEVELS_PER_BOSS - 1);
		background.spawn(instance);
		if (advance) {
			background.advance();
		}
	}

	/**
	 * Set up a level
	 */
	static void initLevel() {

		// Levels currently need only the background set up.
		initBackground();

	}

	/**
	 * Game over man!
	 */
	public static void gameOver() {
		// The game over background starts at alpha 0. A null music buffer is passed to playMusic.
		instance.setVisible(GAMEOVER, true);
		instance.setVisible(GAMEOVER_BACKGROUND, true);
		instance.getArea(GAMEOVER_BACKGROUND).setAlpha(0);
		Game.playMusic((ALBuffer)null, 180);
		gameState.onGameOver();
	}

	/**
	 * @see net.puppygames.applet.Screen#doCleanup()
	 */
	@Override
	protected void doCleanup() {

		// Each release is followed by nulling, so a second cleanup does nothing. Clearing the
		// static background makes the next initBackground start fresh with FADE_IN.
		if (gameState != null) {
			gameState.cleanup();
		}

		if (background != null) {
			background.cleanup();
			background = null;
		}

		if (shieldPowerInstance != null) {
			shieldPowerInstance.cleanup();
			shieldPowerInstance = null;
		}

		if (smartbombsInstance != null) {
			smartbombsInstance.cleanup();
			smartbombsInstance = null;
		}

		if (progressInstance != null) {
			progressInstance.cleanup();
			progressInstance = null;
		}

		if (hudRenderer != null) {
			hudRenderer.remove();
			hudRenderer = null;
		}

		if (backgroundRenderer != null) {
			backgroundRenderer.remove();
			backgroundRenderer = null;
		}

	}

	/**
	 * @see net.puppygames.applet.Screen#doCreateScreen()
	 */
	@Override
	protected void doCreateScreen() {

		// May be null; doTick checks for that before using it.
		shieldsEmpty = getArea(SHIELDS_EMPTY);

		// Labels
		scoreLabel = new GLTextArea();
		// Fonts and alignment are set once here; the text and bounds come later.
		scoreLabel.setFont(net.puppygames.applet.Res.getBigFont());
		scoreLabel.setVerticalAlignment(GLTextArea.BOTTOM);

		moneyLabel = new GLTextArea();
		moneyLabel.setFont(net.puppygames.applet.Res.getSmallFont());
		moneyLabel.setVerticalAlignment(GLTextArea.BOTTOM);

		bonusTextLabel = new GLTextArea();
		bonusTextLabel.setFont(net.puppygames.applet.Res.getTinyFont());
		bonusTextLabel.setVerticalAlignment(GLTextArea.TOP);

		bonusLabel = new GLTextArea();
		bonusLabel.setFont(net.puppygames.applet.Res.getSmallFont());
		bonusLabel.setVerticalAlignment(GLTextArea.TOP);

		levelLabel = new GLTextArea();
		levelLabel.setFont(net.puppygames.applet.Res.getTinyFont());
		levelLabel.setVerticalAlignment(GLTextArea.BOTTOM);

		// Console
		console = new GLStyledText();
		// The console covers the whole screen and aligns to the bottom, so new lines appear along
		// the lower edge.
		console.setBounds(0, 0, getWidth(), getHeight());
		console.setFactory(new GLStyledText.DefaultStyledTextFactory(null, null, null));
		console.setVerticalAlignment(GLStyledText.BOTTOM);

		shootyPetStatsArea = getArea(SHOOTY_PET_STATS);
		laserPetStatsArea = getArea(LASER_PET_STATS);
		rocketPetStatsArea = getArea(ROCKET_PET_STATS);
		
	}

	/**
	 * @see net.puppygames.applet.Screen#preRender()
	 */
	@Override
	protected void preRender() {

		// Clips drawing to the game area in physical pixels. Rounding the origin up and the size
		// down keeps the clip inside the area.
		GL11.glScissor(
				(int)Math.ceil(logicalXtoPhysicalX(0)),
				(int)Math.ceil(logicalYtoPhysicalY(0)),
				(int)Math.floor(logicalWtoPhysicalW(Game.getWidth())),
				(int)Math.floor(logicalHtoPhysicalH(Game.getHeight()))
		);
		GL11.glEnable(GL11.GL_SCISSOR_TEST);

		// Example: with shakeTick 6, it drops to 5 and the view shifts vertically by a random
		// value between -5 and 5, times 0.5. The shake weakens each frame until it reaches 0.
		if (shakeTick > 0) {
			shakeTick --;
			shook = true;
			GL11.glPushMatrix();
			GL11.glTranslatef(0, Util.random(-shakeTick, shakeTick) * 0.5f, 0);
		} else {
			shook = false;
		}

	}

	/**
	 * @see net.puppygames.applet.Screen#postRender()
	 */
	@Override
	protected void postRender() {

		if (shook) {
			GL11.glPopMatrix();
		}

		// Scissoring is turned off again so drawing after this screen is not clipped.
		GL11.glDisable(GL11.GL_SCISSOR_TEST);

	}

	/**
	 * @see net.puppygames.applet.Screen#onResized()
	 */
	@Override
	protected void onResized() {

		// Centres the offset. For example, with width 800 and scale 640, x is (800 - 640) / 2 =
		// 80.
		SPRITE_OFFSET.setLocation((getWidth() - Game.getScale()) / 2, (getHeight() - Game.getScale()) / 2);

		scoreBounds = getArea(SCORE_BOUNDS).getBounds();
		moneyBounds = getArea(MONEY_BOUNDS).getBounds();
		levelBounds = getArea(LEVEL_BOUNDS).getBounds();
		timerBounds = getArea(TIMER_BOUNDS).getBounds();
		turboBounds = getArea(TURBO_BOUNDS).getBounds();
		p2_turboBounds = getArea(P2_TURBO_BOUNDS).getBounds();
		grenadesBounds = getArea(GRENADES_BOUNDS).getBounds();
		p2_grenadesBounds = getArea(P2_GRENADES_BOUNDS).getBounds();
		bonusBounds = getArea(BONUS_BOUNDS).getBounds();
		bonusTextBounds = getArea(BONUS_TEXT_BOUNDS).getBounds();
		
		// The labels are rebound here, so they must already exist from doCreateScreen.
		scoreLabel.setBounds(scoreBounds);
		moneyLabel.setBounds(moneyBounds);
		levelLabel.setBounds(levelBounds);
		bonusLabel.setBounds(bonusBounds);
		bonusTextLabel.setBounds(bonusTextBounds);

		// The display instances are null before onOpen spawns them and after doCleanup, so each is
		// checked.
		if (shieldPowerInstance != null) {
			shieldPowerInstance.onResized();
		}
		if (smartbombsInstance != null) {
			smartbombsInstance.onResized();
		}
		if (progressInstance != null) {
			progressInstance.onResized();
		}

	}

	/**
	 * @return the instance
	 */
	public static GameScreen getInstance() {
		return instance;
	}

	/**
	 * Called when the game exits
	 */
	public static void onExit() {

		// The game is saved only if the screen was registered and is open when the program exits.
		if (instance != null && instance.isOpen()) {

			MiniGame.saveGame();

		}

	}

	/**
	 * @return the console
	 */
	static GLStyledText getConsole() {
		// Needs a registered instance, or this throws.
		return instance.console;
	}

	/**
	 * @return the player sprite offset
	 */
	public static ReadablePoint getSpriteOffset() {
		return SPRITE_OFFSET;
	}

	/**
	 * Make the screen shake
	 * @param amount
	 */
	public static void shake(int amount) {
		// Replaces the current shake rather than adding to it, so a smaller amount shortens a
		// shake that is already running.
		instance.shakeTick = amount;
	}
	
	/**
	 * Formats the pet stats in the HUD
	 *
	 * @param pet
	 *            {@link Pet}
	 * @return {@link String}
	 */
	private String formatPetStats(Pet pet) {
		// Builds styled-text markup. A kills-to-level-up of 0 shows "/MAX". Otherwise 12 kills, 30
		// needed and level 2 read as "12/30 LEVEL 2" under the upper-cased name.
		if (pet.getKillsToLevelUp() == 0) {
			return "{color:hud}{font:tinyfont.glfont}" + pet.getName().toUpperCase() + "" +
			"\n{color:hud-bold}{font:messagefont.glfont}" + pet.getKills() + "" +
			"{color:hud-dark}{font:tinyfont.glfont}/MAX " +
			"{color:hud-dark}LEVEL " +
			"{color:hud-bold}" + pet.getLevel();
		}
		
		return "{color:hud}{font:tinyfont.glfont}" + pet.getName().toUpperCase() + "" +
		"\n{color:hud-bold}{font:messagefont.glfont}" + pet.getKills() + "" +
		"{color:hud-dark}{font:tinyfont.glfont}/" + pet.getKillsToLevelUp() + " " +
		"{color:hud-dark}LEVEL " +
		"{color:hud-bold}" + pet.getLevel();
	}
	
	/**
	 * @return the bounds of the shooty pet stats area
	 */
	public ReadableRectangle getShootyPetLevelupBounds() {
		// Bounds of the pet stats areas, taken live from each area.
		return shootyPetStatsArea.getBounds();
	}

	/**
	 * @return the bounds of the laser pet stats area
	 */
	public ReadableRectangle getLaserPetLevelupBounds() {
		return laserPetStatsArea.getBounds();
	}

	/**
	 * @return the bounds of the rocket pet stats area
	 */
	public ReadableRectangle getRocketPetLevelupBounds() {
		return rocketPetStatsArea.getBounds();
	}
	
	/**
	 * Set the shooty pet image for the hud
	 */
	public void setShootyPetHudImage(int rate) {
		// The rate is passed unchanged to Res to pick the image.
		shootyPetStatsArea.setMouseOffAppearance(Res.getShootyPetHudImage(rate));
	}
	
	/**
	 * Set the laser pet image for the hud
	 */
	public void setLaserPetHudImage(int rate) {
		laserPetStatsArea.setMouseOffAppearance(Res.getLaserPetHudImage(rate));
	}
	
	/**
	 * Set the rocket pet image for the hud
	 */
	public void setRocketPetHudImage(int rate) {
		rocketPetStatsArea.setMouseOffAppearance(Res.getRocketPetHudImage(rate));
	}
	
	/**
	 * Set the alpha of all the pet stats areas
	 * @param alpha
	 */
	public void setPetStatsAlpha(int alpha) {
		// Sets one alpha on all three pet stats areas. The HUD overwrites these alphas every frame
		// while a pet level-up is shown.
		shootyPetStatsArea.setAlpha(alpha);
		laserPetStatsArea.setAlpha(alpha);
		rocketPetStatsArea.setAlpha(alpha);
	}
	
	/**
	 * Enable or disable the smartbombs label in the hud
	 * @param enabled
	 */
	public void setSmartbombsLabel(boolean enabled) {
		// doTick calls this every tick with whether the smartbomb count is non-zero.
		getArea(SMARTBOMBS_LABEL).setEnabled(enabled);
	}

	/**
	 * Show or hide the speed boost label in the hud
	 * @param visible - Whether it should be displayed at all
	 * @param active - Whether it should be active
	 */
	public void setSpeedBoostLabel(boolean visible, boolean active) {
		// Enabled and visible are separate: a label can be shown but inactive until its battery
		// fills.
		getArea(SPEED_BOOST_LABEL).setEnabled(active);
		getArea(SPEED_BOOST_LABEL).setVisible(visible);
	}

	/**
	 * Show or hide the plasma battery label in the hud
	 * @param visible - Whether it should be displayed at all
	 * @param active - Whether it should be active
	 */
	public void setPlasmaBatteryLabel(boolean visible, boolean active) {
		// Follows the same shown-versus-active rule as the speed boost label, keyed on plasma
		// grenades.
		getArea(PLASMA_GRENADES_LABEL).setEnabled(active);
		getArea(PLASMA_GRENADES_LABEL).setVisible(visible);
	}
}
