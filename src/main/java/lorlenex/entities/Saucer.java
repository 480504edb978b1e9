package lorlenex.entities;

import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;
import net.puppygames.applet.effects.distortions.Distortions;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;
import lorlenex.SimpleThingWithLayers;
import lorlenex.SteppedInterpolator;
import lorlenex.features.MovementFeature;

public class Saucer extends Entity {

	private static final long serialVersionUID = 1L;

	private static final float RADIUS = 7f;

	private static final float SPRITE_X_OFFSET = 8f;
	private static final float SPRITE_Y_OFFSET = 8f;
	private static final float COLLISION_X_OFFSET = 0;
	private static final float COLLISION_Y_OFFSET = -4f;

	/** Base number of ticks of warning before appearing */
	private static final int WARNING_TIME = 120;

	/** Money awarded for killing this */
	private static final int BONUS = 250;

	/** Inset the start positions by this amount */
	private static final int INSET = 3;

	/** Increased safety margin for deciding what direction to go in, based on player position */
	private static final int SAFETY_MARGIN = 1;

	/** Never make more than this number of turns */
	private static final int MAX_TURNS = 3;

	/** Saucer or NErf must make at least this number of moves before turning */
	private static final int MIN_TURN_TIME = 3;

	/** Base +/- probability the saucer or NErf will turn */
	private static final int TURN_PROBABILITY = 50;

	/** Minimum turn probability (random function param) */
	private static final int MIN_TURN_PROBABILITY = 5;

	/** Minimum turn distance */
	private static final int MIN_TURN_DISTANCE = 3;

	/** Direction in X */
	private static final int[] DX = { 1, 1, 0, -1, -1, -1, 0, 1 };

	/** Direction in Y */
	private static final int[] DY = { 0, 1, 1, 1, 0, -1, -1, -1 };

	/** Our type */
	private final SaucerType type;

	/** Our powerup */
	private final Powerup powerup;

	/** Our phase */
	private Phase phase;

	/** Tile X */
	private int tileX;

	/** Tile Y */
	private int tileY;

	/** movement tick */
	private int moveTick;

	/** movement duration */
	private int moveDuration;

	/** start position */
	private float sx, sy;

	/** end position */
	private float ex, ey;

	/** Heading */
	private int heading;

	/** Number of turns */
	private int turns;

	/** Tick counter */
	private int tick;

	/** Number of moves */
	private int moves;

	/** Player last checked (1 or 2) */
	private int playerCheck;

	/** Layers */
	private SimpleThingWithLayers layers;

	/** Audio */
	private transient SoundEffect sound;

	/** Trail, if spawned */
	private transient Emitter trail;

	/** Explosion effect alpha */
	private static final int BLAST_ALPHA = 128;

	/** Explosion effect radius */
	private static final float BLAST_RADIUS = 128f;

	/** Explosion effect width */
	private static final float BLAST_WIDTH = 16f;

	/** Explosion effect duration */
	private static final int BLAST_DURATION = 20;

	/** How quickly the blast fades */
	private static final int FADE_DURATION = 20;

	/** Distortion quantity */
	private static final float DISTORTION = 2f;

	/** Size of a distortion at minimum scale */
	private static final float DISTORTION_SIZE = 64f;

	/** Exploding? */
	private boolean exploding;

	/** Harmless? */
	private boolean harmless;

	/** Explosion effect */
	private transient BlastEffect blastEffect;

	/**
	 * Constructor
	 */
	public Saucer(SaucerType type) {
		this.type = type;
		this.powerup = type.getPowerup();
	}

	public boolean isNerf() {
		return type == SaucerType.NERF || type == SaucerType.NERF_CHALLENGE;
	}

	/**
	 * @return Returns the challenge.
	 */
	public boolean isChallenge() {
		return type == SaucerType.CHALLENGE || type == SaucerType.NERF_CHALLENGE;
	}

	protected void doSpawn() {
		layers = new SimpleThingWithLayers(GameScreen.getInstance());
		LorlenexGameState gameState = Lorlenex.getGameState();

		if (isChallenge()) {
			gameState.addSaucersSpawned(1);
		} else {
			gameState.addSaucers(1);
		}

		// Select a start edge and position, and an initial heading
		int edge = Util.random(0, 3);
		// Edges 0 and 1 put the saucer on row 19 or row 0, and edges 2 and 3 on column 19 or
		// column 0. Challenge types may start anywhere along the edge. Other types are inset to
		// 3..16, so they never start in a corner.
		switch (edge) {
		case 0:
			if (isChallenge()) {
				tileX = Util.random(0, 19);
				tileY = 19;
			} else {
				tileX = Util.random(INSET, 16);
				tileY = 19;
			}
			if (isNerf()) {
				// Headings index DX/DY in 45-degree steps, with 0 pointing to +X and 2 to +Y. A
				// nerf always picks a diagonal that points inward and toward the middle: left of
				// column 10 it takes 7 (+X, -Y), otherwise 5 (-X, -Y).
				heading = tileX < 10 ? 7 : 5;
			} else {
				// Non-nerf saucers head straight inward, away from their start edge.
				heading = 6;
			}
			break;
		case 1:
			if (isChallenge()) {
				tileX = Util.random(0, 19);
				tileY = 0;
			} else {
				tileX = Util.random(INSET, 16);
				tileY = 0;
			}
			if (isNerf()) {
				heading = tileX < 10 ? 1 : 3;
			} else {
				heading = 2;
			}
			break;
		case 2:
			if (isChallenge()) {
				tileX = 19;
				tileY = Util.random(0, 19);
			} else {
				tileX = 19;
				tileY = Util.random(INSET, 16);
			}
			if (isNerf()) {
				heading = tileY < 10 ? 3 : 5;
			} else {
				heading = 4;
			}
			break;
		case 3:
			if (isChallenge()) {
				tileX = 0;
				tileY = Util.random(0, 19);
			} else {
				tileX = 0;
				tileY = Util.random(INSET, 16);
			}
			if (isNerf()) {
				heading = tileY < 10 ? 1 : 7;
			} else {
				heading = 0;
			}
			break;
		default:
			assert false;
			tileX = 9;
			tileY = 0;
			break;
		}

		// Tiles are 16 units and the sprite is centred at +8. For example, tile (3, 19) is placed
		// at (56, 312).
		setLocation(tileX * 16f + SPRITE_X_OFFSET, tileY * 16f + SPRITE_Y_OFFSET);
		sound = Game.allocateSound(isNerf() ? Res.getNerfroidSound() : Res.getSaucerSound(), 0f, 1f);

		// Challenge saucers skip the warning phase. They appear at once with full sound gain and
		// no trail emitter, so trail stays null for them.
		if (!isChallenge()) {
			phase = Phase.WARNING;
			switch (type) {
			case NORMAL:
				layers.requestSetAppearance(Res.getSaucerSpawnAppearance());
				gameState.hint("Shoot the spidroid for bonus cash and powerups!");
				break;
			case NERF:
				layers.requestSetAppearance(Res.getNerfSpawnAppearance());
				gameState.hint("Quick! Shoot the nerfroid before it escapes!");
				break;
			case CHALLENGE:
			case NERF_CHALLENGE:
			default:
				break;
			}
			// The angle steps by FPMath.EIGHTH per heading, as in tickSpawned.
			layers.setAngle(heading * FPMath.EIGHTH);
		} else {
			phase = Phase.SPAWNED;
			layers.requestSetAppearance(isNerf() ? Res.getNerfroidAppearance() : Res.getSaucerAppearance());
			if (sound != null) {
				sound.setGain((isNerf() ? Res.getNerfroidSound() : Res.getSaucerSound()).getGain() * Game.getSFXVolume(), Game.class);
			}
		}
	}

	/**
	 * @see lorlenex.Entity#getCollisionX()
	 */
	public float getCollisionX() {
		return getX() + COLLISION_X_OFFSET;
	}

	/**
	 * @see lorlenex.Entity#getCollisionY()
	 */
	public float getCollisionY() {
		return getY() + COLLISION_Y_OFFSET;
	}

	/**
	 * Get the speed
	 */
	private float getSpeed() {
		return type.getSpeed();
	}

	protected void doRespawn() {
		if (exploding) {
			remove();
		}
	}

	/**
	 * Pick a new random heading
	 */
	private void turn() {
		turns++;
		tick = 0;
		if (isNerf()) {
			// Nerfs only take odd (diagonal) headings and other saucers only even (orthogonal)
			// ones. Resetting tick restarts the count since the last turn.
			heading = Util.random(0, 3) * 2 + 1;
		} else {
			heading = Util.random(0, 3) * 2;
		}
	}

	protected void doRemove() {
		if (sound != null) {
			sound.stop(Game.class);
			sound = null;
		}
		if (trail != null) {
			trail.remove();
			trail = null;
		}
		if (layers != null) {
			layers.remove();
			layers = null;
		}

		// This must mirror the counter incremented in doSpawn, or the game state's saucer counts
		// drift.
		if (isChallenge()) {
			Lorlenex.getGameState().addSaucersRemoved(1);
		} else {
			Lorlenex.getGameState().addSaucers(-1);
		}

		// The blast is removed last, after the counters have been updated.
		if (blastEffect != null) {
			blastEffect.remove();
			blastEffect = null;
		}
	}

	public boolean canCollide() {
		return
			// Can always collide when not exploding
			!exploding
			// If exploding, can collide while the blast has not started fading
			|| blastEffect != null && !blastEffect.isFading()
			|| isChallenge()

			// Otherwise only once spawned and inside the screen
			|| phase == Phase.SPAWNED && getX() >= 1 && getY() >= 1 && getX() <= Game.getScale() - 1 && getY() <= Game.getScale() - 1;
	}

	public void onCollision(Entity e) {
		e.onCollisionWithSaucer(this);
	}

	/**
	 * @return Returns the harmless.
	 */
	public boolean isHarmless() {
		return harmless;
	}

	/** Destroy me! */
	public void explode() {
		exploding = true;

		// exploding is set even when the saucer is invisible. In that case no blastEffect is
		// created, and doTick removes the saucer on its next tick.
		if (!isVisible()) {
			return;
		}
		blastEffect = new BlastEffect(getCollisionX(), getCollisionY(), BLAST_DURATION, FADE_DURATION, BLAST_RADIUS, BLAST_WIDTH, Res.getSmartBombTexture());
		blastEffect.setFadeWhenExpanding(true);
		blastEffect.setAlpha(BLAST_ALPHA);
		blastEffect.spawn(GameScreen.getInstance());

		Emitter e = Res.getPowerupCollectEmitterFeature().spawn(GameScreen.getInstance());
		e.setLocation(getCollisionX(), getCollisionY());
	}

	/**
	 * Kill the Saucer
	 * @param drop - drop the powerup and award the bonus
	 * @param bump - killed by colliding with a player
	 */
	private void kill(boolean drop, boolean bump) {
		if (drop) {
			if (powerup != null) {
				// The dropped powerup is clamped inside the screen by 1.5 times its radius. For
				// example, with radius 8 and scale 320, x stays within 12..308.
				float margin = powerup.getRadius() * 1.5f;
				float bottom = Game.getScale() - margin;
				float right = Game.getScale() - margin;
				float x = Math.min(Math.max(getCollisionX(), margin), right);
				float y = Math.min(Math.max(getCollisionY(), margin), bottom);

				powerup.setLocation(x, y);
				powerup.spawn(GameScreen.getInstance());
			}

			Lorlenex.getGameState().addMoney(BONUS);

			LabelEffect le = new LabelEffect(net.puppygames.applet.Res.getBigFont(), "$" + String.valueOf(BONUS), ReadableColor.YELLOW, ReadableColor.RED, 50, 25);
			le.setVelocity(0, 1f);
			le.setAcceleration(0, -0.013f);
			le.setLocation(getCollisionX(), getCollisionY());
			le.setVisible(true);
			le.spawn(GameScreen.getInstance());
		}

		// Nerfs always use their own emitter. Saucers pick the collision or shot emitter depending
		// on whether a player bumped them.
		Emitter e = (isNerf() ? Res.getNerfroidEmitter() : (bump ? Res.getSaucerCollisionEmitter() : Res.getSaucerShotEmitter())).spawn(GameScreen.getInstance());
		e.setLocation(getCollisionX(), getCollisionY());

		remove();
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithPlayer(lorlenex.entities.Player)
	 */
	public void onCollisionWithPlayer(Player p) {
		if (p.isQuantumShiftShielded()) {
			return;
		}

		kill(false, true);

		// A bump kill counts as a shot only on nerf challenge levels.
		if (Lorlenex.getGameState().isNerfChallengeLevel()) {
			Lorlenex.getGameState().addSaucersShot(1);
		}
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithPet(lorlenex.entities.Pet)
	 */
	public void onCollisionWithPet(Pet p) {
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithMine(lorlenex.entities.Mine)
	 */
	public void onCollisionWithMine(Mine m) {
		if (isChallenge()) {
			return;
		}
		kill(false, false);
	}

	private void checkChallengeShot() {
		if (isChallenge()) {
			Lorlenex.getGameState().addSaucersShot(1);
		}
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithDefenceDrone(lorlenex.entities.DefenceDrone)
	 */
	public void onCollisionWithDefenceDrone(DefenceDrone d) {
		// Only challenge saucers die to drones. Challenge nerfs are killed here, but they do not
		// add to the shot count.
		if (isChallenge()) {
			if (!isNerf()) {
				Lorlenex.getGameState().addSaucersShot(1);
			}
			kill(false, false);
		}
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithBullet(lorlenex.entities.Bullet)
	 */
	public void onCollisionWithBullet(Bullet b) {
		checkChallengeShot();
		// Challenge saucers give no powerup or bonus. They are counted through checkChallengeShot
		// instead.
		kill(!isChallenge(), false);
	}

	/**
	 * @see lorlenex.Entity#onHitByLaser(lorlenex.entities.Pet, net.puppygames.applet.effects.Effect, float)
	 */
	public void onHitByLaser(Pet pet, Effect beam, float speed) {
		if (isChallenge()) {
			if (!isNerf()) {
				Lorlenex.getGameState().addSaucersShot(1);
			}
		}
		kill(!isChallenge(), false);
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithShockwave(lorlenex.entities.SmartBombShock)
	 */
	public void onCollisionWithShockwave(SmartBombShock s) {
		checkChallengeShot();
		kill(!isChallenge(), false);
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithEMP(lorlenex.entities.EMPShock)
	 */
	public void onCollisionWithEMP(EMPShock e) {
		checkChallengeShot();
		kill(!isChallenge(), false);
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithBomb(lorlenex.entities.Bomb)
	 */
	public void onCollisionWithBomb(Bomb b) {
		// Only player bombs count toward the challenge shot count, and only they kill.
		if (b.isPlayerBomb()) {
			checkChallengeShot();
			kill(!isChallenge(), false);
		}
	}

	/**
	 * @see lorlenex.Entity#getRadius()
	 */
	public float getRadius() {
		// This relies on blastEffect being non-null while exploding. An invisible saucer that
		// explodes has none.
		return exploding ? blastEffect.getRadius() * 0.5f : RADIUS;
	}

	/**
	 * @return Returns the exploding.
	 */
	public boolean isExploding() {
		return exploding;
	}

	private enum Phase {
		// About to spawn!
		WARNING,
		// We have spawned and are moving around
		SPAWNED,
	}

	protected void doTick() {
		if (exploding) {
			if (blastEffect != null && !blastEffect.isFinished()) {
				if (!harmless) {
					float distortionSize = DISTORTION_SIZE * blastEffect.getRadius() * DISTORTION;
					// The distortion strength eases from DISTORTION down to 0 as the blast ratio
					// goes from 0 to 1.
					float distortion = SineInterpolator.instance.interpolate(DISTORTION, 0f, blastEffect.getRatio());
					float tx = GameScreen.getSpriteOffset().getX();
					float ty = GameScreen.getSpriteOffset().getY();

					Distortions.addDistortion(tx + getCollisionX() - distortionSize * 0.5f, ty + getCollisionY() - distortionSize * 0.5f, distortionSize, distortionSize, distortion);
				}
			} else {
				remove();
			}
		} else {

			// Under normal circumstances...
			switch (phase) {
			case WARNING:
				tickWarning();
				break;
			case SPAWNED:
				tickSpawned();
				break;
			default:
				assert false: phase;
				break;
			}
		}
	}

	/**
	 * Spawning is imminent!
	 */
	private void tickWarning() {
		tick++;

		// The sound fades in linearly over the warning period. For example, at tick 60 of 120 it
		// plays at half gain.
		float gain = (float) tick / getWarningTime();
		if (sound != null) {
			sound.setGain((isNerf() ? Res.getNerfroidSound().getGain() : Res.getSaucerSound().getGain()) * Game.getSFXVolume() * gain, Game.class);
		}

		if (tick >= getWarningTime()) {
			// Start spawning
			phase = Phase.SPAWNED;
			tick = 0;
			trail = (isNerf() ? Res.getNerfroidTrailEmitter() : Res.getSaucerTrailEmitter()).spawn(GameScreen.getInstance());
			trail.setLocation(getX(), getY());
			layers.requestSetAppearance(isNerf() ? Res.getNerfroidAppearance() : Res.getSaucerAppearance());
		}
	}

	/**
	 * @return the number of warning ticks for the current level
	 */
	private int getWarningTime() {
		int level = Lorlenex.getGameState().getLevel();

		// Levels 2 to 6 give longer warnings. Every other level uses 120 minus the level, so level
		// 1 gives 119 and level 10 gives 110.
		switch (level) {
		case 2:
			return 240;
		case 3:
			return 210;
		case 4:
			return 180;
		case 5:
			return 159;
		case 6:
			return 150;
		default:
			return WARNING_TIME - level;
		}
	}

	/**
	 * Saucer is spawned and is moving around
	 */
	private void tickSpawned() {
		if (moveTick > 0) {
			// Moving to a new position
			moveTick--;
			// The ratio counts down from nearly 1 toward 0, so the interpolation runs from the
			// start position toward the end position.
			float ratio = (float) moveTick / moveDuration;
			setLocation(SteppedInterpolator.instance.interpolate(ex, sx, ratio), SteppedInterpolator.instance.interpolate(ey, sy, ratio));
			if (trail != null) {
				trail.setLocation(getX(), getY());
				trail.setAngle(heading * 45f);
			}

			// The code below runs only on the tick of arrival, or on the very first spawned tick
			// when moveTick is 0.
			if (moveTick > 0) {
				return;
			}
			moves++;
		}

		// Arrived at our location!
		LorlenexGameState gameState = Lorlenex.getGameState();

		// Only one dot is dropped per tile. Challenge types have no dot type, so they never drop
		// dots.
		if (type.getDotType() != null && gameState.getMap().getDots(tileX, tileY) == null) {
			Dot dot = new Dot(getCollisionX(), getCollisionY(), type.getDotType());
			dot.spawn(GameScreen.getInstance());
		}

		sx = tileX * 16f + SPRITE_X_OFFSET;
		sy = tileY * 16f + SPRITE_Y_OFFSET;

		tick++;

		// Look at the players and decide what direction to turn in
		if (playerCheck == 1 && gameState.isTwoPlayer()) {
			playerCheck = 2;
		} else {
			playerCheck = 1;
		}

		Player player = gameState.getPlayer(playerCheck);
		int playerTileX = MovementFeature.calcTileX(player.getX());
		int playerTileY = MovementFeature.calcTileY(player.getY());

		// Which way to go? Randomness for regular Saucers and NErfs. Deliberate for Challenges, unless
		// we've got too many turns
		if (isChallenge()) {
			// A challenge saucer turns toward the player only after more than MAX_TURNS moves and
			// while it still has turns left. It turns only when the player is in line with it: on
			// the same row or column for a saucer, or on an exact diagonal for a nerf.
			if (moves > MAX_TURNS && turns < MAX_TURNS) {
				if (!isNerf()) {
					// Saucers move in four directions
					if (tileX == playerTileX) {
						// Up/down
						if (tileY < playerTileY) {
							// Go down
							turns++;
							tick = 0;
							heading = 2;
						} else if (tileY > playerTileY) {
							// Go up
							turns++;
							tick = 0;
							heading = 6;
						}
					} else if (tileY == playerTileY) {
						// Left/right
						if (tileX < playerTileX) {
							// Go right
							turns++;
							tick = 0;
							heading = 0;
						} else if (tileX > playerTileX) {
							// Go Left
							turns++;
							tick = 0;
							heading = 4;
						}
					}
				} else {
					// NErfs move diagonally only
					if (Math.abs(tileX - playerTileX) == Math.abs(tileY - playerTileY)) {
						// widthDelta == heightDelta
						// They're exactly diagonal
						if (tileX < playerTileX) {
							// tileX is left of playerTileX
							if (tileY < playerTileY) {
								// go right/down
								turns++;
								tick = 0;
								heading = 1;
							} else if (tileY > playerTileY) {
								turns++;
								tick = 0;
								heading = 7;
							}
						} else if (tileX > playerTileX) {
							// tileX is right of playerTileX
							if (tileY < playerTileY) {
								// go left/down
								turns++;
								tick = 0;
								heading = 3;
							} else if (tileY > playerTileY) {
								// go left/up
								turns++;
								tick = 0;
								heading = 5;
							}
						}
					}
				}
			}
		} else {
			// Normal saucer or NErf; take a guess
			int prob = TURN_PROBABILITY - (player.isBuffed(Buff.THREEWAY) ? 15 : 0) - ((player.isBuffed(Buff.RAPIDFIRE) || player.isBuffed(Buff.BEZERK)) ? 15 : 0) - (player.isBuffed(Buff.BOUNCY) ? 15 : 0);
			if (moves > MAX_TURNS && turns < MAX_TURNS && Util.random(0, Math.max(MIN_TURN_PROBABILITY, prob)) == 0) {
				// Turn!
				turn();
			}
		}

		// Work out where the next tile is
		ex = (tileX + DX[heading]) * 16f + SPRITE_X_OFFSET;
		ey = (tileY + DY[heading]) * 16f + SPRITE_Y_OFFSET;
		// The move takes 960 divided by the speed ticks, plus one so it is never 0. At speed 128
		// that is 7 + 1 = 8 ticks.
		moveTick = moveDuration = (int) (960f / getSpeed()) + 1;

		// Move on to the next tile
		tileX += DX[heading];
		tileY += DY[heading];

		if (isNerf()) {
			// A nerf is never rotated. It is only mirrored when moving left.
			layers.setMirrored(DX[heading] == -1);
			layers.setAngle(0);
		} else {
			layers.setAngle(heading * FPMath.EIGHTH);
		}

	}


	/**
	 * @see lorlenex.Entity#update()
	 */
	public void update() {
		super.update();

		// Update layers
		ReadablePoint offset = GameScreen.getSpriteOffset();
		float tx = offset.getX();
		float ty = offset.getY();

		// Layers are drawn with the screen's sprite offset added to the entity position.
		layers.setLocation(getX() + tx, getY() + ty, 0f);
	}

}
