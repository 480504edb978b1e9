package lorlenex.entities;

import com.shavenpuppy.jglib.util.FPMath;

import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.Emitter;

import org.lwjgl.util.ReadablePoint;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.SimpleThingWithLayers;
import lorlenex.Weapon;
import lorlenex.WeaponFirer;
import lorlenex.features.BulletFeature;
import lorlenex.features.LayersFeature;
import lorlenex.features.TurretFeature;

/**
 * A turret on a boss or gidrah. It rides on its parent, fires its weapon when primed, and is
 * destroyed when its hit points run out; a destroyed turret stays on the parent as a wreck.
 */
public class Turret extends Entity implements WeaponFirer {

	private static final long serialVersionUID = 1L;

	/** Laser damage multiplier, as for gidrahs */
	private static final float LASER_POWER_RATIO = 32f;

	/** Ticks a hit flashes for */
	private static final int FLASH_DURATION = 4;

	private final Gidrah parent;
	private final TurretFeature feature;
	private SimpleThingWithLayers layers;
	private Weapon weapon;
	private int hitPoints;
	private int flashTick;

	/** Current aim */
	private int angle;

	/** The last bomb or laser that hurt us, so each hurts only once */
	private transient Object lastHit;

	/**
	 * Constructor for Turret
	 */
	public Turret(Gidrah parent, TurretFeature feature) {
		this.parent = parent;
		this.feature = feature;
		this.hitPoints = feature.getHitPoints();
	}

	@Override
	protected void doSpawn() {
		layers = new SimpleThingWithLayers(GameScreen.getInstance());
		weapon = feature.getWeapon().spawn(this);
		// Placed at its offset on the parent at once, before the first tick.
		setLocation(parent.getX() + feature.getX(), parent.getY() + feature.getY());
	}

	@Override
	protected void doRespawn() {
	}

	@Override
	protected void doRemove() {
		layers.remove();
	}

	/**
	 * Turrets ride on gidrahs that come in from off screen
	 */
	@Override
	protected boolean autoRemove() {
		return false;
	}

	@Override
	protected void doTick() {
		// Follows the parent every tick, even as a wreck, since the wreck stays on the parent.
		setLocation(parent.getX() + feature.getX(), parent.getY() + feature.getY());
		// Counted down before the early return so the flash still runs out on a dummy or wreck.
		if (flashTick > 0) {
			flashTick --;
		}
		if (!isDangerous()) {
			return;
		}
		if (feature.isRotate()) {
			Player player = Lorlenex.getGameState().getPlayer();
			// atan2 gives radians from the turret to the player's collision point; the angle is
			// kept for kill and for layer swaps.
			angle = FPMath.fpYaklyDegrees(Math.atan2(player.getCollisionY() - getY(), player.getCollisionX() - getX()));
			layers.setAngle(angle);
		}
		// Ticked before isReady so a countdown that reaches 0 fires on the same tick.
		weapon.tick();
		if (weapon.isReady()) {
			weapon.fire(getX(), getY());
		}
	}

	@Override
	public void update() {
		super.update();
		// The sprite offset moves only the drawn layers; getX and getY stay unshifted for
		// collisions and aim.
		ReadablePoint offset = GameScreen.getSpriteOffset();
		layers.setFlash(flashTick > 0);
		layers.setLocation(getX() + offset.getX(), getY() + offset.getY(), 0f);
	}

	/**
	 * Get ready to fire
	 */
	public void prime() {
		weapon.prime();
	}

	/**
	 * @return true if the turret is a live, real one
	 */
	public boolean isDangerous() {
		return !feature.isDummy() && hitPoints > 0;
	}

	/**
	 * Dummy and destroyed turrets are not worth aiming at
	 */
	@Override
	public boolean isRuined() {
		return !isDangerous();
	}

	public boolean isArmoured() {
		return feature.isArmoured();
	}

	public int getHitPoints() {
		return hitPoints;
	}

	@Override
	public boolean canCollide() {
		return isDangerous();
	}

	@Override
	public float getRadius() {
		return feature.getRadius();
	}

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithTurret(this);
	}

	/**
	 * Armoured turrets deflect bullets unharmed; others take the bullet's damage
	 */
	@Override
	public void onCollisionWithBullet(Bullet bullet) {
		if (!isArmoured()) {
			damage(bullet.getDamage());
		}
	}

	@Override
	public void onCollisionWithBomb(Bomb bomb) {
		// Enemy bombs do no harm, and a bomb that overlaps for several ticks hurts only once.
		if (!bomb.isPlayerBomb() || isArmoured() || bomb == lastHit) {
			return;
		}
		lastHit = bomb;
		damage(bomb.getDamage());
	}

	@Override
	public void onHitByLaser(Pet source, Effect laser, float ratio) {
		if (isArmoured() || laser == lastHit) {
			return;
		}
		lastHit = laser;
		// Gun damage 2 at ratio 0.5 gives 2 * 32 * 0.5 = 32; the cast drops any fraction.
		damage((int) (BulletFeature.getGun(source.getLevel()).getDamage() * LASER_POWER_RATIO * ratio));
	}

	private void damage(int amount) {
		// An overkill leaves hitPoints negative until kill sets it to 0.
		hitPoints -= amount;
		if (hitPoints <= 0) {
			kill();
			return;
		}
		// The flash and deflect emitter are only for hits that leave it standing; a killing hit
		// shows the death emitter instead.
		flashTick = FLASH_DURATION;
		Emitter emitter = feature.getDeflectEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());
	}

	/**
	 * Wreck the turret: the weapon shows its dead layers, which keep or lose the aim
	 */
	private void kill() {
		hitPoints = 0;
		weapon.destroy();
		// Must come after weapon.destroy, whose forceSetLayers sets the old angle again; this then
		// applies the reset.
		layers.setAngle(feature.isResetDeadRotation() ? 0 : angle);
		Emitter emitter = feature.getDeathEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());
	}

	@Override
	public void requestSetLayers(LayersFeature newLayers) {
		layers.requestSetAppearance(newLayers);
		// A new look is turned to the current aim, so swapping idle and primed layers keeps the
		// turret pointing the same way.
		layers.setAngle(angle);
	}

	@Override
	public void forceSetLayers(LayersFeature newLayers) {
		layers.forceSetAppearance(newLayers);
		layers.setAngle(angle);
	}

	/**
	 * @return less than 1 as the game gets harder
	 */
	@Override
	public float getInverseDifficulty() {
		// A difficulty of 0.25 gives 0.75, so weapon waits shrink to three quarters.
		return 1f - Lorlenex.getGameState().getDifficulty();
	}

}
