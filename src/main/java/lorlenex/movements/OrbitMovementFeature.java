/*
 * Moves a gidrah around its parent on a tilted, slowly turning ellipse, then, once it roughly
 * faces the player, switches to steering toward the player like a homing missile. The feature
 * holds the shared settings (orbitRadius, turnRate) and a baseRotation counter that each new
 * instance reads and then raises by 60, so instances spawned one after another start with ellipse
 * tilts 60 degrees apart. Each instance's init spawns a trail emitter and enters the circle phase.
 * doTick then runs one step of the current phase per tick, and cleanup removes the emitter.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.effects.Emitter;

import lorlenex.GameScreen;
import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Gidrah;
import lorlenex.features.MovementFeature;

import riven.classpath.FastMath;

/**
 * Circles its parent and then flies off at the player
 */
public class OrbitMovementFeature extends MovementFeature {

	private static final long serialVersionUID = 1L;

	private static final float DEGREES_PER_TICK = 4.0f;
	private static final float CHASE_TICKS = 25.0f;
	/**
	 * Added to offTarget on every tick the missile fails to line up, widening both its turn step
	 * and its snap tolerance, capped at 60.
	 */
	private static final float FRUSTRATION = 0.001f;

	public static final int MAX_MISSILES = 8;
	private int orbitRadius;

	/**
	 * Shared by all instances of this feature and raised by 60 in each instance constructor; it
	 * only seeds the starting tilt, so its growing size does no harm because it is used only
	 * through sine and cosine.
	 */
	private int baseRotation = 0;

	private Range turnRate;

	/**
	 * Instance
	 */
	protected class OrbitMovementInstance extends MovementInstance {

		private static final long serialVersionUID = 1L;

		// Orbit stuff
		private float angle;
		/**
		 * Fixed at 1, so the orbit angle always grows by DEGREES_PER_TICK (4 degrees) each tick.
		 */
		private final float direction;
		private float ox;
		private float oy;
		/**
		 * A value of -1 means the orbit origin has not been captured yet; after that it counts the
		 * interpolation steps from 0 to CHASE_TICKS.
		 */
		private int chaseTick;
		private transient Emitter emitter;
		private final float startAngle;
		/**
		 * Tilt of the ellipse in degrees; it grows by 0.25 each tick, so the ellipse slowly turns.
		 */
		private float ellipse;

		// Shoot stuff
		private int phase;
		private static final int PHASE_CIRCLE = 1;
		private static final int PHASE_SHOOT = 2;

		// Shoot parameters
		private float turn;
		private float offTarget = 0.0f;
		private float multiplier;

		/**
		 * Constructor for OrbitMovementInstance.
		 */
		protected OrbitMovementInstance() {
			ox = 0.0f;
			oy = 0.0f;
			angle = Util.random(0, 3) * 60;
			chaseTick = -1;
			direction = 1.0f;
			this.startAngle = angle;
			this.ellipse = baseRotation;
			baseRotation+= 60;

			// Turn rate in degrees per tick during the shoot phase, or 0.75 when no range is
			// configured.
			turn = turnRate != null ? turnRate.getValue() : 0.75f;
		}

		/* (non-Javadoc)
		 * @see lorlenex.Movement#init(lorlenex.entities.Gidrah)
		 */
		@Override
		public void init(Gidrah gidrah) {
			super.init(gidrah);
			emitter = Res.getOrbiterTrailEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(gidrah.getX(), gidrah.getY());
			emitter.setAngle(angle);

			phase = PHASE_CIRCLE;
		}

		/* (non-Javadoc)
		 * @see lorlenex.Movement#cleanup()
		 */
		@Override
		public void cleanup() {
			if (emitter != null) {
				emitter.remove();
			}
		}

		/**
		 * Tick.
		 */
		@Override
		protected void doTick() {
			if (phase == PHASE_CIRCLE) {
				// Do the orbit - start by calculating the centre of rotation
				float cx;
				float cy;
				// Is it the beginning of a chase?  Set origin position, if necessary
				float px = gidrah.getParent().getX();
				float py = gidrah.getParent().getY() + gidrah.getParent().getRadius();

				// On the first tick, fix the origin at the parent's position raised by its radius.
				if (chaseTick == -1) {
					chaseTick = 0;
					ox = gidrah.getParent().getX();
					oy = gidrah.getParent().getY()+gidrah.getParent().getRadius();
				}

				// If target has moved, then chase it, else wait for it to move again.
				// If, however, we've chased for CHASE_TICKS ticks, then stop chasing and move back
				if (px != ox | py != oy) {
					// Chase!
					cx = LinearInterpolator.instance.interpolate(ox, px, chaseTick / CHASE_TICKS);
					cy = LinearInterpolator.instance.interpolate(oy, py, chaseTick / CHASE_TICKS);

					// Note that we are going to lag behind a bit
					if (chaseTick++ == CHASE_TICKS) {
						chaseTick = 0;
						ox = px;
						oy = py;
					}
				} else {
					// Target hasn't moved, so keep orbiting from original position
					cx = ox;
					cy = oy;
				}

				// Place the Gidrah
				float dx = orbitRadius * 1.0f * FastMath.cosDeg(angle);
				float dy = orbitRadius * 0.4f * FastMath.sinDeg(angle);

				// Rotate
				float ex = dx * FastMath.cosDeg(ellipse) - dy * FastMath.sinDeg(ellipse);
				float ey = dx * FastMath.sinDeg(ellipse) + dy * FastMath.cosDeg(ellipse);

				moveAbsolute(cx + ex, cy + ey);
				// Wraps angle into the range 0 to 360, including negative values; this happens
				// before the increment below.
				angle = (angle % 360.0f + 360.0f) % 360.0f;

				// Set the angle
				int facingAngle = FPMath.fpYaklyDegrees((ellipse + angle) / 57.2958f);
				gidrah.setAngle(facingAngle);
				gidrah.setLayersAngle(facingAngle);

				// Trail emitter
				if (emitter != null) {
					emitter.setLocation(gidrah.getX(), gidrah.getY());
					emitter.setAngle(ellipse + angle);
				}

				// Update angle
				angle += direction * DEGREES_PER_TICK;

				ellipse += 0.25f;

				// Check angle
				float plx = Lorlenex.getGameState().getPlayer(targetPlayer).getX();
				float ply = Lorlenex.getGameState().getPlayer(targetPlayer).getY();
				float gx = gidrah.getX();
				float gy = gidrah.getY();
				// Heading from the gidrah to the player, mapped into the range 0 to 360.
				float betweenAngle = FastMath.atan2Deg(ply - gy, plx - gx);
				if (betweenAngle < 0.0f) {
					betweenAngle = 360.0f + betweenAngle;
				}
				// Compared with the orbit angle after it has been advanced, without the ellipse
				// tilt.
				float diff = betweenAngle - angle;

				if (diff < 5.0f && diff > -5.0f && Util.random(0, 9) == 0) {
					phase = PHASE_SHOOT;
					// The shoot phase starts at half speed; the 0.05 step per tick reaches full
					// speed after 10 ticks.
					multiplier = 0.5f;
				}
			} else if (phase == PHASE_SHOOT) {
				int targetAngle;
				float px = Lorlenex.getGameState().getPlayer(targetPlayer).getX();
				float py = Lorlenex.getGameState().getPlayer(targetPlayer).getY();
				float gx = gidrah.getX();
				float gy = gidrah.getY();
				// Heading to the player, floored to whole degrees and wrapped into the range 0 to
				// 359.
				targetAngle = FastMath.fastFloor(FastMath.atan2Deg(py - gy, px - gx));
				while (targetAngle < 0) {
					targetAngle += 360;
				}
				while (targetAngle >= 360) {
					targetAngle -= 360;
				}

				multiplier = Math.min(1.0f, multiplier + 0.05f);

				// Snap tolerance is three times the current turn step; for example, with turn 0.75
				// and offTarget 0 it is 2.25 degrees.
				if (FastMath.abs(angle - targetAngle) < 3.0f * (turn + offTarget)) {
					angle = targetAngle;
					offTarget = Math.max(0.0f, offTarget - 0.0050000004f);
				} else {
					offTarget = Math.min(60.0f, offTarget + FRUSTRATION);

					// Picks the shorter way round. Example: with angle 350 and target 10, the two
					// arcs are 340 and 20, so it turns by +1 and passes through 0.
					int angleChange = 0;
					if (angle > targetAngle) {
						if (angle - targetAngle < targetAngle + 360 - angle) {
							angleChange = -1;
						} else {
							angleChange = 1;
						}
					} else {
						if (targetAngle - angle < angle + 360.0f - targetAngle) {
							angleChange = 1;
						} else {
							angleChange = -1;
						}
					}

					// Leaving the area from -64 to 384 on either axis removes the gidrah; this is
					// checked only on ticks where it is not lined up.
					if (gx < -64.0f || gx > 384.0f || gy < -64.0f || gy > 384.0f) {
						gidrah.remove();
					} else {
						angle += angleChange * (turn + offTarget);
					}
				}
				// Keeps angle in the range 0 to 360 after a snap or a turn.
				while (angle < 0) {
					angle += 360.0f;
				}
				while (angle >= 360.0f) {
					angle -= 360.0f;
				}

				int facingAngle = FPMath.fpYaklyDegrees(angle / 57.2958f);
				gidrah.setAngle(facingAngle);
				gidrah.setLayersAngle(facingAngle);

				float speedVariation = 1.0f;

				float dx = FastMath.cosDeg(angle);
				float dy = FastMath.sinDeg(angle);
				// Moves along the unit heading, scaled by the ramping speed multiplier.
				moveMissile(multiplier * speedVariation, dx, dy);

				// Trail emitter
				if (emitter != null) {
					emitter.setLocation(gidrah.getX(), gidrah.getY());
					emitter.setAngle(angle);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		// Each spawn reads and advances the feature's baseRotation.
		return new OrbitMovementInstance();
	}

}
