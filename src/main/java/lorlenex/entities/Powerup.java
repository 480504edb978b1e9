package lorlenex.entities;

import com.shavenpuppy.jglib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.ReadableColor;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.powerups.BezerkPowerup;
import lorlenex.powerups.BombNerf;
import lorlenex.powerups.BouncyPowerup;
import lorlenex.powerups.DamagePowerup;
import lorlenex.powerups.DefenceDronePowerup;
import lorlenex.powerups.GunPowerup;
import lorlenex.powerups.InvulnerabilityPowerup;
import lorlenex.powerups.ScorePowerup;
import lorlenex.powerups.ShieldPowerup;
import lorlenex.powerups.SmartBombPowerup;
import lorlenex.powerups.ThreeWayPowerup;
import lorlenex.powerups.TwinPowerup;

/**
 * Superclass for all powerups
 */
public abstract class Powerup extends Entity {

	/** For serialization */
	private static final long serialVersionUID = 1L;
	
	/** Powerup shuffler */
	private static final List<Integer> POWERUPS = new ArrayList<Integer>();

	/** Nerf Shuffler */
	private static final List<Integer> NERFS = new ArrayList<Integer>();
	
	/** Time that one is unabsorbable after being shot */
	private static final int ABSORB_TIME = 30;

	/** Shot bounce emitter invocation time */
	private static final int SHOT_EMITTER_TIME = 10;
	
	/** Slide deceleration */
	private static final float DECELERATION = 0f;
	
	/** Type of powerup */
	protected String type;

	/** Absorption timer */
	private int absorb;
	
	/** Shot bounce emitter ticker */
	private int shotEmitterTick;

	/**
	 * Constructor for Powerup
	 * @param type type of powerup
	 */
	public Powerup(String type) {
		this.type = type;
	}
	
	/**
	 * Respawn a given powerup
	 * @param next
	 */
	protected void respawn(Powerup next) {
	}
	
	// Entity boilerplate
	protected void doRespawn() {
	}
	
	// Entity boilerplate
	public boolean canCollide() {
		return true;
	}
	
	// Entity boilerplate
	/** 
	 * Get the collision radius
	 */
	public float getRadius() {
		return 7f;
	}
	
	// Entity boilerplate
	public void onCollision(Entity entity) {
		entity.onCollisionWithPowerup(this);
	}
	
	// Entity boilerplate
	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithPlayer(lorlenex.entities.Player)
	 */
	public final void onCollisionWithPlayer(Player player) {
		// The powerup is removed only when collect() reports success, so subclasses can refuse
		// pickup and leave it in play.
		if (collect(player)) {
			remove();
		}
	}
	
	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithBullet(lorlenex.entities.Bullet)
	 */
	public void onCollisionWithBullet(Bullet bullet) {
		// After a bullet hit, further hits are ignored for 30 ticks. Since that is longer than the
		// 10-tick emitter timer, the emitter timer has always run out by the time absorb does.
		if (absorb > 0) return;
		
		absorb = ABSORB_TIME;
		
		if (shotEmitterTick <= 0) {
			Emitter emitter = (isNerf() ? Res.getNerfRicochetEmitterFeature() : Res.getPowerupRicochetEmitterFeature()).spawn(GameScreen.getInstance());
			emitter.setLocation(getCollisionX(), getCollisionY());
			shotEmitterTick = SHOT_EMITTER_TIME;
		}
	}
	
	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithEMP(lorlenex.entities.EMPShock)
	 */
	public void onCollisionWithEMP(EMPShock shock) {
		// Player EMPs leave powerups alone. Any other EMP destroys it with the collect effect but
		// grants nothing.
		if (shock.isPlayerEMP()) return;
		
		Emitter emitter = Res.getPowerupCollectEmitterFeature().spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());

		remove();
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#doTick()
	 */
	protected void doTick() {
		if (absorb > 0) {
			absorb --;
		}
		
		if (shotEmitterTick > 0) {
			shotEmitterTick --;
		}
	}
	
	/**
	 * Collecting the powerup.
	 * Subclasses should override this in order to actually invoke the powerup or whatever.
	 * @param player
	 * @return true if we collected it, false if it wasn't actually collected
	 */
	protected boolean collect(Player player) {
		Emitter emitter = Res.getPowerupCollectEmitterFeature().spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());
		
		// The label rises at 2 per tick and slows by 0.05 per tick, so it stops rising after 40
		// ticks.
		LabelEffect le = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), getMessage(), ReadableColor.YELLOW, ReadableColor.RED, 40, 20);
		le.setVelocity(0f, 2f);
		le.setAcceleration(0f, -0.05f);
		le.setLocation(getCollisionX(), getCollisionY());
		le.setVisible(true);
		le.spawn(GameScreen.getInstance());
		
		return true;
	}
	
	/**
	 * @return the message to show
	 */
	protected String getMessage() {
		return type;
	}
	
	/**
	 * Create a new Powerup
	 * @return the Powerup
	 */
	public static Powerup createPowerup() {
		int level = Lorlenex.getGameState().getLevel();
		// From level 6, while the player has no defence drones, there is a bonus roll printed as 1
		// in (11 - level). For example, it is 1 in 5 at level 6.
		if (level > 5 && Lorlenex.getGameState().getTotalDefenceDrones() < 1) {
			System.out.println("ROLL FOR DEFENCE DRONE: 1 in " + (11 - level) + " chance");
			if (Util.random(0, 10 - level) == 0) {
				System.out.println("BINGO!");
				return new DefenceDronePowerup();
			}
		}
		
		// This is a shuffle bag: each of the 11 kinds is dealt once before the bag is refilled.
		// The list is static, so all creations share it.
		if (POWERUPS.size() == 0) {
			for (int i = 0; i < 11; i ++) {
				POWERUPS.add(new Integer(i));
			}
			
			Collections.shuffle(POWERUPS);
		}
		
		// Taking from the end avoids shifting the list.
		int index = POWERUPS.remove(POWERUPS.size() - 1).intValue();
		
		switch (index) {
			default:
				assert false;
				return null;
			case 0: return new SmartBombPowerup();
			// Past level 5 with fewer than 3 drones, slot 1 becomes a defence drone. Otherwise it
			// is a second score powerup in the bag.
			case 1: return level > 5 && Lorlenex.getGameState().getDefenceDrones() < 3 ? new DefenceDronePowerup() : new ScorePowerup();
			case 2: return new InvulnerabilityPowerup();
			case 3: return new ThreeWayPowerup();
			case 4: return new BouncyPowerup();
			case 5: return new BezerkPowerup();
			case 6: return new TwinPowerup();
			case 7: return new ScorePowerup();
			case 8: return new GunPowerup();
			case 9: return new DamagePowerup();
			case 10: return new ShieldPowerup();
		}
	}
	
	/**
	 * Create a new nerf
	 * @return the Nerf
	 */
	public static Powerup createNerf() {
		return new BombNerf();
	}

	public boolean isNerf() {
		return false;
	}
	
	/**
	 * Slide to a halt
	 * @param deceleration
	 */
	public void doSlideTick(float deceleration) {
		// Below 0.125 on both axes the powerup stops outright rather than creeping.
		if (Math.abs(getVX()) < 0.125f && Math.abs(getVY()) < 0.125f) {
			setVelocity(0f, 0f);
		} else {
			// The margin is 1.5 times the radius, 10.5 for radius 7. Outside it, that axis's
			// velocity is zeroed.
			float min = getRadius() * 1.5f;
			float max = Game.getScale() - min;
			if (getCollisionX() > max || getCollisionX() < min) {
				setVelocity(0f, getVY());
			}
			if (getCollisionY() > max || getCollisionY() < min) {
				setVelocity(getVX(), 0f);
			}

			// A deceleration below 1 shrinks speed each tick, e.g. 0.9 removes 10% per tick.
			setVelocity(getVX() * deceleration, getVY() * deceleration);
		}
	}
	
}
