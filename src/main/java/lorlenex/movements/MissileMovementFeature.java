/*
 * Spawns missile movements that fly at a free angle in degrees and steer toward the target player
 * every tick. init launches the missile roughly side-on to the player with a random speed boost,
 * starts a trail emitter and plays the fire sound. doTick turns the missile toward the target,
 * locks on once close enough, and scales speed by how far the heading is off. cleanup removes the
 * emitter, and angles are kept in [0,360).
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;

import lorlenex.GameScreen;
import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Gidrah;
import lorlenex.features.MovementFeature;

import riven.classpath.FastMath;

/**
 * Homes in on the player
 */
public class MissileMovementFeature extends MovementFeature {
	private static final long serialVersionUID = 1L;

	protected class MissileMovementInstance extends MovementInstance {
		private static final long serialVersionUID = 1L;
		/**
		 * Current heading in degrees; it is normalised after every change.
		 */
		private float angle;
		/**
		 * Per-instance turn step, drawn once from turnRate.
		 */
		private final float turn;
		/**
		 * Speed boost: 0 until init sets it to between 2 and 4, then it decays toward 1 in doTick.
		 */
		private float multiplier;
		/**
		 * Extra degrees added to the turn step and the lock-on window, growing while the missile
		 * misses its target.
		 */
		private float offTarget = 0.0F;
		/**
		 * Not serialized, so after deserialization it is null; doTick and cleanup check for that.
		 */
		private transient Emitter emitter;

		protected MissileMovementInstance() {
			super();
			multiplier = 0.0f;
			angle = 0.0f;
			turn = turnRate.getValue();
		}

		@Override
		protected void doTick() {
			final float px = Lorlenex.getGameState().getPlayer(targetPlayer).getX();
			final float py = Lorlenex.getGameState().getPlayer(targetPlayer).getY();
			final float gx = gidrah.getX();
			final float gy = gidrah.getY();

			// Calculate target angle
			int targetAngle = FastMath.fastFloor(FastMath.atan2Deg(py - gy, px - gx));
			while (targetAngle < 0) {
				targetAngle += 360;
			}
			while (targetAngle >= 360) {
				targetAngle -= 360;
			}

			// Falls 0.1 per tick while above 1, so a boost of 3 settles after about 20 ticks.
			if (multiplier > 1.0f) {
				multiplier -= 0.1f;
			}

			// Snap straight onto the target if close enough
			if (FastMath.abs(angle-targetAngle) < (turn + offTarget) * 3.0f) {
				angle = targetAngle;
				offTarget = Math.max(0.0f, offTarget - 0.0050000004f);
			} else {
				// Getting bored...
				offTarget = Math.min(60.0f, offTarget + FRUSTRATION);
				int angleChange = 0;

				// Shorter way?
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
				// Once beyond -64 to 384 on either axis, the boost resets to 1 and the heading
				// jumps to within 5 degrees of the target.
				if (gx < -64 || gx > 384 || gy < -64 || gy > 384) {
					multiplier = 1.0f;
					angle = targetAngle - 5 + Util.random(0, 10);
				} else {
					angle += (turn + offTarget) * angleChange;
				}
			}

			// Can't have angle < 0
			while (angle < 0.0f) {
				angle = angle + 360.0f;
			}

			// Can't have angle >= 360
			while (angle >= 360.0f) {
				angle = angle - 360.0f;
			}

			// angle/57.2958 converts degrees to radians before passing through
			// FPMath.fpYaklyDegrees.
			gidrah.setAngle(FPMath.fpYaklyDegrees(angle / 57.2958f));

			// Speed varies based on degrees from target (min 0.5F)
			final float error = Math.min(Math.min(Math.abs(angle - targetAngle), Math.abs(angle + 360.0f - targetAngle)), Math.abs(angle - 360.0f - targetAngle));
			// The factor runs from 2.4 when exactly on target down to 0.5 when pointing directly
			// away (error 180).
			final float speedVariation = SineInterpolator.instance.interpolate(2.4f, 0.5f, error / 180.0f);
			final float dx = FastMath.cosDeg(angle);
			final float dy = FastMath.sinDeg(angle);
			moveMissile(multiplier * speedVariation, dx, dy);
			if (emitter != null) {
				emitter.setLocation(gidrah.getX(), gidrah.getY());
				emitter.setAngle(angle);
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.features.MovementFeature.MovementInstance#init(lorlenex.entities.Gidrah)
		 */
		@Override
		public void init(Gidrah gidrah) {
			super.init(gidrah);

			final float px = Lorlenex.getGameState().getPlayer(targetPlayer).getX();
			final float py = Lorlenex.getGameState().getPlayer(targetPlayer).getY();
			final float gx = gidrah.getX();
			final float gy = gidrah.getY();

			// Calculate target angle
			angle = FastMath.fastFloor(FastMath.atan2Deg(py - gy, px - gx));

			// Make up to a side
			angle += (Util.random(0, 100) < 50) ? -90 : 90;

			// Be a bit random
			angle += Util.random(-30, 30);

			// The side offset and random spread can take the angle outside [0,360), so it is
			// wrapped back.
			while (angle < 0.0f) {
				angle = angle + 360.0f;
			}

			while (angle >= 360.0f) {
				angle = angle - 360.0f;
			}

			// The trail starts at the launch position and heading; doTick then keeps it in step
			// each tick.
			emitter = Res.getMissileTrailEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(gidrah.getX(), gidrah.getY());
			emitter.setAngle(angle);
			// Initial boost between 2 and 4, which doTick decays toward 1.
			multiplier = 2.0f + (float) Math.random() * 2.0f;

			Game.allocateSound(Res.getMissileFireSound());
		}

		/**
		 * Clean up after the movement
		 */
		@Override
		public void cleanup() {
			// The emitter is null if init never ran or after deserialization.
			if (emitter != null) {
				emitter.remove();
			}
			super.cleanup();
		}
	}

	private static final int[] DX = {
			1, 1, 0, -1, -1, -1, 0, 1
	};
	private static final int[] DY = {
			0, 1, 1, 1, 0, -1, -1, -1
	};

	/**
	 * Degrees added to offTarget for each tick spent off target.
	 */
	private static final float FRUSTRATION = 0.001f;

	/** Maximum number of missiles allowed */
	public static final int MAX_MISSILES = 8;

	private Range turnRate;

	/* (non-Javadoc)
	 * @see lorlenex.features.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new MissileMovementInstance();
	}
}
