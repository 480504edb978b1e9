/*
 * Moves a gidrah tile by tile along a Bresenham line to a chosen target tile, one step per tick.
 * The target is either a point on a ring around the player or, when distance is 0, any tile from 1
 * to 18. When the line ends, the gidrah rests for delayamount ticks with its still appearance on,
 * then picks a new target. A blocked step starts a wait, during which the same step is tried again
 * each tick; if it is still blocked when the wait expires, the target is dropped.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.algorithms.Bresenham;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.features.MovementFeature;

/**
 * Moves around, speedily, to random points on the map
 */
public class ScuttleMovementFeature extends MovementFeature {

	private static final long serialVersionUID = 1L;

	/**
	 * The instance
	 */
	protected class ScuttleMovementInstance extends MovementInstance {

		private static final long serialVersionUID = 1L;

		private final Bresenham bresenham = new Bresenham();
		private boolean hasTarget;
		private int targetTileX;
		private int targetTileY;
		private int delay = -1;
		private int waitTick;

		protected ScuttleMovementInstance() {
		}

		private void chooseTarget() {

			hasTarget = false;

			// A distance of 0 selects a random tile anywhere instead of aiming at the player.
			if (distance != 0.0f) {

				int count = 0;
				// Makes up to three attempts to land inside tiles 1 to 18, with a radius of at
				// least MIN_DISTANCE; the third attempt is kept even if it lands outside.
				do {
					// Aim about the player
					double angle = Math.random() * Math.PI * 2.0;
					targetTileX = calcTileX(Lorlenex.getGameState().getPlayer(targetPlayer).getX() + (float) Math.cos(angle)
						* Math.max(MIN_DISTANCE, distance));
					targetTileY = calcTileY(Lorlenex.getGameState().getPlayer(targetPlayer).getY() + (float) Math.sin(angle)
						* Math.max(MIN_DISTANCE, distance));

				} while (++count < 3 && (targetTileX < 1 || targetTileX > 18 || targetTileY < 1 || targetTileY > 18));

			} else {

				// Choose anywhere on the map
				targetTileX = Util.random(1, 18);
				targetTileY = Util.random(1, 18);

			}

			// On an occupied tile hasTarget stays false, so the next tick picks again.
			if (Lorlenex.getGameState().getMap().isOccupied(targetTileX, targetTileY)) {
				return;
			}

			// Plot using Bresenham
			bresenham.plot(getTileX(), getTileY(), targetTileX, targetTileY);

			hasTarget = true;
			delay = -1;
		}

		@Override
		protected void doTick() {

			// Counts down the rest period; when it reaches 0, the still look is cleared and a new
			// target is forced.
			if (delay > 0) {
				delay--;
				return;
			} else if (delay == 0) {
				gidrah.setStillAppearance(false);
				hasTarget = false;
				delay = -1;
			}

			if (!hasTarget) {
				chooseTarget();
				return;
			}

			boolean finishedWaiting = false;
			if (waitTick > 0) {
				waitTick--;
				// Marks a tick spent waiting; next() is not called, so the same Bresenham point is
				// tried again.
				finishedWaiting = true;
			} else if (!bresenham.next()) {
				// The line is used up, so the gidrah rests for delayamount ticks.
				delay = delayamount;
				gidrah.setStillAppearance(true);
				return;
			}

			targetTileX = bresenham.getX();
			targetTileY = bresenham.getY();

			int dx = targetTileX - getTileX();
			int dy = targetTileY - getTileY();
			if (canMove(dx, dy)) {

				waitTick = 0;

				if (dx == -1) {
					gidrah.setFacing(-1);
				} else if (dx == 1) {
					gidrah.setFacing(1);
				}

				move(dx, dy);

			} else {
				// Wait a while, and retry
				if (waitTick == 0) {
					// A second block after the wait has run out drops the target instead of
					// waiting again.
					if (finishedWaiting) {
						hasTarget = false;
					} else {
						waitTick = getWaitAmount();
					}
				}
			}
		}

		private int getWaitAmount() {
			// Bosses wait the full 120 ticks; for other gidrahs the wait shrinks toward 0 as the
			// difficulty rises.
			return gidrah.isBoss() ? WAIT_TIME : (int) LinearInterpolator.instance.interpolate(WAIT_TIME, 0.0f, Lorlenex.getGameState()
				.getDifficulty());
		}
	}

	private static final float MIN_DISTANCE = 32.0f;
	private static final int WAIT_TIME = 120;
	private float distance;
	private int delayamount;

	/**
	 * Construct a new ScuttleMovementFeature
	 */
	public ScuttleMovementFeature() {
	}

	/**
	 * Construct a new ScuttleMovementFeature
	 * @param name
	 */
	public ScuttleMovementFeature(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see lorlenex.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new ScuttleMovementInstance();
	}
}
