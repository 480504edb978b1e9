/*
 * Bomb is a projectile that either flies as a grenade at constant speed, bouncing off screen edges
 * and at most once off a gidrah, or flies as a shell for a fixed number of ticks, and then
 * optionally waits before detonating into a growing BlastEffect that later fades. doTick drives
 * the phase field through shoot, delay, explode and fade, while update draws the sprite layers or
 * the screen distortion for the current phase. doSpawn must run before any init call, because init
 * uses the layers object it creates; explode and doRemove release the emitter, blast and layers.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.util.FPMath;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.distortions.DistortionEffects;
import net.puppygames.applet.effects.distortions.Distortions;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Projectile;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.SimpleThingWithLayers;
import lorlenex.features.BombFeature;

public class Bomb extends Entity implements Projectile {

	private static final long serialVersionUID = 1L;

	/**
	 * Phase order: shoot goes to delay only when the feature has a delay, otherwise straight to
	 * explode; explode goes to fade once the blast starts fading; fade ends in removal.
	 */
	private static final int
	PHASE_SHOOT = 0,
	PHASE_DELAY = 1,
	PHASE_EXPLODE = 2,
	PHASE_FADE = 3;

	private static final int WIBBLE_DURATION = 120;
	private static final float WIBBLE_SIZE = 6.0f;

	private static final float WIBBLE_DEPTH = 1.0f/4.0f;
	/**
	 * At pi/2 per tick the cosine repeats every 4 ticks, so the wobble term steps through 0.25, 0,
	 * -0.25, 0 with WIBBLE_DEPTH 0.25.
	 */
	private static final double WIBBLE_SPEED = Math.PI/2.0f;

	private final Entity source;
	private final BombFeature feature;
	private SimpleThingWithLayers layers;
	/**
	 * Cleared when a non-player bomb touches the player, which stops a non-grenade blast from
	 * colliding again.
	 */
	private boolean dangerous = true;

	private int phase;
	private int tick, duration;
	private int damage;

	/**
	 * Collision radius: 8 for a grenade in flight, 0 for a shell until the explode phase copies
	 * the blast radius into it each tick; fade keeps the last value as the base the distortion
	 * grows from.
	 */
	private float radius, blastRadius;
	private boolean gidrahBounced;

	/**
	 * Transient fields are not serialized, which is why doRespawn rebuilds the trail emitter.
	 */
	private transient Emitter emitter;
	private transient BlastEffect blast;
	private transient int bombKills;

	/**
	 * Constructor for Bomb
	 */
	public Bomb(Entity source, BombFeature feature) {
		this.source = source;
		this.feature = feature;
		this.blastRadius = feature.getBlastRadius();
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public int getDamage() {
		return damage;
	}

	/**
	 * Fires the bomb from (sx, sy) towards (tx, ty)
	 */
	@Override
	public void init(float sx, float sy, float tx, float ty) {
		setLocation(sx, sy);
		float dy = ty - sy;
		float dx = tx - sx;
		if (feature.isGrenade()) {
			// Work out velocity
			double angle = Math.atan2(dy, dx);
			double ddx = Math.cos(angle);
			double ddy = Math.sin(angle);

			// A grenade always leaves at the feature's bullet speed, whatever the target distance,
			// and stops only through bouncing, damping or acceleration.
			setVelocity(feature.getBulletSpeed()*(float) ddx, feature.getBulletSpeed()*(float) ddy);

			radius = 8;

		} else {
			float dist = (float) Math.sqrt(dx*dx + dy*dy);
			// The shell flies a whole number of ticks: a distance of 100 at speed 3 gives 33
			// ticks, covering 99 units before it stops.
			duration = (int) (dist / feature.getBulletSpeed());
			setVelocity(feature.getBulletSpeed() * dx / dist, feature.getBulletSpeed() * dy / dist);
		}
		init();
	}

	/**
	 * Places a stationary bomb at (sx, sy)
	 */
	public void init(float sx, float sy) {
		setLocation(sx, sy);
		setVelocity(0, 0);
		// With zero velocity, a grenade counts as landed on its first shoot tick, and so does a
		// fresh shell, whose duration is still 0; either one then enters the delay phase or
		// explodes at once.
		phase = PHASE_SHOOT;
		init();
	}


	public void init() {
		// Depends on layers having been created by doSpawn; the angle comes from the velocity set
		// just before.
		layers.requestSetAppearance(feature.getAppearance());
		layers.setAngle(getYaklyAngle());


		// Place emitter
		emitter = feature.getEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());
		emitter.setAngle(getAngle());

		if(feature.getFlash()!=null){
			// The flash emitter is fire-and-forget and is not tracked, so it is not removed with
			// the bomb.
			Emitter flashEmitter = feature.getFlash().spawn(GameScreen.getInstance());
			flashEmitter.setLocation(getX(), getY());
			flashEmitter.setAngle(getAngle());
		}
		bombKills = 0;

	}

	@Override
	protected void doSpawn() {
		layers = new SimpleThingWithLayers(GameScreen.getInstance());
		setAngle(getYaklyAngle());
	}

	public Entity getSource() {
		return source;
	}

	@Override
	public boolean canCollide() {
		// Grenades can always collide so they can hit gidrahs in flight; other bombs collide only
		// while their blast is live, not fading, and still dangerous.
		return feature.isGrenade() || (phase == PHASE_EXPLODE && dangerous && blast != null && !blast.isFading());
	}

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithBomb(this);
	}

	@Override
	public void onCollisionWithPlayer(Player player) {
		if (feature.isPlayer()) {
			return;
		}
		dangerous = false;
	}

	@Override
	public void onCollisionWithGidrah(Gidrah gidrah) {
		// Only a grenade still in flight reacts: it detonates when contact grenades are on,
		// otherwise it bounces, and gidrahBounced allows one bounce per bomb.
		if (feature.isGrenade() && phase == PHASE_SHOOT) {
			if (Lorlenex.getGameState().getContactGrenades()) {
				explode();
			} else if (!gidrahBounced) {
				bounce(gidrah);
			}
		}
	}

	/**
	 * @return true if the bomb is a player bomb
	 */
	public boolean isPlayerBomb() {
		return feature.isPlayer();
	}

	@Override
	public float getRadius() {
		return radius;
	}

	private float getBlastRadius() {
		return blastRadius;
	}

	public void setBlastRadiusRatio(float blastRadiusRatio) {
		// A ratio of 1.5 on a feature radius of 40 gives 60; only blasts created after the call
		// use it.
		blastRadius = feature.getBlastRadius() * blastRadiusRatio;
	}

	private void explode() {
		phase = PHASE_EXPLODE;
		// Resetting tick makes the fade phase count from zero, because the explode phase never
		// advances tick.
		tick = 0;
		removeSprite();
		blast = new BlastEffect(getX(), getY(), feature.getBlastDuration(), feature.getFadeDuration(), getBlastRadius(), getBlastRadius(), feature.getTexture());
		blast.spawn(GameScreen.getInstance());
		blast.setAlpha(feature.getBlastAlpha());
		if (emitter != null) {
			emitter.remove();
			emitter = null;
		}
		if (layers != null) {
			layers.remove();
			layers = null;
		}
		if (feature.getBlast() != null) {
			Emitter blastEmitter = feature.getBlast().spawn(GameScreen.getInstance());
			blastEmitter.setLocation(getX(), getY());
			blastEmitter.setAngle(getAngle());
		}
		Game.allocateSound(Res.getBombDetonated());
		GameScreen.shake(20);

		DistortionEffects.setColorEffect(new DistortionEffects.ColorEffect(feature.getBlastDuration(), feature.getBlastDuration(), 4, 12));
	}

	@Override
	protected void doTick() {
		switch (phase) {
		case PHASE_SHOOT:
			tick ++;
			if (feature.isGrenade()) {
				if (feature.getAcceleration() != 0) {
					multiplyVelocity(feature.getAcceleration(), 0.2f);
				}

				boolean bounce = false;

				// bounce off Walls
				final float vx = getVX();
				final float vy = getVY();
				// Tests the next position against a 1-unit margin inside Game.getScale and flips
				// only the offending axis; the Y check reads getVX so a flip already made on X is
				// kept.
				if (getCollisionX()+vx<1 || getCollisionX()+vx>=Game.getScale()-1) {
					setVelocity(-vx,vy);
					bounce = true;
				}
				if (getCollisionY()+vy<1 || getCollisionY()+vy>=Game.getScale()-1) {
					setVelocity(getVX(),-vy);
					bounce = true;
				}
				if (bounce){
					emitter.setAngle(getAngle());
					multiplyVelocity(0.75f, 0.2f);
				}
			}
			// && binds tighter than ||, so this means a grenade whose speed has reached zero, or a
			// shell whose tick count has reached its duration.
			if (feature.isGrenade() && getVelocity() == 0 || !feature.isGrenade() && tick >= duration) {
				setVelocity(0, 0);
				if (feature.getDelay() > 0) {
					phase = PHASE_DELAY;
					tick = 0;
					// The trail emitter is dropped so it does not keep emitting while the bomb
					// sits waiting.
					if (emitter != null) {
						emitter.remove();
						emitter = null;
					}
					break;
				}
				explode();
				break;
			}
			if (emitter != null) {
				emitter.setLocation(getX(), getY());
			}
			break;
		case PHASE_DELAY:
			tick ++;
			if (tick >= feature.getDelay()) {
				explode();
			}
			break;
		case PHASE_EXPLODE:
			if (blast == null) {
				remove();
				break;
			}
			// Copying the blast radius each tick makes the collision area grow with the blast.
			radius = blast.getRadius();
			if (blast.isFading()) {
				phase = PHASE_FADE;
				break;
			}
			// Overrides the alpha set in explode: at blast ratio 0.5 the alpha is 64.
			blast.setAlpha((int) LinearInterpolator.instance.interpolate(128, 0, blast.getRatio()));
			break;
		case PHASE_FADE:
			tick ++;
			if (tick >= feature.getFadeDuration()) {
				remove();
				break;
			}
			break;
		default:
			assert false : "Unknown phase "+phase;
		}
	}

	@Override
	public void update() {
		super.update();

		// The sprite offset is added so the layers and distortions line up with sprites shifted by
		// screen shake.
		final float ox = GameScreen.getSpriteOffset().getX();
		final float oy = GameScreen.getSpriteOffset().getY();

        switch (phase) {
			case PHASE_SHOOT:
			case PHASE_DELAY:
					// Layers exist only in these phases; explode removes them.
					layers.setLocation(getX()+ox, getY()+oy, 0.0f);
				break;

			case PHASE_EXPLODE:
				if (blast != null) {
					Distortions.addDistortion(getX()+ox-getRadius(), getY()+oy-getRadius(), getRadius()*2, getRadius()*2, WIBBLE_DEPTH);
				}
				break;

			case PHASE_FADE:
				if (blast != null) {
					// The depth eases from the cosine wobble to 0 over WIBBLE_DURATION ticks,
					// while the radius grows linearly from radius to six times radius: at tick 60
					// it is 3.5 times radius.
					float amount = SineInterpolator.instance.interpolate((float) (Math.cos(tick*WIBBLE_SPEED)*WIBBLE_DEPTH), 0.0f, (float) tick/(float) WIBBLE_DURATION);
					float newRadius = LinearInterpolator.instance.interpolate(radius, radius*WIBBLE_SIZE, (float) tick/(float) WIBBLE_DURATION);
					Distortions.addDistortion(getX()+ox-newRadius, getY()+oy-newRadius, newRadius*2, newRadius*2, amount);
				}
				break;
        }

	}

	@Override
	protected void doRespawn() {
		// Only a bomb still in flight needs its trail emitter rebuilt.
		if (phase == PHASE_SHOOT) {
			emitter = feature.getEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(getX(), getY());
		}
	}

	@Override
	protected void doRemove() {
		if (emitter != null) {
			emitter.remove();
			emitter = null;
		}
		if (blast != null) {
			blast.remove();
			blast = null;
		}
		if (layers != null) {
			layers.remove();
			layers = null;

		}
	}

	/**
	 * The heading in degrees is used to aim the emitters.
	 */
	public float getAngle(){
			return (float) Math.toDegrees(Math.atan2(getVY(),         // y component
					getVX()));  // x component
	}
	public int getYaklyAngle(){
			return FPMath.fpYaklyDegrees(Math.atan2(getVY(),         // y component
					getVX()));  // x component
	}
	/**
	 * Reflects the heading about the line from the bomb to the target's collision centre, then
	 * damps the speed to 75%. For example, moving along +x with the target straight ahead gives
	 * diff 0 and reflection pi, so the bomb turns back.
	 */
	public void bounce(Entity target){
		double ddx = target.getCollisionX() - getCollisionX();
		double ddy = target.getCollisionY() - getCollisionY();


		double angleOfCollision = Math.atan2(ddy, ddx);
		double angleInRadians = Math.atan2(getVY(), getVX()); // Angle in radians of obj1 trajectory
		double diff = angleInRadians - angleOfCollision;
		// The heading is mirrored about the line to the gidrah's centre, keeping the speed.
		double reflection = angleOfCollision + Math.PI - diff;

		float vx = ((float) Math.cos(reflection)) * getVelocity();
		float vy = ((float) Math.sin(reflection)) * getVelocity();

		setVelocity(vx, vy);
		multiplyVelocity(0.75f, 0.2f);

		emitter.setAngle(getAngle());
		gidrahBounced = true;
	}

	@Override
	public void onGidrahKilled(Gidrah gidrah) {
		// Only player bombs count kills; medals go out when this bomb's own count reaches exactly
		// 10, 20 or 30, and the kill is also credited to the source and to the player's bomb-kill
		// tally.
		if (!isPlayerBomb()) {
			return;
		}
		bombKills ++;
		if (bombKills == 10) {
			Lorlenex.getGameState().awardMedal("grenade_10");
		} else if (bombKills == 20) {
			Lorlenex.getGameState().awardMedal("grenade_20");
		} else if (bombKills == 30) {
			Lorlenex.getGameState().awardMedal("grenade_30");
		}
		source.onGidrahKilled(gidrah);
		Lorlenex.getGameState().getPlayer().onBombKill();
	}
}
