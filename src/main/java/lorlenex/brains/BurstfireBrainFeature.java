package lorlenex.brains;

import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Brain;
import lorlenex.Entity;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.BrainFeature;

/**
 * Burst-firing behaviour
 */
public class BurstfireBrainFeature extends BrainFeature {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/** Minimum interval between bursts, in ticks */
	private static final int MIN_INTERVAL = 20;
	
	/** Interval between bursts, in ticks */
	private Range minInterval;
	private Range maxInterval;

	/** Interval between shots, in ticks */
	private Range shotInterval;
	
	/** Number of shots in one burst */
	private Range shots;

	/** Halt entity when firing */
	private boolean halt;
	
	/** Warn when shooting */
	private boolean warn;

	/** Instance */
	protected class BurstfireBrainInstance extends BrainFeature.BrainInstance {

		/** <code>serialVersionUID</code> */
		private static final long serialVersionUID = 1L;

		/** Current tick */
		private int tick;

		/** Interval between bursts */
		private int interval;

		/** Number of shots so far in this burst */
		private int shotCount;
		
		/** Interval before the current shot is fired */
		private int shotGap;

		/** Burst size */
		private int burstSize;

		/**
		 * Constructor
		 */
		protected BurstfireBrainInstance(Gidrah gidrah) {
			super(gidrah);

			// Checked only when assertions are enabled.
			assert shots != null : "number of burstfire shots was not set";
			assert shotInterval != null : "burstfire shot interval was not set";
			
			setInterval();
			
			// Computed once per instance, so later advancement does not resize this gidrah's
			// bursts.
			burstSize = (int) Lorlenex.getGameState().getAdvancement(shots);
		}

		/**
		 * Set to fire again in a little while
		 */
		private void setInterval() {
			int min = minInterval == null ? 0 : getMinInterval();
			int max = maxInterval == null ? 0 : getMaxInterval();
			// Never below MIN_INTERVAL, so with both ranges unset the wait is 20 ticks.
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
			
			// While shooting is disabled the countdown pauses and any warning flash is cleared.
			if (!Lorlenex.getGameState().shouldGidrahsShoot()) {
				tickableGidrah.setFlash(false);	
				return;
			}
			
			tick ++;
			if (tick > interval) {
				
				if (halt && tickableGidrah.getMovement() != null) {
					tickableGidrah.getMovement().setHalted(true);
				}
				tickableGidrah.setFlash(false);	
				
				if (shotCount < burstSize) {
					// This is a post-decrement. shotGap starts at 0, so the first burst fires at
					// once. After that, shots come shotInterval + 1 ticks apart (3 gives 4).
					if (shotGap -- <= 0) {
						if (tickableGidrah.getMovement() != null) {
							tickableGidrah.shoot(tickableGidrah.getMovement().getTargetX(), tickableGidrah.getMovement().getTargetY());
						} else {
							Entity e = Lorlenex.getGameState().getGidrahTargetEntity();
							tickableGidrah.shoot(e.getX(), e.getY());
						}
						shotGap = (int) shotInterval.getValue();
						shotCount ++;
					}
				} else {
					shotCount = 0;
					// Later bursts therefore wait out a full shot gap before their first shot,
					// unlike the first burst.
					shotGap = (int) shotInterval.getValue();
					setInterval();
					if (halt && tickableGidrah.getMovement() != null) {
						tickableGidrah.getMovement().setHalted(false);
					}
				}
			} else {
				// Flashes during the last 25 ticks before a burst, toggling every 4 ticks via bit
				// 2 of tick.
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
		return new BurstfireBrainInstance(gidrahThatNeedsABrain);
	}

}
