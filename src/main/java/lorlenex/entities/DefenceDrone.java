/*
 * Runs a defence drone that a player can carry and drop, and that shoots either along its owner's
 * fire angle or at a target it picks itself. The constructor copies values from the owner, doSpawn
 * creates the shadow sprite, the health sprite and the range ring, and doRemove frees them. Each
 * tick, doTick chooses and keeps a target, counts down the shootTick and targetTick timers, and
 * hands off to the fire methods, while update moves the attached sprites. Collision handlers feed
 * damage(), which removes shields and calls kill() once they run out.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;

import java.util.prefs.Preferences;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;

import lorlenex.Collectable;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.effects.PetTargetEffect;
import lorlenex.effects.RangeEffect;
import lorlenex.features.BulletFeature;

/**
 * Defence drone
 */
public class DefenceDrone extends Entity implements Collectable {

	private static final long serialVersionUID = 1L;

	// The computer does not shoot as fast
	private static final int AI_FIRE_RATE_MULTIPLIER = 2;

	// Offsets to position sprites
	private static final float SHADOW_OFFSET = 0f;
	/**
	 * Lifts the shadow while the drone is carried, and DROP_OFFSET is what getDropOffset returns.
	 */
	private static final float COLLECTED_OFFSET = -6;
	private static final float DROP_OFFSET = -17;
	private static final float SHADOW_SCALE = 0.5f;
	private static final float COLLECTED_SHADOW_SCALE = 0.25f;
	private static final float HEALTH_X = -0f;
	private static final float HEALTH_Y = -6;
	
	// Shields hit points max
	private static final int SHIELDS = 5;
	
	// The invulnerability time when hit
	private static final int IMMUNE_TIME = 20;
	
	// The radius of the target when the drone locks on
	private static final float TARGET_RADIUS = 12f;
	
	// Health layer height
	private static final int HEALTH_LAYER = 10;
	
	/**
	 * Shot cooldown in ticks, set by the six-argument fire and counted down in doTick; a shot
	 * blocks the next one until this reaches zero.
	 */
	private int shootTick;

	private int fireRate;

	/**
	 * Chooses the gun; fire resets it to the game power with a minimum of 1, so the constructor's
	 * halved value only holds until the first shot.
	 */
	private int power;

	/**
	 * Shields drop by one per accepted hit, from 5 down to 0, and only the hit that takes them
	 * below zero kills, so the drone survives five hits and dies on the sixth.
	 */
	private int shields;

	private int originalShields;

	// If targeting a Entity, how many ticks until fire
	private int targetTick;
	
	private Sprite shadowSprite;
	private Sprite healthSprite;
	private transient RangeEffect rangeEffect;
	private Entity target;
	private transient PetTargetEffect petObjective;

	/**
	 * Invulnerability countdown, set to IMMUNE_TIME by each accepted hit and counted down in
	 * doTick.
	 */
	private int immune;

	private boolean collected;
	
	/** Owning player */
	private int ownerPlayer;

	/** The num bullets killed by the drone */
	private int bulletsKilled;
	
	/** The Gidrahs killed by the drone */
	private int gidrahsKilled;
	
	/**
	 * Constructor for DefenceDrone
	 */
	public DefenceDrone(Player owner) {
		// A null owner falls back to the game state's default player.
		if (owner == null) {
			owner = Lorlenex.getGameState().getPlayer();
		}
		// Stores the player number (1 or 2) rather than the Player, so doTick and kill look the
		// player up again by number.
		this.ownerPlayer = owner.isPlayerTwo() ? 2 : 1;
		setLocation(owner.getX(), owner.getY());
		fireRate = owner.getFireRateInTicks();
		power = Math.max(1, Lorlenex.getGameState().getPower() / 2);
		shields = SHIELDS;
		originalShields = SHIELDS;
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doSpawn()
	 */
	protected void doSpawn() {
		setAppearance(Res.getDefenceDroneAppearance());
		setScale(FPMath.HALF);
		shadowSprite = GameScreen.getInstance().allocateSprite(this);
		shadowSprite.setAppearance(Res.getShadow());
		shadowSprite.setScale(FPMath.fpValue(SHADOW_SCALE));
		shadowSprite.setLayer(-1);
		
		healthSprite = GameScreen.getInstance().allocateSprite(this);
		healthSprite.setAppearance(Res.getDroneHUDGauge(1.0f));
		healthSprite.setLayer(HEALTH_LAYER);
		// Carried drones show the gauge at alpha 0x20, the same rule damage, repairDrone and
		// update apply.
		healthSprite.setAlpha(collected ? 0x20 : 0xFF);
		
		createRangeEffect();
		// The live drone count goes up here and down in kill; the total only ever increases.
		Lorlenex.getGameState().addDefenceDrones(+1);
		Lorlenex.getGameState().incTotalDefenceDrones();
		Lorlenex.getGameState().hint("Defence drone activated...\nRun over the drone whilst not firing to reposition");
	}

	/**
	 * Can collide unless collected
	 */
	public boolean canCollide() {
		return !isCollected();
	}

	/**
	 * @see lorlenex.Collectable#getOwner()
	 */
	public int getOwner() {
		return ownerPlayer;
	}
	
	/**
	 * @see lorlenex.Entity#onCollision(lorlenex.Entity)
	 */
	public void onCollision(Entity entity) {
		entity.onCollisionWithDefenceDrone(this);
	}

	/**
	 * Kill drone
	 */
	private void kill() {
		Emitter emitter = Res.getDroneDeathEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());
		emitter.setFloor(getY());
		GameScreen.shake(20);
		Lorlenex.getGameState().addDefenceDrones(-1);
		Lorlenex.getGameState().getPlayer(ownerPlayer).onDroneDestroyed();
		remove();
	}

	private void damage() {
		// Hits that arrive while immune is still counting down are ignored, so one burst of
		// contact costs one shield.
		if (immune > 0) {
			return;
		}
		immune = IMMUNE_TIME;
		--shields;
		if (shields < 0) {
			kill();
		} else {
			Emitter emitter = Res.getPlayerDamagedEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(getCollisionX(), getCollisionY());
			// Gauge fraction example: 3 shields of 5 gives 0.6. At 0 the empty-shields appearance
			// is used instead.
			if (shields > 0) {
				healthSprite.setAppearance(Res.getDroneHUDGauge((float) shields / (float) originalShields));
			} else {
				healthSprite.setAppearance(Res.getDroneShieldsEmptyAppearance());
			}
			healthSprite.setAlpha(collected ? 0x20 : 0xFF);
		}
	}
	
	/**
	 * @see lorlenex.Entity#onCollisionWithEnemyBullet(lorlenex.EnemyBullet)
	 */
	public void onCollisionWithEnemyBullet(EnemyBullet bullet) {
		damage();
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithGidrah(lorlenex.Gidrah)
	 */
	public void onCollisionWithGidrah(Gidrah gidrah) {
		if (gidrah.isDangerous()) {
			damage();
		}
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithMine(lorlenex.Mine)
	 */
	public void onCollisionWithMine(Mine mine) {
		damage();
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithBomb(lorlenex.Bomb)
	 */
	public void onCollisionWithBomb(Bomb bomb) {
		if (!bomb.isPlayerBomb()) {
			damage();
		}
	}

	/**
	 * @see lorlenex.Entity#onCollisionWithEMP(lorlenex.EMPShock)
	 */
	public void onCollisionWithEMP(EMPShock shockWave) {
		// An enemy EMP destroys the drone outright, bypassing both shields and immunity.
		if (!shockWave.isPlayerEMP()) {
			kill();
		}
	}

	/**
	 * @see lorlenex.Entity#getRadius()
	 */
	public float getRadius() {
		return 10;
	}

	/**
	 * @see lorlenex.Entity#doTick()
	 */
	protected void doTick() {
		Player player = Lorlenex.getGameState().getPlayer(ownerPlayer);
		// Returning here also stops the immunity countdown, which resumes when the owner is active
		// again.
		if (player == null || !player.isActive()) {
			setFlash(false);
			target = null;
			return;
		}
		// A carried drone neither fires nor counts down immunity.
		if (isCollected()) {
			return;
		}
		
		// Fire automatically if we have upgrades
		// Select target
		if (Lorlenex.getGameState().getSmartDrones() > 0) {
			if (target != null) {
				--targetTick;
				// A target is dropped once it is more than 1.5 times the range radius away (radius
				// 80 gives 120), or once it is inactive or ruined.
				if (target.getDistanceTo(getCollisionX(), getCollisionY()) > Lorlenex.getGameState().getPetRangeRadius() * 1.5f || !target.isActive() || target.isRuined()) {
					// Reselect
					target.setTargeted(false);
					target = null;
					rangeEffect.setLockedOn(false);
				} else {
					// The first shot waits for the lock-on delay. After that targetTick stays at
					// or below zero, so shots are paced only by shootTick until the target is
					// dropped.
					if (targetTick <= 0 && shootTick <= 0) {
						fire(true);
						if (rangeEffect != null) {
							rangeEffect.setLockedOn(false);
						}
					} else {
						--shootTick;
					}
				}
			} else {
				// During the nerf challenge phase no new target is picked, so the drone only fires
				// manually.
				target = Lorlenex.getGameState().isNerfChallengePhase() ? null : getEntityToTarget();
				if (target != null) {
					targetTick = Lorlenex.getGameState().getSmartDronesFireDelay();
					if (rangeEffect != null) {
						rangeEffect.setLockedOn(true);
					}
					target.setTargeted(true);
					// setupTargeting reads targetTick for its countdown, so it has to run after
					// targetTick is set above.
					setupTargeting();
				}
			}
		}

		// Else, only fire if the player is firing			
		if (player.wasFireDown() && target == null) {
			if (shootTick <= 0) {
				double angle = player.getFireAngle() ;
				fire(getCollisionX(), getCollisionY(), (float) (getCollisionX() + Math.cos(angle) * 100), (float) (getCollisionY() + Math.sin(angle) * 100), false, false);
			} else {
				--shootTick;
			}
		}
		if (immune > 0) {
			--immune;
			// The flash follows bit 1 of the counter: on for two ticks, then off for two.
			setFlash((immune & 0x02) == 0x02);
		}
	}

	/**
	 * Fire at the current target
	 * @param ai set true if targeting automatically
	 */
	private boolean fire(boolean ai) {
		if (target != null && target.isActive()) {
			if (target instanceof EnemyBullet) {
				// Aims ahead of an enemy bullet by one step of its direction times its velocity,
				// and marks the shot as able to kill bullets.
				fire(getCollisionX(), getCollisionY(), target.getCollisionX() + target.getVX() * target.getVelocity(), target.getCollisionY() + target.getVY() * target.getVelocity(), true, ai);
			} else {
				fire(getCollisionX(), getCollisionY(), target.getCollisionX(), target.getCollisionY(), false, ai);
			}

			return true;
		}
		return false;
	}
	
	/**
	 * @param sx The source x
	 * @param sy The source y
	 * @param x The destination x
	 * @param y The destination y
	 * @param bulletKiller set true if firing at an enemy bullet
	 * @param ai set true if targeting automatically
	 */
	private void fire(float sx, float sy, float x, float y, boolean bulletKiller, boolean ai) {
		power = Math.max(1, Lorlenex.getGameState().getPower());
		Bullet b = BulletFeature.getGun(power).spawn(this);
		b.init(sx, sy, x, y);
		b.setCanKillBullets(bulletKiller);
		// In single-player the cooldown is the player's fire rate, doubled for AI shots; a rate of
		// 6 gives 6 when firing manually and 12 when firing on its own.
		if (!Lorlenex.getGameState().isTwoPlayer()) {
			shootTick = Lorlenex.getGameState().getPlayer().getFireRateInTicks() * (ai ? AI_FIRE_RATE_MULTIPLIER : 1);
		} else {
			// Drone shoots as fast as the faster of the two players
			shootTick = Math.min(Lorlenex.getGameState().getPlayer(1).getFireRateInTicks(), Lorlenex.getGameState().getPlayer(2).getFireRateInTicks()) * (ai ? AI_FIRE_RATE_MULTIPLIER : 1);
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#update()
	 */
	public void update() {
		super.update();
		ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
		int ox = spriteOffset.getX();
		int oy = spriteOffset.getY();
		if (shadowSprite != null) {
			// The shadow shifts and shrinks while the drone is carried, and the screen sprite
			// offset is added to both sprites.
			shadowSprite.setLocation(getX() + ox, getY() + oy + (collected ? COLLECTED_OFFSET : SHADOW_OFFSET));
			shadowSprite.setScale(FPMath.fpValue(collected ? COLLECTED_SHADOW_SCALE : SHADOW_SCALE));
			shadowSprite.setAlpha(collected ? 0x80 : 0xFF);
		}
		if (healthSprite != null) {
			healthSprite.setScale(collected ? FPMath.fpValue(0.4f) : FPMath.HALF);
			healthSprite.setLocation(getX() + ox + HEALTH_X, getY() + oy + HEALTH_Y);
			healthSprite.setAlpha(collected ? 0x20 : 0xFF);
		}
		if (rangeEffect != null) {
			rangeEffect.setLocation(getCollisionX(), getCollisionY());
			rangeEffect.setRadius(Lorlenex.getGameState().getPetRangeRadius());
			// The range ring is shown only when smart drones are owned and the drone is not being
			// carried.
			rangeEffect.setVisible(Lorlenex.getGameState().getSmartDrones() > 0 && !collected);
		}
		if (collected) {
			jiggle(0, -2);
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doRemove()
	 */
	protected void doRemove() {
		// Each reference is set to null after it is released, so a second removal does nothing.
		if (shadowSprite != null) {
			shadowSprite.deallocate();
			shadowSprite = null;
		}
		if (healthSprite != null) {
			healthSprite.deallocate();
			healthSprite = null;
		}
		if (rangeEffect != null) {
			rangeEffect.remove();
			rangeEffect = null;
		}
		if (petObjective != null) {
			petObjective.remove();
			petObjective = null;
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doRespawn()
	 */
	protected void doRespawn() {
		// Rebuilds the range effect, which is transient and so is not kept by serialization.
		createRangeEffect();
	}

	/**
	 * @see lorlenex.Entity#getCollisionY()
	 */
	public float getCollisionY() {
		// The collision centre sits one radius (10) above the sprite location; bullets, emitters
		// and the range ring all use it.
		return getY() + getRadius();
	}

	/**
	 * Get the required entity to target
	 * @return Entity
	 */
	public Entity getEntityToTarget() {
		return Lorlenex.getGameState().getClosestTargetInRange(this, true);
	}
	
	/**
	 * Create this drone's range effect
	 */
	private void createRangeEffect() {
		// A cyan ring at alpha 0x40.
		rangeEffect = new RangeEffect(new Color(0x00, 0xFF, 0xFF, 0x40));
		rangeEffect.spawn(GameScreen.getInstance());
	}
	
	/**
	 * Repair the drone
	 * @return boolean repaired
	 */
	public boolean repairDrone() {
		// Adds one shield at a time up to the original maximum, and returns false when already
		// full.
		if (shields < originalShields) {
			++shields;
			healthSprite.setAppearance(null);
			healthSprite.setAppearance(Res.getDroneHUDGauge((float) shields / (float) originalShields));
			healthSprite.setAlpha(collected ? 0x20 : 0xFF);
			LabelEffect le = new LabelEffect(Res.getMessageFont(), "REPAIR", ReadableColor.RED, ReadableColor.CYAN, 60, 60);
			le.setVelocity(0, 0.3f);
			le.setAcceleration(0, -0.002f);
			le.setLocation(getCollisionX(), getCollisionY());
			le.setVisible(true);
			le.setSound((ALBuffer) Resources.get("megabonus.buffer"));
			le.spawn(GameScreen.getInstance());
			return true;
		}
		return false;
	}
	
	/**
	 * Setup pet targeting
	 */
	private void setupTargeting() {
		if (petObjective != null) {
			// Ends any previous lock-on marker so that only one exists per drone.
			petObjective.finish();
			petObjective = null;
		}
		// Enemy bullets get a smaller marker: 12 * 0.75 = 9.
		petObjective = new PetTargetEffect(this, targetTick, (target instanceof EnemyBullet) ? TARGET_RADIUS * 0.75f : TARGET_RADIUS);
		petObjective.setOffset(GameScreen.getSpriteOffset());
		petObjective.spawn(GameScreen.getInstance());
	}

	/**
	 * @see lorlenex.Entity#getTarget()
	 */
	public Entity getTarget() {
		return target;
	}
	
	/**
	 * @param newCollected
	 * @param owner
	 * @see lorlenex.Collectable#setCollected(boolean, int)
	 */
	public void setCollected(boolean newCollected, int owner) {
		if (petObjective != null) {
			// Hides the lock-on marker while the drone is carried and shows it again once dropped.
			petObjective.setVisible(!newCollected);
		}
		this.collected = newCollected;
		// Whoever collects or drops the drone becomes its owner, which changes the player doTick
		// reads from.
		this.ownerPlayer = owner;
		setAppearance(this.collected ? Res.getDefenceDroneCollectedAppearance() : Res.getDefenceDroneAppearance());
		Game.allocateSound(this.collected ? Res.getDroneCollectSound() : Res.getDroneDropSound());
		if (collected) {
			setFlash(false);
		}		
	}

	/**
	 * @see lorlenex.Collectable#isCollected()
	 */
	public boolean isCollected() {
		return collected;
	}

	/** 
	 * @see lorlenex.Collectable#isFruit()
	 */
	public boolean isFruit() {
		return false;
	}
	
	/**
	 * @return The offset for dropping this item
	 */
	public float getDropOffset() {
		return DROP_OFFSET;
	}

	/**
	 * Called when a Gidrah has been killed
	 */
	public void onGidrahKilled(Gidrah gidrah) {
		// The pre-increment equality check makes the medal fire only once, on exactly the 250th
		// kill.
		if (++gidrahsKilled == 250) {
			Lorlenex.getGameState().awardMedal("drone_gidrah_kills");
		}
		// Passes the kill to the player returned by getPlayer(), not to ownerPlayer.
		Lorlenex.getGameState().getPlayer().onGidrahKilled(gidrah);
	}

	/**
	 * Called when a Bullet has been killed
	 */
	public void onBulletKilled() {
		if (++bulletsKilled == 100) {
			Lorlenex.getGameState().awardMedal("drone_bullet_kills");
		}
	}

	/**
	 * Write checkpoint information
	 * @param dest
	 * @param count
	 */
	public void writeCheckPoint(Preferences dest, int count) {
		// Only the position is saved, under keys indexed by count; shields and owner are not
		// stored.
		dest.putFloat("defencedrone." + count + ".x", getX());
		dest.putFloat("defencedrone." + count + ".y", getY());
	}

	/**
	 * Load checkpoint information
	 * @param src
	 * @param count
	 */
	public void loadCheckPoint(Preferences src, int count) {
		// A missing key places the drone at 160 on that axis.
		float x = src.getFloat("defencedrone." + count + ".x", 160);
		float y = src.getFloat("defencedrone." + count + ".y", 160);
		setLocation(x, y);
	}

}
