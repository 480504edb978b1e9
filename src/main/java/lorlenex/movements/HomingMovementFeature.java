/*
 * Spawns movements that step a gidrah one of eight directions per tick toward the target player.
 * Each tick tries straight ahead, then 45 degrees off either side, then 90 degrees, with the side
 * tried first chosen at random. Movement comes in bursts: after moveAmount successful steps the
 * instance waits a delay before moving again. For non-boss gidrahs that delay shrinks as
 * difficulty rises.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.features.MovementFeature;

/**
 * Homes in on the player
 */
public class HomingMovementFeature extends MovementFeature {
	private static final long serialVersionUID = 1L;

	protected class HomingMovementInstance extends MovementInstance {
		private static final long serialVersionUID = 1L;

		private int delayTick;
		private int moves;

		protected HomingMovementInstance() {
			super();
			// The random start delay, up to twice the maximum, staggers instances that spawn
			// together.
			delayTick = Util.random(0, (int) delayAmount.getMax() * 2);
			moves = getMoveAmount();
		}

		@Override
		protected void doTick() {
			if (delayTick > 0) {
				delayTick--;
				return;
			}

			final float px = Lorlenex.getGameState().getPlayer(targetPlayer).getX();
			final float py = Lorlenex.getGameState().getPlayer(targetPlayer).getY();
			final float gx = gidrah.getX();
			final float gy = gidrah.getY();

			// dx and dy are the signs of the offset to the player, each -1, 0 or 1.
			final int dx = (px < gx) ? -1 : (px > gx) ? 1 : 0;
			final int dy = (py < gy) ? -1 : (py > gy) ? 1 : 0;

			// The gidrah is on the player's position, so there is no step to take, and calcFacing
			// would assert on 0,0.
			if (dx == 0 && dy == 0) {
				return;
			}

			final int facing = calcFacing(dx,dy);

			// Try going in facing direction
			if (attempt(facing, 0)) {
				return;
			}

			// Try going 45 degrees off to the side...
			int turn = Util.random(0, 1) * 2 - 1;
			if (attempt(facing, turn)) {
				return;
			}
			turn = -turn;
			if (attempt(facing, turn)) {
				return;
			}

			// Try going 90 degrees off to the side...
			turn = Util.random(0, 1) * 4 - 2;
			if (attempt(facing, turn)) {
				return;
			}
			turn = -turn;
			if (attempt(facing, turn)) {
				return;
			}
		}

		private boolean attempt(int facing, int turn) {
			// & 7 wraps the index, e.g. facing 7 with turn 2 becomes 1.
			final int newFacing = (facing + turn) & 7;
			if (canMove(DX[newFacing], DY[newFacing])) {
				move(DX[newFacing], DY[newFacing]);
				// Only successful steps count toward the burst. When it runs out, a new delay and
				// a new move budget are drawn.
				moves--;
				if (moves == 0) {
					delayTick = getDelayAmount();
					moves = getMoveAmount();
				}
				return true;
			}
			return false;
		}

		/** Get facing direction for the specified dx,dy */
		private int calcFacing(int dx, int dy) {
			// Returns the DX/DY index whose entries equal (dx,dy), e.g. (-1,1) gives 3 and (1,-1)
			// gives 7.
			int result = -1;
			switch (dx) {
				case -1:
					switch (dy) {
						case -1:
							result = 5;
							break;
						case 0:
							result = 4;
							break;
						case 1:
							result = 3;
							break;
					}
					break;
				case 0:
					switch (dy) {
						case -1:
							result = 6;
							break;
						case 0:
							assert false : "0,0";
							result = -1;
							break;
						case 1:
							result = 2;
							break;
					}
					break;
				case 1:
					switch (dy) {
						case -1:
							result = 7;
							break;
						case 0:
							result = 0;
							break;
						case 1:
							result = 1;
							break;
					}
					break;
			}
			assert result >= 0 : dx + "," + dy;
			return result;
		}

		private int getMoveAmount() {
			return (int) moveAmount.getValue();
		}

		private int getDelayAmount() {
			if (gidrah.isBoss()) {
				return (int) delayAmount.getValue();
			}
			// Interpolates linearly from the drawn delay down to 0 by difficulty. A drawn delay of
			// 10 at difficulty 0.5 gives 5.
			return (int) LinearInterpolator.instance.interpolate(delayAmount.getValue(), 0.0f, Lorlenex.getGameState().getDifficulty());
		}
	}

	/**
	 * Eight directions, with each index step being 45 degrees.
	 */
	private static final int[] DX = {
			1, 1, 0, -1, -1, -1, 0, 1
	};
	private static final int[] DY = {
			0, 1, 1, 1, 0, -1, -1, -1
	};

	private Range moveAmount;
	private Range delayAmount;

	/* (non-Javadoc)
	 * @see lorlenex.features.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new HomingMovementInstance();
	}
}
