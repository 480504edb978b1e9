package lorlenex.brains;

import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Brain;
import lorlenex.Entity;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.BrainFeature;

/**
 * Sets up a shooting interval.
 */
public class ShooterBrainFeature extends BrainFeature {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/** Minimum interval between shots, in ticks */
	private static final int MIN_INTERVAL = 20;
	
	/** Interval between shots, in ticks */
	private Range minInterval;
	private Range maxInterval;

	/** Instance */
	protected class ShooterBrainInstance extends BrainFeature.BrainInstance {

		/** <code>serialVersionUID</code> */
		private static final long serialVersionUID = 1L;

		/** Current tick */
		private int tick;

		/** Interval between shots */
		private int interval;

		/**
		 * Constructor
		 */
		protected ShooterBrainInstance(Gidrah gidrah) {
			super(gidrah);
			// Unlike setInterval, the first delay has no MIN_INTERVAL floor and ignores
			// minInterval. It can be anywhere from 0 up to the maximum.
			interval = Util.random(0, getMaxInterval());
		}

		/**
		 * Set to fire again in a little while
		 */
		private void setInterval() {
			int min = minInterval == null ? 0 : getMinInterval();
			int max = maxInterval == null ? 0 : getMaxInterval();
			// Missing ranges count as 0, and the result is never below MIN_INTERVAL, e.g. both
			// unset gives 20 ticks.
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

			// tick does not advance while shooting is disabled, so the countdown resumes where it
			// stopped.
			if (!Lorlenex.getGameState().shouldGidrahsShoot()) {
				return;
			}
			
			tick ++;
			if (tick > interval) {
				// Aims at the movement's target when there is one, otherwise at the shared gidrah
				// target entity.
				if (tickableGidrah.getMovement() != null) {
					tickableGidrah.shoot(tickableGidrah.getMovement().getTargetX(), tickableGidrah.getMovement().getTargetY());
				} else {
					Entity e = Lorlenex.getGameState().getGidrahTargetEntity();
					tickableGidrah.shoot(e.getX(), e.getY());
				}
				// Also resets tick to 0.
				setInterval();
			}
		}

    }

	/* (non-Javadoc)
	 * @see lorlenex.features.BrainFeature#spawn(lorlenex.entities.Gidrah)
	 */
	@Override
	public Brain spawn(Gidrah gidrahThatNeedsABrain) {
		return new ShooterBrainInstance(gidrahThatNeedsABrain);
	}

}
