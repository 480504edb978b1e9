package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.sprites.Appearance;

import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;
import net.puppygames.applet.effects.distortions.Distortions;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;

import riven.classpath.FastMath;

/**
 * Dots you collect to earn cash
 */
public class Dot extends Entity {

	private static final long serialVersionUID = 1L;

	// The threshold for slurping
	private static final float SLURP_THRESHOLD = 32f;

	// Slurp duration in frames
	private static final int SLURP_TIME = 16;

	// Transparency of the blast
	private static final int BLAST_ALPHA = 64;

	// Blast radius
	private static final float BLAST_RADIUS = 48f;

	// Blast width
	private static final float BLAST_WIDTH = 16f;

	// Duration of the blast in frames
	private static final int BLAST_DURATION = 5;

	// Frames to fade over
	private static final int FADE_DURATION = 5;
	
	// Distortion magnitude
	private static final float DISTORTION = 1.5f;
	
	// Distortion size
	private static final float DISTORTION_SIZE = 2f;
	
	// Location
	private float x;
	private float y;
	private final int tileX;
	private final int tileY;

	// Type
	private final DotType type;
	
	// Our current direction
	private float dx, dy;
	
	// Our current speed
	private float velocity;

	// Tick counter for lifetime
	private int tick;

	// Tick counter for slurping
	private int slurpTick;
	
	// Is being slurped?
	private boolean slurping;
	
	// Dot is blowing up
	private boolean exploding;

	// Dot is exploding harmlessly
	private boolean harmless;
	
	// Slurped by which player
	private int slurpPlayer;
	
	// The blast
	private transient BlastEffect blastEffect;

	/**
	 * Constructor for Dot
	 */
	public Dot(float x, float y, DotType type) {
		this.x = x;
		this.y = y;
		// Tile coordinates use 16-unit tiles and are fixed at construction, so a moving dot stays
		// registered on the map tile where it was created.
		this.tileX = (int) (x / 16f);
		this.tileY = (int) (y / 16f);
		this.type = type;
		// The dot registers with the map when constructed, not when spawned; doRemove takes it off
		// the same tile.
		Lorlenex.getGameState().getMap().addDot(tileX, tileY, this);
		dx = 0;
		dy = 0;
		velocity = 0;
	}

	/**
	 * Constructor for a moving Dot
	 */
	public Dot(float x, float y, DotType type, float dx, float dy, float velocity) {
		this.x = x;
		this.y = y;
		this.tileX = (int) (x / 16f);
		this.tileY = (int) (y / 16f);
		this.type = type;
		Lorlenex.getGameState().getMap().addDot(tileX, tileY, this);
		this.dx = dx;
		this.dy = dy;
		this.velocity = velocity;
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doSpawn()
	 */
	protected void doSpawn() {
		setAppearance((Appearance) Resources.get(type.getAnimation()));
		setLocation(x, y);
		// Nerf dots are not counted or added to potential cash, matching doRemove which only
		// decrements for non-nerf dots.
		if (!isNerf()) {
			Lorlenex.getGameState().onDotSpawned();
			Lorlenex.getGameState().hint("Collect dots to earn cash");
			if (type.getValue() > 10) {
				Lorlenex.getGameState().hint("Bigger dots are worth more cash");
			}
			Lorlenex.getGameState().addPotential(type.getValue());
 		} else {
			Lorlenex.getGameState().hint("Don't collect nerf dots!");
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doRemove()
	 */
	protected void doRemove() {
		Lorlenex.getGameState().getMap().removeDot(tileX, tileY, this);
		if (blastEffect != null) {
			blastEffect.remove();
			blastEffect = null;
		}
		if (!isNerf()) {
			Lorlenex.getGameState().onDotRemoved();
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doRespawn()
	 */
	protected void doRespawn() {
		// A dot that was exploding cannot resume; its transient blast is gone, so it is removed.
		if (exploding) {
			remove();
		}
	}
	
	/**
	 * @see lorlenex.Entity#canCollide()
	 */
	public boolean canCollide() {
		// Can't collide if exploding, unless the blast is still expanding
		if (exploding && (!exploding || blastEffect == null || blastEffect.isFading())) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if the dot is exploding harmlessly
	 */
	public boolean isHarmless() {
		return harmless;
	}
	
	/**
	 * @see lorlenex.Entity#doTick()
	 */
	protected void doTick() {
		if (exploding) {
			// The dot lives until its blast finishes; a dot exploded while invisible has no blast
			// and is removed on the next tick.
			if (blastEffect != null && !blastEffect.isFinished()) {
				if (!harmless) {
					// Distortion covers twice the blast diameter and fades from 1.5 to 0 over the
					// blast's life; harmless expiry blasts cause none.
					float size = DISTORTION_SIZE * blastEffect.getRadius() * 2f;
					float distortion = SineInterpolator.instance.interpolate(DISTORTION, 0f, blastEffect.getRatio());
					float ox = GameScreen.getSpriteOffset().getX();
					float oy = GameScreen.getSpriteOffset().getY();
					Distortions.addDistortion(ox + getCollisionX() - (size * 0.5f), oy + getCollisionY() - (size * 0.5f), size, size, distortion);
				}
			} else {
				remove();
			}
		} else {
			LorlenexGameState gameState = Lorlenex.getGameState();
			if (slurping) {
				// Slurp into player
				velocity = 0f;
				// Each tick moves a step closer, eased from the dot's spawn position to the
				// player's current position.
				float ratio = ++slurpTick / gameState.getSlurpSpeed();
				float px = gameState.getPlayer(slurpPlayer).getCollisionX();
				float py = gameState.getPlayer(slurpPlayer).getCollisionY();
				setLocation(
					CosineInterpolator.instance.interpolate(x, px, ratio),
					CosineInterpolator.instance.interpolate(y, py, ratio)
				);
			} else if (velocity > 0f) {
				// Moving; bounce off the edges
				if (x > 310f) {
					dx = - FastMath.abs(dx);
				} else if (x < 10f) {
					dx = + FastMath.abs(dx);
				}
				if (y > 310f) {
					dy = - FastMath.abs(dy);
				} else if (y < 10f) {
					dy = + FastMath.abs(dy);
				}
				x += velocity * dx;
				y += velocity * dy;
				setLocation(x, y);
				// Speed decays 5% per tick and snaps to zero below 0.1, after which the dot starts
				// ageing.
				velocity *= 0.95f;
				if (velocity < 0.1f) {
					velocity = 0f;
				}
			} else if (!GameScreen.getInstance().isBlocked()) {
				// Increment lifetime counter
				// Self destruct if too old
				if (++tick == type.getExpiryTime()) {
					harmless = true;
					explode();
					Lorlenex.getGameState().hint("Dots will eventually vanish unless collected");
				} else {
					// Check for slurp proximity
					if (!isNerf()) {
						// Player one is tested first, so a dot in range of both players goes to
						// player one.
						if (getDistanceTo(gameState.getPlayer(1).getCollisionX(), gameState.getPlayer(1).getCollisionY()) < gameState.getSlurpRangeRadius()) {
							slurping = true;
							slurpPlayer = 1;
						} else if (gameState.isTwoPlayer() && getDistanceTo(gameState.getPlayer(2).getCollisionX(), gameState.getPlayer(2).getCollisionY()) < gameState.getSlurpRangeRadius()) {
							slurping = true;
							slurpPlayer = 2;
						}
					}
				}
			}
		}
	}

	/**
	 * @see lorlenex.Entity#onCollision(lorlenex.Entity)
	 */
	public void onCollision(Entity entity) {
		entity.onCollisionWithDot(this);
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithShockwave(lorlenex.SmartBombShock)
	 */
	public void onCollisionWithShockwave(SmartBombShock sbs) {
		if (!exploding && isNerf()) {
			remove();
		}
	}
	
	/**
	 * @see lorlenex.Entity#onCollisionWithEMP(lorlenex.EMPShock)
	 */
	public void onCollisionWithEMP(EMPShock shockWave) {
		// Nerf dots explode on any EMP; other dots only on enemy EMPs.
		if (!exploding && (isNerf() || !shockWave.isPlayerEMP())) {
			explode();
		}
	}

	/**
	 * Get value in money
	 * @return int
	 */
	public int getValue() {
		return type.getValue();
	}
	
	/**
	 * @return true if this is a nerf dot
	 */
	public boolean isNerf() {
		return type.isNerf();
	}
	
	/**
	 * Explode
	 */
	public void explode() {
		exploding = true;
		// The exploding flag is set even when invisible, so such a dot stops colliding and is
		// removed without any effect.
		if (!isVisible()) {
			return;
		}
		blastEffect = new BlastEffect(getCollisionX(), getCollisionY(), FADE_DURATION, BLAST_DURATION, BLAST_RADIUS, BLAST_WIDTH, Res.getSmartBombTexture());
		blastEffect.setFadeWhenExpanding(true);
		blastEffect.setAlpha(BLAST_ALPHA);
		blastEffect.spawn(GameScreen.getInstance());
		Emitter emitter = ((EmitterFeature) Resources.get(type.getCollectEmitter())).spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());
	}

	/**
	 * @return Returns the exploding.
	 */
	public boolean isExploding() {
		return exploding;
	}

	/**
	 * @see lorlenex.Entity#getRadius()
	 */
	public float getRadius() {
		// While exploding the collision radius grows with the blast, at half its radius.
		return exploding ? blastEffect.getRadius() * 0.5f : type.getRadius();
	}
	
}
