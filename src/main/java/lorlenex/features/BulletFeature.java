package lorlenex.features;

import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.util.FPMath;

import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.ProjectileFeature;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Buff;
import lorlenex.entities.Bullet;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.entities.Turret;

/**
 * A bullet!
 */
public class BulletFeature extends Feature implements ProjectileFeature {
	private static final long serialVersionUID = 1L;

	/** Max power */
	private static final int MAX_POWER = 9;

	/** The bullet types */
	private static final BulletFeature[] BULLET_TYPES = new BulletFeature[10];

	/** Collidable entities */
	private static final ArrayList<Entity> SHOOTABLE_ENTITIES = new ArrayList<>(128);

	/** The appearance */
	private String appearance;

	/** The bounce appearance */
	private String bounceAppearance;

	/** The trailing emitter */
	private EmitterFeature trail;

	/** The sound */
	private String sound;

	/** The velocity of the bullet */
	private float velocity;

	/** The radius of the bullet, for collisions etc */
	private float radius;

	/** The spread */
	private float spread;

	/** The "power" (a.k.a gun number) of the bullet */
	private int power;

	/** The damage
	 */
	private int damage;

	// Resources

	private transient Appearance appearanceResource;
	private transient Appearance bounceAppearanceResource;
	private transient ALBuffer soundResource;

	/**
	 * The instance
	 */
	private static class BulletInstance extends Bullet {
		private static final long serialVersionUID = 1L;

		/** The feature that created me */
		private BulletFeature bulletFeature;
		/** The thing that fired me */
		private Entity source;
		/** Linked trail emitter */
		private transient Emitter trailEmitter;
		/** The number of times I've bounced */
		private int bounces;
		/** Last bounce tick */
		private int lastBounceTick;
		/** To prevent repeatedly bouncing off the same object within a few frames */
		private Entity lastBounce;
		/** Thing to ignore */
		private Entity ignore;
		/** The split count */
		private int splitCount;
		/** My slowdowns */
		private int slowdowns = 1;
		/** Whether I'm dangerous or not */
		private boolean dangerous;
		/** Leftover movement! */
		private float leftoverMovement;
		/** Whether I'm bouncyoratus */
		private boolean bouncyBullet;
		/** Can kill bullets */
		private boolean canKillBullets;

		/** The player, if applicable */
		private int sourcePlayer = -1;

		public BulletInstance(Entity source, BulletFeature bulletFeature) {
			this.source = source;
			this.bulletFeature = bulletFeature;

			if (source.getClass().equals(Player.class)) {
				this.sourcePlayer = ((Player) source).isPlayerTwo() ? 2 : 1;
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#getSource()
		 */
		@SuppressWarnings("hiding")
		@Override
		public Entity getSource() {
			return source;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#getSourcePlayer()
		 */
		@Override
		public int getSourcePlayer() {
			return sourcePlayer;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#slowDown()
		 */
		@Override
		public void slowDown() {
			slowdowns += 2;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#reverse()
		 */
		@Override
		public void reverse() {
			if (dangerous) {
				return;
			}

			dangerous = true;
			setVelocity(-getVX(), -getVY());
			setDirection();
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#setBouncyBullet()
		 */
		@Override
		public void setBouncyBullet() {
			bouncyBullet = true;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#getSplitCount()
		 */
		@Override
		public int getSplitCount() {
			return splitCount;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#setSplitCount(int)
		 */
		@Override
		public void setSplitCount(int i) {
			this.splitCount = i;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#ignore(lorlenex.Entity)
		 */
		@Override
		public void ignore(Entity entity) {
			this.ignore = entity;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#getFeature()
		 */
		@Override
		public BulletFeature getFeature() {
			return bulletFeature;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#init(float, float, float, float)
		 */
		@SuppressWarnings("hiding")
		@Override
		public void init(float sx, float sy, float tx, float ty) {
			double dx = tx - sx;
			double dy = ty - sy;
			double angle = Math.atan2(dy, dx);
			// Spread is a total arc in radians; the random offset lies in [-spread/2, +spread/2).
			// A spread of 0.2 gives up to 0.1 either way.
			if (getFeature().spread > 0) {
				angle += (Math.random() - 0.5) * getFeature().spread;
			}
			double ddx = Math.cos(angle);
			double ddy = Math.sin(angle);
			// Velocity is a unit vector here; speed comes from how many steps doTick takes per
			// tick, not from the vector's length.
			setVelocity((float) ddx, (float) ddy);

			// Spawns three unit steps along the firing line so the bullet starts clear of the
			// firer instead of overlapping it.
			setLocation(sx + getVX() * 3, sy + getVY() * 3);

			setDirection();
		}

		private void setDirection() {
			double angle = Math.atan2(getVY(), getVX());

			setAngle(FPMath.fpYaklyDegrees(angle));

			if (trailEmitter != null) {
				trailEmitter.setAngle((float) Math.toDegrees(angle));
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#doTick()
		 */
		@Override
		protected void doTick() {
			// Move forwards if we can
			int steps = (int) bulletFeature.velocity;
			float rem = bulletFeature.velocity - steps;
			leftoverMovement += rem;
			if (leftoverMovement >= 1f) {
				leftoverMovement -= 1f;
				steps++;
			}

			// Only sourcePlayer values 1 and 2 look up a player, so bullets from anything other
			// than a Player never query the game state here.
			boolean bouncyPlayer = (sourcePlayer == 1 | sourcePlayer == 2) && Lorlenex.getGameState().getPlayer(sourcePlayer).isBuffed(Buff.BOUNCY);

			// Moves one unit step at a time and checks walls and collisions after each, so fast
			// bullets cannot pass through thin targets. The loop stops as soon as the bullet is
			// removed.
			for (int i = 0; i < steps && isActive(); i++) {
				// Each slowDown() adds 2 to the divisor: the first halves nothing (1), then one
				// call gives 3, so each step covers a third of the distance.
				setLocation(
					getX() + getVX() / slowdowns,
					getY() + getVY() / slowdowns
				);

				// Bounce?

				if ((bouncyPlayer || bouncyBullet) && bounces < 1) {
					// The play area runs from 0 inclusive to Game.getScale() exclusive on both
					// axes.
					if (getX() < 0f || getX() >= Game.getScale()) {
						setVelocity(-getVX(), getVY());
						bounces++;
						setDirection();
						setAppearance(bulletFeature.bounceAppearanceResource);
					}
					if (getY() < 0f || getY() >= Game.getScale()) {
						setVelocity(getVX(), -getVY());
						bounces++;
						setDirection();
						setAppearance(bulletFeature.bounceAppearanceResource);
					}
				} else {
					if (getX() < 0f || getX() >= Game.getScale() || getY() < 0f || getY() >= Game.getScale()) {
						remove();
						return;
					}
				}

				// Check for collisions
				if (canCollide()) {
					// SHOOTABLE_ENTITIES is a shared static scratch list that checkCollisions
					// refills. Entries must be consumed before any other bullet reuses it.
					checkCollisions(SHOOTABLE_ENTITIES);

					for (int j = 0; j < SHOOTABLE_ENTITIES.size(); j++) {
						Entity target = SHOOTABLE_ENTITIES.get(j);
						// Both sides are notified. Either call may remove this bullet, which is
						// why isActive is checked after each target.
						onCollision(target);
						target.onCollision(this);

						// A bullet that stopped being active during a collision counts as a hit
						// and is credited to the player, or to the owner of a firing pet.
						if (!isActive()) {
							if (source instanceof Player) {
								Player player = (Player) source;
								player.onBulletHitEnemy();
							} else if (source instanceof PetFeature.PetInstance) {
								Player player = Lorlenex.getGameState().getPlayer(((PetFeature.PetInstance) source).getOwner());
								player.onBulletHitEnemy();
							}
							return;
						}
					}
				}
			}

			if (trailEmitter != null) {
				trailEmitter.setLocation(getX(), getY());
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#doSpawn()
		 */
		@Override
		protected void doSpawn() {
			// Set the appearance
			setAppearance(bulletFeature.appearanceResource);

			// Play sound
			if (bulletFeature.soundResource != null) {
				Game.allocateSound(bulletFeature.soundResource);
			}

			// Start the trail emitter, if any is required
			if (bulletFeature.trail != null) {
				trailEmitter = bulletFeature.trail.spawn(GameScreen.getInstance());
			}

		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#doRespawn()
		 */
		@Override
		protected void doRespawn() {
			// On failure the bullet is removed instead of being left without its trail.
			try {
				if (bulletFeature.trail != null) {
					trailEmitter = bulletFeature.trail.spawn(GameScreen.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
				remove();
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#doRemove()
		 */
		@Override
		protected void doRemove() {
			// Emitter is transient, so just remove that
			if (trailEmitter != null) {
				trailEmitter.remove();
				trailEmitter = null;
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.Entity#canCollide()
		 */
		@Override
		public boolean canCollide() {
			return true;
		}

		/* (non-Javadoc)
		 * @see lorlenex.Entity#onCollision(lorlenex.Entity)
		 */
		@Override
		public void onCollision(Entity entity) {
			if (entity == ignore) {
				return;
			}

			entity.onCollisionWithBullet(this);
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#onCollisionWithGidrah(lorlenex.entities.Gidrah)
		 */
		@Override
		public void onCollisionWithGidrah(Gidrah gidrah) {
			// Armoured targets deflect the bullet, while unarmoured ones consume it.
			if (gidrah.isArmoured()) {
				bounce(gidrah);
			} else {
				remove();
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#onCollisionWithPlayer(lorlenex.entities.Player)
		 */
		@SuppressWarnings("unused")
		@Override
		public void onCollisionWithPlayer(Player player) {
			if (player.isQuantumShiftShielded()) {
				return;
			}

			// Only bullets marked dangerous, for example after reverse(), are used up on a player.
			// A quantum shift shield ignores even those.
			if (dangerous) {
				remove();
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#onCollisionWithTurret(lorlenex.entities.Turret)
		 */
		@Override
		public void onCollisionWithTurret(Turret turret) {
			if (turret.isArmoured()) {
				bounce(turret);
			} else {
				remove();
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#isDangerous()
		 */
		@Override
		public boolean isDangerous() {
			return dangerous;
		}

		@Override
		public void setDangerous() {
			dangerous = true;
		}

		/* (non-Javadoc)
		 * @see lorlenex.Entity#getRadius()
		 */
		@Override
		public float getRadius() {
			return bulletFeature.radius;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#getDamage()
		 */
		@Override
		public int getDamage() {
			if (sourcePlayer < 1 | sourcePlayer > 2) {
				return bulletFeature.damage;
			} else if (Lorlenex.getGameState().getPlayer(sourcePlayer).isBuffed(Buff.BOUNCY)) {
				// The bouncy buff costs one damage point but never drops damage below 1. For
				// example, 3 becomes 2 and 1 stays 1.
				return Math.max(1, bulletFeature.damage - 1);
			} else {
				return bulletFeature.damage;
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#setCanKillBullets(boolean)
		 */
		@Override
		public void setCanKillBullets(boolean b) {
			canKillBullets = b;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#canKillBullets()
		 */
		@Override
		public boolean canKillBullets() {
			return canKillBullets;
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Bullet#bounce(lorlenex.Entity)
		 */
		@Override
		public void bounce(Entity target) {
			// Bouncing off the same target again within up to 8 further hits destroys the bullet.
			// This stops a bullet from being trapped against one armoured object.
			if (lastBounce == target) {
				lastBounceTick ++;
				if (lastBounceTick <= 8) {
					// Anticheese. Destroy myself!
					remove();
					return;
				}
			} else {
				lastBounceTick = 0;
				lastBounce = target;
			}

			setAppearance(bulletFeature.bounceAppearanceResource);

			// Calculate the angle between me and the target
			double ddx = target.getCollisionX() - getCollisionX();
			double ddy = target.getCollisionY() - getCollisionY();
			double angleOfCollision = Math.atan2(ddy, ddx);

			// FX!
			Emitter emitter = Res.getRicochetEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(getCollisionX(), getCollisionY());
			double angleInRadians = Math.atan2(getVY(), getVX());
			emitter.setAngle((float) Math.toDegrees(angleInRadians));

			Emitter emitter2 = Res.getShieldedEmitter().spawn(GameScreen.getInstance());
			emitter2.setLocation(getCollisionX(), getCollisionY());
			emitter2.setAngle((float) Math.toDegrees(angleInRadians));

			// Mirrors the travel angle about the line to the target's centre. For a target
			// straight ahead, diff is 0 and the result is a full reversal (angle + pi).
			double diff = angleInRadians - angleOfCollision;
			double reflection = angleOfCollision + Math.PI - diff;

			// Create a vector from me along the line of reflection
			float tx = (float) Math.cos(reflection) * 128f + getX();
			float ty = (float) Math.sin(reflection) * 128f + getY();

			init(getX(), getY(), tx, ty);

			if (trailEmitter != null) {
				trailEmitter.setAngle((float) Math.toDegrees(reflection));
			}
		}
	}

	/**
	 * Constructor for BulletFeature.
	 */
	public BulletFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/* (non-Javadoc)
	 * @see lorlenex.ProjectileFeature#spawn(lorlenex.Entity)
	 */
	@Override
	public Bullet spawn(Entity firer) {
		Bullet ret = new BulletInstance(firer, this);
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	/**
	 * Gets the current bullet to fire
	 * @param power
	 * @return a BulletFeature or <code>null</code> if out of range
	 */
	public static BulletFeature getGun(int power) {
		if (power < 0) {
			return null;
		}

		// Powers beyond the table get the strongest registered gun. Any slot may still be null if
		// no feature registered that power.
		if (power >= BULLET_TYPES.length) {
			return BULLET_TYPES[BULLET_TYPES.length - 1];
		}

		return BULLET_TYPES[power];
	}

	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.resources.Feature#doRegister()
	 */
	@Override
	protected void doRegister() {
		super.doRegister();

		// Features are indexed by power, so power must lie in 0..9. A second feature with the same
		// power replaces the first.
		BULLET_TYPES[power] = this;
	}

	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.resources.Feature#doDeregister()
	 */
	@Override
	protected void doDeregister() {
		super.doDeregister();

		BULLET_TYPES[power] = null;
	}

	public int getDamage() {
		return damage;
	}

	public int getPower() {
		return power;
	}

	public static int getMaxPower() {
		return MAX_POWER;
	}

}
