package lorlenex;

import java.io.Serializable;
import java.util.List;

import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteImage;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.Effect;

import org.lwjgl.util.ReadablePoint;

import lorlenex.entities.Bomb;
import lorlenex.entities.Bullet;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.Dot;
import lorlenex.entities.EMPShock;
import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Fruit;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Mine;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;
import lorlenex.entities.Saucer;
import lorlenex.entities.SmartBombShock;
import lorlenex.entities.Turret;

/**
 * A thing in play: a position, a velocity, a collision circle and one main sprite. The game state
 * ticks and updates every entity; collisions are double dispatch, so each side's onCollision
 * calls the other side's onCollisionWithX.
 */
public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The collision store. It is not saved, so restored entities register again in respawn */
	private static final CollisionManager COLLISIONS = new EntityCollisionManager();

	/** Position */
	private float x, y;

	/** Velocity, added to the position every tick after doTick; a bullet's is its unit direction */
	private float vx, vy;

	/** Spawned and not yet removed */
	private boolean active;

	/** Visibility of the main sprite */
	private boolean visible = true;

	/** Flash of the main sprite */
	private boolean flash;

	/** Whether a pet or drone is aiming at this entity */
	private boolean targeted;

	/** The main sprite */
	private Sprite sprite;


	/**
	 * Spawns the entity on a screen: allocates its sprite, adds it to the game state and the
	 * collision store, then calls doSpawn (which may remove it again).
	 */
	public void spawn(Screen screen) {
		// Order matters: the sprite must exist before jiggle places it, and active is set before
		// doSpawn, because remove() does nothing to an inactive entity.
		sprite = screen.allocateSprite(this);
		// Visibility and flash set while there was no sprite are kept in the fields and applied
		// here; other sprite setters are dropped when there is no sprite.
		sprite.setVisible(visible);
		sprite.setFlash(flash);
		jiggle(0, 0);
		active = true;
		Lorlenex.getGameState().addEntity(this);
		COLLISIONS.store(this);
		doSpawn();
	}

	/**
	 * Registers a restored entity again; it is already in the game state's list.
	 */
	public void respawn(Screen screen) {
		// The entity is not added to the game state again, and no sprite is allocated here.
		COLLISIONS.store(this);
		doRespawn();
	}

	/**
	 * Removes the entity from play. The position stays valid afterwards.
	 */
	public void remove() {
		// A second remove does nothing, so doRemove runs at most once per spawn.
		if (!active) {
			return;
		}
		active = false;
		// The sprite goes first, so doRemove and any later sprite setters find it null.
		removeSprite();
		COLLISIONS.remove(this);
		doRemove();
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Runs doTick, then moves by the velocity (a bullet moves itself in doTick, a unit step at a
	 * time), and removes the entity once it is off the play area (unless autoRemove says otherwise).
	 */
	public void tick() {
		doTick();
		// Bullets move themselves in doTick, so adding the velocity here would move them twice.
		if (!(this instanceof Bullet)) {
			x += vx;
			y += vy;
		}
		// doTick may already have removed the entity.
		if (active && autoRemove()) {
			float r = getRadius();
			// The radius is a margin, so the entity is wholly off before it goes; e.g. with radius
			// 8 and scale 320 it is removed once x passes 328 or falls below -8.
			if (x < -r || y < -r || x > Game.getScale() + r || y > Game.getScale() + r) {
				remove();
			}
		}
	}

	/**
	 * Places the main sprite; called every frame.
	 */
	public void update() {
		jiggle(0, 0);
	}

	protected void doSpawn() {
	}

	protected void doRemove() {
	}

	protected abstract void doRespawn();

	protected void doTick() {
	}

	/**
	 * @return true if the entity is removed once it leaves the play area
	 */
	protected boolean autoRemove() {
		return true;
	}

	/**
	 * Calls onCollision on both sides of every pair of touching entities.
	 */
	public static void checkCollisions() {
		COLLISIONS.checkCollisions();
	}

	/**
	 * Forgets every stored entity.
	 */
	public static void reset() {
		COLLISIONS.clear();
	}

	/**
	 * Fills result with the active, collidable entities touching this one.
	 */
	protected void checkCollisions(List<Entity> result) {
		// The result list is emptied before it is filled.
		COLLISIONS.checkCollisions(this, result);
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getCollisionX() {
		return getX();
	}

	public float getCollisionY() {
		return getY();
	}

	public abstract float getRadius();

	/**
	 * @return the distance from the collision centre to x, y
	 */
	public float getDistanceTo(float x, float y) {
		float dx = getCollisionX() - x;
		float dy = getCollisionY() - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return true if the circle at x, y of radius r overlaps the collision circle
	 */
	public boolean isTouching(float x, float y, float r) {
		// Strict comparison: circles whose edges just meet do not touch. A radius of 0 tests a
		// single point.
		return getDistanceTo(x, y) < r + getRadius();
	}

	public void setVelocity(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public float getVX() {
		return vx;
	}

	public float getVY() {
		return vy;
	}

	/**
	 * @return the speed
	 */
	public float getVelocity() {
		return (float) Math.sqrt(vx * vx + vy * vy);
	}

	/**
	 * Multiplies the velocity, stopping dead once the speed falls below minSpeed.
	 */
	public void multiplyVelocity(float factor, float minSpeed) {
		vx *= factor;
		vy *= factor;
		// This stops slow drift; e.g. speed 0.105, factor 0.9 and minSpeed 0.1 give 0.0945, so the
		// entity stops dead.
		if (getVelocity() < minSpeed) {
			vx = 0f;
			vy = 0f;
		}
	}

	public void setAppearance(Appearance appearance) {
		if (sprite != null) {
			sprite.setAppearance(appearance);
		}
	}

	/**
	 * @return the main sprite's current image
	 */
	public SpriteImage getCurrentSprite() {
		return sprite == null ? null : sprite.getImage();
	}

	/**
	 * Releases the main sprite early.
	 */
	public void removeSprite() {
		if (sprite != null) {
			sprite.deallocate();
			sprite = null;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (sprite != null) {
			sprite.setVisible(visible);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
		if (sprite != null) {
			sprite.setFlash(flash);
		}
	}

	public boolean isFlash() {
		return flash;
	}

	public void setPaused(boolean paused) {
		if (sprite != null) {
			sprite.setPaused(paused);
		}
	}

	public void setMirrored(boolean mirrored) {
		if (sprite != null) {
			sprite.setMirrored(mirrored);
		}
	}

	public void setAngle(int angle) {
		if (sprite != null) {
			sprite.setAngle(angle);
		}
	}

	public void setScale(int scale) {
		if (sprite != null) {
			sprite.setScale(scale);
		}
	}

	public void setAlpha(int alpha) {
		if (sprite != null) {
			sprite.setAlpha(alpha);
		}
	}

	public void setLayer(int layer) {
		if (sprite != null) {
			sprite.setLayer(layer);
		}
	}

	/**
	 * Places the main sprite at the position plus the sprite offset plus dx, dy.
	 */
	public void jiggle(float dx, float dy) {
		if (sprite != null) {
			ReadablePoint offset = GameScreen.getSpriteOffset();
			sprite.setLocation(x + offset.getX() + dx, y + offset.getY() + dy);
		}
	}

	/**
	 * @param facing -1 for left, 1 for right
	 */
	public void setFacing(int facing) {
		// Any value other than -1, including 0, shows the sprite unmirrored.
		setMirrored(facing == -1);
	}

	/**
	 * @return the entity this one is aiming at, or null
	 */
	public Entity getTarget() {
		return null;
	}

	public boolean getTargeted() {
		return targeted;
	}

	public void setTargeted(boolean targeted) {
		this.targeted = targeted;
	}

	/**
	 * @return true if the entity is wrecked and not worth aiming at
	 */
	public boolean isRuined() {
		return false;
	}

	public abstract boolean canCollide();

	/**
	 * Tells the other entity that it touched this one, by calling its onCollisionWithX.
	 */
	public abstract void onCollision(Entity other);

	public void onCollisionWithPlayer(Player player) {
	}

	public void onCollisionWithGidrah(Gidrah gidrah) {
	}

	public void onCollisionWithBullet(Bullet bullet) {
	}

	public void onCollisionWithEnemyBullet(EnemyBullet enemyBullet) {
	}

	public void onCollisionWithBomb(Bomb bomb) {
	}

	public void onCollisionWithMine(Mine mine) {
	}

	public void onCollisionWithDot(Dot dot) {
	}

	public void onCollisionWithSaucer(Saucer saucer) {
	}

	public void onCollisionWithPowerup(Powerup powerup) {
	}

	public void onCollisionWithPet(Pet pet) {
	}

	public void onCollisionWithDefenceDrone(DefenceDrone defenceDrone) {
	}

	public void onCollisionWithFruit(Fruit fruit) {
	}

	public void onCollisionWithTurret(Turret turret) {
	}

	public void onCollisionWithShockwave(SmartBombShock shock) {
	}

	public void onCollisionWithEMP(EMPShock shock) {
	}

	/**
	 * A pet's laser touched this entity; ratio runs from 0 to 1 over the beam's life.
	 */
	public void onHitByLaser(Pet source, Effect laser, float ratio) {
	}

	/**
	 * A gidrah was killed by something this entity fired.
	 */
	public void onGidrahKilled(Gidrah gidrah) {
	}
}
