package lorlenex.features;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.OpenLinearInterpolator;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Movement;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.SteppedInterpolator;
import lorlenex.entities.Gidrah;

/**
 * Defines a type of movement for Gidrahs.
 */
public abstract class MovementFeature extends Feature {
	private static final long serialVersionUID = 1L;
	
	private static final float SPEED_FACTOR = 2f;
	
	private static final float NOOB_FACTOR = 0.25f;
	
	/** The speed */
	private Range speed;
	
	/**
	 * Handles movement
	 */
	protected abstract class MovementInstance implements Movement {
		private static final long serialVersionUID = 1L;

		/** My Gidrah */
		protected Gidrah gidrah;
		/** My target player */
		protected int targetPlayer = 1;
		
		/** Tile coordinates */
		private int tileX, tileY;

		/** Current xy and target xy */
		private float ox, oy, ex, ey;
		
		/** Movement counter */
		private int moveTick;
		private int moveDuration;
		
		/** Whether halted or not */
		private boolean halted;
		
		/** The last movement vector */
		private int lastDX;
		private int lastDY;
		private float movementVectorX;
		private float movementVectorY;
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#getSpeed()
		 */
		@Override
		public float getSpeed() {
			// Advancement picks a value from the speed range for the current game progress; it is
			// truncated to an int before any scaling.
			int s = (int) Lorlenex.getGameState().getAdvancement(speed);
			if (gidrah.isBoss()) {
				// Bosses run at double speed with no dangerous turrets and slow to base speed as
				// that ratio reaches 1.
				return LinearInterpolator.instance.interpolate(s * SPEED_FACTOR, s, gidrah.getDangerousTurretsRatio());
			} else {
				LorlenexGameState gameState = Lorlenex.getGameState();
				// Level 1 runs at a quarter speed, level 2 at about 0.625, and from level 3
				// onwards at full speed. Difficulty then scales from half to double the base
				// speed, and the open interpolator allows values outside that range.
				float noobFactor = LinearInterpolator.instance.interpolate(NOOB_FACTOR, 1f, (gameState.getLevel() - 1f) / 2f);
				return OpenLinearInterpolator.instance.interpolate(s * (1f / SPEED_FACTOR), s * SPEED_FACTOR, gameState.getDifficulty()) * noobFactor;
			}
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#setup(lorlenex.entities.Gidrah)
		 */
		@Override
		public void setup(@SuppressWarnings("unused") Gidrah dummy) {
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#tick()
		 */
		@Override
		public final void tick() {
			if (halted) {
				// Don't bother moving. But still animate!
				return;
			}
			
			// Move?
			if (moveTick > 0) {
				// The ratio falls from near 1 to 0, so position moves from the origin (ox, oy) to
				// the end (ex, ey). The final tick lands exactly on the target.
				float ratio = (float) --moveTick / moveDuration;
				if (gidrah.isMissile()) {
					// Linear movement for missiles
					gidrah.setLocation(
						LinearInterpolator.instance.interpolate(ex, ox, ratio),
						LinearInterpolator.instance.interpolate(ey, oy, ratio)
					);
				} else if (gidrah.isOrbiter()) {
					// Linear movement for orbiters
					gidrah.setLocation(
						LinearInterpolator.instance.interpolate(ex, ox, ratio),
						LinearInterpolator.instance.interpolate(ey, oy, ratio)
					);
				} else {
					// Stepped movement for everything else
					gidrah.setLocation(
						SteppedInterpolator.instance.interpolate(ex, ox, ratio),
						SteppedInterpolator.instance.interpolate(ey, oy, ratio)
					);
				}
				// Only once the move is complete does the subclass pick the next move, within the
				// same tick.
				if (moveTick > 0) {
					return;
				}
			}
			
			// Move done. Calculate a new move
			doTick();
		}
		
		/**
		 * Abstract method to calculate the next move
		 */
		protected abstract void doTick();
		
		/**
		 * Records the sign of the last movement on each axis
		 * @param dx
		 * @param dy
		 */
		private void setLastMove(float dx, float dy) {
			lastDX = dx < 0f ? -1 : dx > 0f ? 1 : 0;
			lastDY = dy < 0f ? -1 : dy > 0f ? 1 : 0;
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#getLastDX()
		 */
		@Override
		public int getLastDX() {
			return lastDX;
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#getLastDY()
		 */
		@Override
		public int getLastDY() {
			return lastDY;
		}
		
		/**
		 * Move absolutely to the specified location
		 * @param tx
		 * @param ty
		 */
		protected final void moveAbsolute(float tx, float ty) {
			// Only one move at a time
			if (moveTick > 0) {
				return;
			}

			ox = gidrah.getX();
			oy = gidrah.getY();
			ex = tx;
			ey = ty;

			float dx = ex - ox;
			float dy = ey - oy;
			setLastMove(dx, dy);
			
			double distance = Math.sqrt(dx * dx + dy * dy);
			// The duration is in ticks at 60 per second, with +1 so it is never zero. For example,
			// a distance of 16 at speed 32 gives 31 ticks. A speed of 0 makes the duration
			// overflow to Integer.MAX_VALUE.
			moveTick = moveDuration = (int) (60.0 * distance / getSpeed()) + 1;
		}

		/**
		 * Move in the specified direction
		 * @param multiplier
		 * @param dx
		 * @param dy
		 */
		protected final void moveMissile(float multiplier, float dx, float dy) {
			// Only one move at a time
			if (moveTick > 0) {
				return;
			}

			movementVectorX = dx;
			movementVectorY = dy;
			
			setLastMove(dx, dy);
			
			ox = gidrah.getX();
			oy = gidrah.getY();
			// The vector's length sets the duration, while multiplier scales only the distance
			// travelled. A larger multiplier therefore moves faster rather than for longer.
			ex = ox + multiplier * dx;
			ey = oy + multiplier * dy;
			
			double distance = Math.sqrt(dx * dx + dy * dy);
			moveTick = moveDuration = (int) (60.0 * distance / getSpeed()) + 1;
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#getMovementVectorX()
		 */
		@Override
		public final float getMovementVectorX() {
			return movementVectorX;
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#getMovementVectorY()
		 */
		@Override
		public final float getMovementVectorY() {
			return movementVectorY;
		}
		
		/**
		 * Move by (vx, vy) where [0,1,-1]
		 * @param vx
		 * @param vy
		 */
		protected final void move(int vx, int vy) {
			assert canMove(vx, vy): "Can't move from " + tileX + ", " + tileY + " by " + vx + "," + vy;

			// Tile centres sit 8 units right of the tile's left edge on x but at the tile's top
			// edge on y, matching calcTileX and calcTileY.
			ox = tileX * 16f + 8f;
			oy = tileY * 16f;
			ex = (tileX + vx) * 16f + 8f;
			ey = (tileY + vy) * 16f;

			float dx = ox - ex;
			float dy = oy - ey;
			setLastMove(vx, vy);
			
			double distance = Math.sqrt(dx * dx + dy * dy);
			moveTick = moveDuration = (int) (60.0 * distance / getSpeed()) + 1;
			
			// Set facing
			if (vx != 0) {
				gidrah.setFacing(vx);
			}

			// Move tile
			
			if (!gidrah.isBoss()) {
				Lorlenex.getGameState().getMap().setOccupied(tileX, tileY, false);
			}
			tileX += vx;
			tileY += vy;
			if (!gidrah.isBoss()) {
				Lorlenex.getGameState().getMap().setOccupied(tileX, tileY, true);
			}
		}

		/**
		 * @param vx
		 * @param vy
		 * @return true if the move is valid
		 */
		protected final boolean canMove(int vx, int vy) {
			int newTileX = tileX + vx;
			int newTileY = tileY + vy;
			// Tiles lie on a 20x20 grid. Leaving the grid is refused only when starting inside it,
			// so off-screen Gidrahs can still walk in.
			if (tileX >= 0 && tileX < 20 && tileY >= 0 && tileY < 20 && (newTileX < 0 || newTileX >= 20 || newTileY < 0 || newTileY >= 20)) {
				// Moving off the screen off a tile
				return false;
			}

			if (Math.abs(vx) > 1 || Math.abs(vy) > 1) {
				// Can't move off-tile
				return false;
			}

			if (vx == 0 && vy == 0) {
				// Not moving
				return false;
			}
			
			// Check for collisions with other Gidrahs
			return !Lorlenex.getGameState().getMap().isOccupied(newTileX, newTileY);
		}

		/* (non-Javadoc)
		 * @see lorlenex.Movement#init(lorlenex.entities.Gidrah)
		 */
		@Override
		public void init(Gidrah newGidrah) {
			// Re-initialising with the same Gidrah is a no-op, which avoids marking its tile
			// occupied twice.
			if (newGidrah.equals(gidrah)) {
				return;
			}

			this.gidrah = newGidrah;
			this.tileX = calcTileX(newGidrah.getX());
			this.tileY = calcTileY(newGidrah.getY());

			if (!gidrah.isMissile() & !gidrah.isOrbiter() & !gidrah.isBoss()) {
				Lorlenex.getGameState().getMap().setOccupied(tileX, tileY, true);
			}
			halted = false;
			
			// In two-player games each mover picks its target player at random, 50/50, once at
			// init.
			if (Lorlenex.getGameState().isTwoPlayer() && Util.random() >= 0.5f) {
				targetPlayer = 2;
			}
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Movement#cleanup()
		 */
		@Override
		public void cleanup() {
			if (!gidrah.isMissile() & !gidrah.isOrbiter() & !gidrah.isBoss()) {
				Lorlenex.getGameState().getMap().setOccupied(tileX, tileY, false);
			}
		}

		/**
		 * @return int
		 */
		protected final int getTileX() {
			return tileX;
		}

		/**
		 * @return int
		 */
		protected final int getTileY() {
			return tileY;
		}

		/**
		 * Set halt
		 */
		@Override
		public void setHalted(boolean b) {
			this.halted = b;
		}

		/**
		 * @return boolean
		 */
		@Override
		public boolean isHalted() {
			return halted;
		}

		/* (non-Javadoc)
		 * @see lorlenex.Movement#getTargetX()
		 */
		@Override
		public float getTargetX() {
			return Lorlenex.getGameState().getPlayer(targetPlayer).getX();
		}

		/* (non-Javadoc)
		 * @see lorlenex.Movement#getTargetY()
		 */
		@Override
		public float getTargetY() {
			return Lorlenex.getGameState().getPlayer(targetPlayer).getY();
		}
		
	}

	public MovementFeature() {
		setAutoCreated();
	}
	
	/**
	 * Constructs a new <code>MovementFeature</code>.
	 */
	public MovementFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * @param x screen coordinates
	 * @return int the tile x coordinate
	 */
	public static final int calcTileX(float x) {
		// The -8 offset undoes the half-tile x offset used in move. For example, x = 24 maps to
		// tile 1.
		return fastFloor((x - 8) / 16f);
	}

	/**
	 * @param y screen coordinate
	 * @return int the tile coordinate
	 */
	public static final int calcTileY(float y) {
		return fastFloor(y / 16f);
	}
	
	/**
	 * @param x
	 * @return int
	 */
	private static int fastFloor(float x) {
		int i = (int) x;
		// A plain (int) cast truncates toward zero, so negative non-integers step down one. For
		// example, -0.5 becomes -1, not 0.
		return x >= 0 ? i : i == x ? i : i - 1;
	}

	/**
	 * @return a new Movement
	 */
	public abstract Movement spawn();

	/**
	 * Snap to tile for "random" directions
	 * @param x
	 * @param edge 
	 * @return snapped x
	 */
	public float snapX(float x, @SuppressWarnings("unused") int edge) {
		return x;
	}
	
	/**
	 * Snap to tile for "random" directions
	 * @param y
	 * @param edge 
	 * @return snapped y
	 */
	public float snapY(float y, @SuppressWarnings("unused") int edge) {
		return y;
	}

}
