package lorlenex.brains;

import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Brain;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.BrainFeature;

/**
 * Sets up a shooting interval.
 */
public class ShotgunBrainFeature extends BrainFeature {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/** Minimum interval between shots, in ticks */
	private static final int MIN_INTERVAL = 20;
	
	/** Interval between shots, in ticks */
	private Range minInterval;
	private Range maxInterval;

	/** Warn when shooting */
	private boolean warn;

	/** Instance */
	protected class ShotgunBrainInstance extends BrainFeature.BrainInstance {

		/** <code>serialVersionUID</code> */
		private static final long serialVersionUID = 1L;

		/** Current tick */
		private int tick;

		/** Interval between shots */
		private int interval;

		/**
		 * Constructor
		 */
		protected ShotgunBrainInstance(Gidrah gidrah) {
			super(gidrah);
			// The first delay runs from 0 up to the maximum, with no MIN_INTERVAL floor.
			interval = Util.random(0, getMaxInterval());
		}

		/**
		 * Set to fire again in a little while
		 */
		private void setInterval() {
			int min = minInterval == null ? 0 : getMinInterval();
			int max = maxInterval == null ? 0 : getMaxInterval();
			interval = Math.max(MIN_INTERVAL, Util.random(min, max));
			tick = 0;
		}

		/**
		 * @return the minimum interval
		 */
		private int getMinInterval() {
			return (int) Lorlenex.getGameState().getAdvancement(minInterval);
		}
		
		/**
		 * @return the maximum interval
		 */
		private int getMaxInterval() {
			return (int) Lorlenex.getGameState().getAdvancement(maxInterval);
		}

		/* (non-Javadoc)
		 * @see lorlenex.Brain#tick(lorlenex.entities.Gidrah)
		 */
		@Override
		public void tick(Gidrah tickableGidrah) {
			
			// Clears any warning flash that was on when shooting stopped.
			if (!Lorlenex.getGameState().shouldGidrahsShoot()) {
				tickableGidrah.setFlash(false);	
				return;
			}
			
			tick ++;
			if (tick > interval) {
				// Pre-increment from -1 runs i from 0 to 4, giving five shots per volley.
				for (int i = -1; ++ i < 5; ) {
					// Each shot aims at a random point in a 64-unit square centred on the target
					// player: position - 32 + 0..64.
					float x = Lorlenex.getGameState().getPlayer(targetPlayer).getX() - 64f/2 + Util.random(0, 64);
					float y = Lorlenex.getGameState().getPlayer(targetPlayer).getY() - 64f/2 + Util.random(0, 64);
					tickableGidrah.shoot(x, y);
				}
				tickableGidrah.setFlash(false);
				// Resets tick, starting the next countdown.
				setInterval();
			} else {
				// Flashes over the last 25 ticks, toggling every 4 ticks via bit 2 of tick.
				if (warn && tick >= interval - 25) {
					if ((tick & 4) > 0) {
						tickableGidrah.setFlash(true);
					} else {
						tickableGidrah.setFlash(false);
					}
				}
			}
		}

    }

	/* (non-Javadoc)
	 * @see lorlenex.features.BrainFeature#spawn(lorlenex.entities.Gidrah)
	 */
	@Override
	public Brain spawn(Gidrah gidrahThatNeedsABrain) {
		return new ShotgunBrainInstance(gidrahThatNeedsABrain);
	}

}
