package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.util.FPMath;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Projectile;
import lorlenex.SimpleThingWithLayers;
import lorlenex.features.EnemyBulletFeature;

/**
 * A gidrah's bullet: flies where it was aimed, speeding up and homing on a player or defence drone
 * as its feature says, until it hits something or runs out of range.
 */
public class EnemyBullet extends Entity implements Projectile {

	private static final long serialVersionUID = 1L;

	/** Collision radius */
	private static final float RADIUS = 3f;

	/** At most this many bullets in play make a firing sound */
	private static final int MAX_SOUNDS = 4;

	/** Enemy bullets in play */
	private static int numBullets;

	private final EnemyBulletFeature feature;
	private SimpleThingWithLayers layers;

	/** Current speed */
	private float speed;

	/** Distance flown */
	private float distance;

	/** What homing bullets steer towards */
	private Entity target;

	private transient Emitter emitter;

	/**
	 * Constructor for EnemyBullet
	 */
	public EnemyBullet(EnemyBulletFeature feature) {
		this.feature = feature;
	}

	/**
	 * Forget the bullets of the last game
	 */
	public static void reset() {
		// Zeroes the count of bullets in play, so a new game starts with every firing sound free.
		numBullets = 0;
	}

	@Override
	protected void doSpawn() {
		layers = new SimpleThingWithLayers(GameScreen.getInstance());
		layers.requestSetAppearance(feature.getAppearance());
		// Post-increment: a shot sounds only while 0 to 3 bullets are already counted, so at most
		// 4 sound together. The count drops in doRemove.
		if (numBullets++ < MAX_SOUNDS) {
			Game.allocateSound((ALBuffer) Resources.get("enemyShoot.buffer"));
		}
	}

	/**
	 * Fires the bullet from (x, y) towards (tx, ty). Speed rises with the level, up to the
	 * feature's maximum.
	 */
	@Override
	public void init(float x, float y, float tx, float ty) {
		// Call this after spawn, because layers is made in doSpawn and used below.
		setLocation(x, y);
		// E.g. speed 1, 0.1 per level, level 5 and maximum 2 give 1.5.
		speed = Math.min(feature.getMaxSpeed(), feature.getSpeed() + feature.getSpeedPerLevel() * Lorlenex.getGameState().getLevel());
		// The target is taken once, here; homing steers towards it for the bullet's whole life.
		target = Lorlenex.getGameState().getGidrahTargetEntity();
		double angle = Math.atan2(ty - y, tx - x);
		setVelocity((float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed);
		layers.setAngle(FPMath.fpYaklyDegrees(angle));

		emitter = feature.getEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(x, y);
		emitter.setAngle((float) Math.toDegrees(angle));

		if (feature.getFlash() != null) {
			Emitter flashEmitter = feature.getFlash().spawn(GameScreen.getInstance());
			flashEmitter.setLocation(x, y);
			flashEmitter.setAngle((float) Math.toDegrees(angle));
		}
	}

	@Override
	protected void doTick() {
		// This is the unit heading, since the velocity is always heading times speed; a zero speed
		// would make it NaN.
		float dx = getVX() / speed;
		float dy = getVY() / speed;
		// Homing bends the heading towards the target by the homing amount each tick
		if (feature.getHoming() > 0f) {
			float tx = target.getCollisionX() - getX();
			float ty = target.getCollisionY() - getY();
			float d = (float) Math.sqrt(tx * tx + ty * ty);
			// E.g. heading (1, 0), target straight below and homing 0.1 give (1, 0.1), a turn of
			// about 5.7 degrees. Only the angle is kept, so homing never changes the speed.
			dx += tx / d * feature.getHoming();
			dy += ty / d * feature.getHoming();
		}
		speed = Math.min(feature.getMaxSpeed(), speed + feature.getAcceleration());
		double angle = Math.atan2(dy, dx);
		setVelocity((float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed);
		layers.setAngle(FPMath.fpYaklyDegrees(angle));

		emitter.setLocation(getX(), getY());
		emitter.setAngle((float) Math.toDegrees(angle));

		// This matches the step Entity.tick adds after doTick, whose length is speed.
		distance += speed;
		if (distance >= feature.getRange()) {
			explode();
		}
	}

	@Override
	public void update() {
		super.update();
		// The same offset as the main sprite, so the layers stay on it.
		layers.setLocation(getX() + GameScreen.getSpriteOffset().getX(), getY() + GameScreen.getSpriteOffset().getY(), 0f);
	}

	/**
	 * Blow up where we are
	 */
	private void explode() {
		if (feature.getExplode() != null) {
			Emitter e = feature.getExplode().spawn(GameScreen.getInstance());
			e.setLocation(getX(), getY());
		}
		remove();
	}

	@Override
	public boolean canCollide() {
		return true;
	}

	@Override
	public float getRadius() {
		return RADIUS;
	}

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithEnemyBullet(this);
	}

	@Override
	public void onCollisionWithPlayer(Player player) {
		// A shielded player lets the bullet through, and it flies on.
		if (player.isQuantumShiftShielded()) {
			return;
		}
		explode();
	}

	@Override
	public void onCollisionWithDefenceDrone(DefenceDrone drone) {
		explode();
	}

	@Override
	public void onCollisionWithPet(Pet pet) {
		explode();
	}

	@Override
	public void onCollisionWithBullet(Bullet bullet) {
		// Only drones fire bullets that can kill bullets
		if (bullet.canKillBullets()) {
			((DefenceDrone) bullet.getSource()).onBulletKilled();
			explode();
		}
	}

	@Override
	public void onCollisionWithShockwave(SmartBombShock shock) {
		explode();
	}

	@Override
	public void onCollisionWithEMP(EMPShock shock) {
		// Only the player's own EMP destroys enemy bullets; a nerf bomb's EMP leaves them.
		if (shock.isPlayerEMP()) {
			explode();
		}
	}

	@Override
	protected void doRespawn() {
		// The trail is transient
		emitter = feature.getEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());
	}

	@Override
	protected void doRemove() {
		// doRemove runs at most once per bullet, so each counted spawn is uncounted once.
		numBullets--;
		emitter.remove();
		emitter = null;
		layers.remove();
		layers = null;
	}
}
