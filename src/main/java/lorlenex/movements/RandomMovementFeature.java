/*
 * Walks a gidrah in straight runs along the four tile axes of a 20-tile grid. After moveAmount
 * steps it picks a random direction and pauses; when blocked it picks a new direction without
 * pausing. Near the grid edges it is forced back inward, with wider margins for bosses. Bosses
 * always pause for delayAmount ticks, while other gidrahs pause for less as the difficulty rises.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.features.MovementFeature;

/**
 * Moves in straight runs in random directions, pausing between runs
 */
public class RandomMovementFeature extends MovementFeature {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by facing: 0 is +x, 1 is +y, 2 is -x and 3 is -y.
	 */
	private static final int[] DX = { 1, 0, -1, 0 };
	private static final int[] DY = { 0, 1, 0, -1 };

	private static final int SIDEMARGIN = 1;
	private static final int TOPMARGIN = 3;
	private static final int BOTTOMMARGIN = 0;

	private int moveAmount;
	private int delayAmount;
	private int margin;

	/**
	 * The instance
	 */
	protected class RandomMovementInstance extends MovementInstance {

		private static final long serialVersionUID = 1L;
		private int delayTick;
		private int facing;
		private int moves;

		/**
		 * Creates a new RandomMovementInstance
		 */
		protected RandomMovementInstance() {
			facing = Util.random(0, 3);
			// A random start delay of up to twice delayAmount staggers gidrahs spawned together.
			delayTick = Util.random(0, delayAmount * 2);
		}

		private int getSideMargin() {
			return gidrah.isBoss() ? SIDEMARGIN : 0;
		}

		private int getTopMargin() {
			return gidrah.isBoss() ? TOPMARGIN : 0;
		}

		private int getBottomMargin() {
			return gidrah.isBoss() ? BOTTOMMARGIN : 0;
		}

		@Override
		protected void doTick() {

			if (delayTick > 0) {
				delayTick--;
				return;
			}

			int tileX = calcTileX(gidrah.getX());
			int tileY = calcTileY(gidrah.getY());

			// Check if need to change our facing
			if (tileX < (margin + getSideMargin())) {
				// The checks run in order, so the first edge that matches wins. For a boss with
				// margin 1, tileX below 2 forces +x and tileY of 16 or more forces -y.
				facing = 0;
			} else if (tileY < (margin + getBottomMargin())) {
				facing = 1;
			} else if (tileX >= (20 - margin - getSideMargin())) {
				facing = 2;
			} else if (tileY >= (20 - margin - getTopMargin())) {
				facing = 3;
			}

			// Test if we can move
			if (canMove(DX[facing], DY[facing])) {

				// Move
				move(DX[facing], DY[facing]);

				// Update facing needed
				if (facing == 0) {
					// Only horizontal steps change the sprite's facing; vertical steps keep the
					// last one.
					gidrah.setFacing(1);
				} else if (facing == 2) {
					gidrah.setFacing(-1);
				}

				// Count moves and feints
				if (++moves >= moveAmount) {
					// Turn and feint
					chooseDirection();
					moves = 0;
					delayTick = getDelayAmount();
				}

			} else {
				// The new direction may be the same one, in which case the move is tried again
				// next tick.
				chooseDirection();
			}

		}

		private void chooseDirection() {
			facing = Util.random(0, 3);
		}

		private int getDelayAmount() {
			// Example: delayAmount 60 at difficulty 0.5 gives a 30-tick pause.
			return gidrah.isBoss() ? delayAmount : (int) LinearInterpolator.instance.interpolate(delayAmount, 0.0f, Lorlenex.getGameState().getDifficulty());
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new RandomMovementInstance();
	}
}
