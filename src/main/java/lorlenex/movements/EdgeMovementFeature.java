/*
 * Spawns movements that sit a gidrah in an edge column and slide it back and forth along that
 * edge, reversing when blocked. init picks the edge and an unoccupied tile, then calls super.init.
 * doTick steps the gidrah and keeps it facing inward. The target getters point at a fixed
 * coordinate on the opposite side for each edge, and fall back to the player.
 */
package lorlenex.movements;

import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.MovementFeature;

public class EdgeMovementFeature extends MovementFeature {
	private static final int TOP_EDGE = 0;
	private static final int RIGHT_EDGE = 1;
	private static final int BOTTOM_EDGE = 2;
	private static final int LEFT_EDGE = 3;

	private static final long serialVersionUID = 1L;

	/**
	 * All three tables are indexed by edge: top and bottom slide along x, left and right along y.
	 * FX gives the facing: -1 on the right edge, 1 on the left, none on top or bottom.
	 */
	private static final int[] DX = { 1, 0, 1, 0 };
	private static final int[] DY = { 0, 1, 0, 1 };
	private static final int[] FX = { 0, -1, 0, 1 };

	public class EdgeMovementInstance extends MovementInstance {

		private static final long serialVersionUID = 1L;

		private int edge;
		private int direction;
		private int dx;
		private int dy;

		protected EdgeMovementInstance() {
			super();
		}

		@Override
		protected void doTick() {
			// Reverses first and then re-checks, so a blocked step turns into a step the other
			// way. If both ways are blocked, the gidrah does not move.
			if (!canMove(dx, dy)) {
				dx = -dx;
				dy = -dy;
			}
			if (canMove(dx, dy)) {
				move(dx, dy);
			}
			if (FX[edge] != 0) {
				gidrah.setFacing(FX[edge]);
			}
		}

		@Override
		public float getTargetX() {
			switch (edge) {
			case TOP_EDGE: return gidrah.getCollisionX();
			case RIGHT_EDGE: return 0;
			case BOTTOM_EDGE: return gidrah.getCollisionX();
			case LEFT_EDGE: return 19;
			default: return Lorlenex.getGameState().getPlayer().getCollisionX();
			}
		}

		@Override
		public float getTargetY() {
			switch (edge) {
			case TOP_EDGE: return 0;
			case RIGHT_EDGE: return gidrah.getCollisionY();
			case BOTTOM_EDGE: return 19;
			case LEFT_EDGE: return gidrah.getCollisionY();
			default: return Lorlenex.getGameState().getPlayer().getCollisionY();
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.features.MovementFeature.MovementInstance#init(lorlenex.entities.Gidrah)
		 */
		@Override
		public void init(Gidrah newGidrah) {
			int tileX;
			int tileY;
			float y = newGidrah.getY();
			do {
				// When Util.random gives 1 or 2 this yields RIGHT_EDGE (1) or LEFT_EDGE (3), so
				// top and bottom are not picked here.
				edge = Util.random(1, 2) * 2 - 1;
				// Snaps the location before the tile check, so the occupancy test sees the snapped
				// position. It retries on random rows until it finds a free tile and never gives up,
				// so fully occupied side columns would loop forever.
				newGidrah.setLocation(snapX(newGidrah.getX(), edge), snapY(y, edge));
				// The first attempt keeps the gidrah's own y. Later attempts use a random row, a
				// multiple of 16.
				y = Util.random(0, 19) * 16f;

				dx = DX[edge];
				dy = DY[edge];

				tileX = calcTileX(newGidrah.getX());
				tileY = calcTileY(newGidrah.getY());
			} while (Lorlenex.getGameState().getMap().isOccupied(tileX, tileY));
			// Called only once the position is settled, so the base init sees the final edge
			// location.
			super.init(newGidrah);

			if (FX[edge] != 0) {
				gidrah.setFacing(FX[edge]);
			}
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.features.MovementFeature#spawn()
	 */
	@Override
	public Movement spawn() {
		return new EdgeMovementInstance();
	}

	@Override
	public float snapX(float x, int edge) {
		// Left gives 16-8=8 and right gives 320-8=312. For other edges the incoming x is kept but
		// still shifted by 8.
		if (edge == LEFT_EDGE) {
			x = 16;
		} else if (edge == RIGHT_EDGE) {
			x = 320;
		}
		return x - 8;
	}

	@Override
	public float snapY(float y, int edge) {
		// Top maps to 320 and bottom to 16; side edges keep y unchanged.
		if (edge == TOP_EDGE) {
			y = 320;
		} else if (edge == BOTTOM_EDGE) {
			y = 16;
		}
		return y;
	}
}
