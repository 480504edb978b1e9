/*
 * Spawns movements that keep going in one of the eight DX/DY directions until blocked. When
 * blocked, they rotate by the feature's turn step and retry, up to four tries per tick. The turn
 * and diagonal settings belong to the feature and are shared by every instance it spawns.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.features.MovementFeature;

/**
 * Bounces off walls
 */
public class BounceMovementFeature extends MovementFeature {
	private static final long serialVersionUID = 1L;

	protected class PerimeterMovementInstance extends MovementInstance {
		private static final long serialVersionUID = 1L;

		private int direction;

		protected PerimeterMovementInstance() {
			super();
			// An even index is an axis direction in DX/DY; adding 1 for diagonal moves it to the
			// neighbouring diagonal index.
			direction = Util.random(0, 3) * 2;
			if (diagonal) {
				direction++;
			}
		}

		@Override
		protected void doTick() {
			int count = 0;
			do {
				if (canMove(DX[direction], DY[direction])) {
					move(DX[direction], DY[direction]);
					return;
				} else {
					// & 7 wraps into 0 to 7, e.g. direction 7 with turn 2 becomes 1. If all four
					// tries fail, the gidrah stays put that tick and keeps the last direction.
					direction = (direction + turn) & 7;
				}

			} while (++count != 4);
		}
	}

	private static final int[] DX = {
		1, 1, 0, -1, -1, -1, 0, 1
	};
	private static final int[] DY = {
		0, 1, 1, 1, 0, -1, -1, -1
	};

	private int turn;
	private boolean diagonal;

	/* (non-Javadoc)
	 * @see lorlenex.features.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new PerimeterMovementInstance();
	}

}
