/*
 * Makes a gidrah lay a mine each time its own tick counter passes an interval taken from a
 * configured Range and the game's advancement, then starts counting again from zero.
 */
package lorlenex.brains;

import com.shavenpuppy.jglib.resources.Range;

import lorlenex.Brain;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.BrainFeature;

/**
 * Lays mines at regular intervals
 */
public class MinelayerBrainFeature extends BrainFeature {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/** Interval between mines, in ticks */
	private Range interval;
	
	/** Instance */
	protected class MinelayerBrainInstance extends BrainFeature.BrainInstance {

		/** <code>serialVersionUID</code> */
		private static final long serialVersionUID = 1L;

		/** Current tick */
		private int tick;

		/**
		 * Constructor
		 */
		protected MinelayerBrainInstance(Gidrah gidrah) {
			super(gidrah);
		}

		/**
		 * @return the interval
		 */
		private int getInterval() {
			// The advancement value of the range, floored at the smaller of the range's min and
			// max, then cast to int; it is recomputed on every tick, so the interval can change
			// between mines.
			return (int) Math.max(Math.min(interval.getMin(), interval.getMax()), Lorlenex.getGameState().getAdvancement(interval));
		}

		/* (non-Javadoc)
		 * @see lorlenex.Brain#tick(lorlenex.entities.Gidrah)
		 */
		@Override
		public void tick(Gidrah tickableGidrah) {
			tick ++;
			// The test is strictly greater, so an interval of 30 lays a mine on tick 31, and every
			// 31 ticks after that.
			if (tick > getInterval()) {
				tickableGidrah.layMine();
				tick = 0;
			}
		}

    }

	/* (non-Javadoc)
	 * @see lorlenex.features.BrainFeature#spawn(lorlenex.entities.Gidrah)
	 */
	@Override
	public Brain spawn(Gidrah gidrahThatNeedsABrain) {
		return new MinelayerBrainInstance(gidrahThatNeedsABrain);
	}

}
