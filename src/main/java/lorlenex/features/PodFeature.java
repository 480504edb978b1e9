package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.Range;

import lorlenex.Pod;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;

/**
 * Feature descriptor for a Pod
 */
public class PodFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** The max number of spawns allowed to exist on the screen from a single pod */
	private static final int MAX_SPAWNS = 10;

	/** Minimum number of swarmers */
	private Range minspawns;

	/** Maximum number of swarmers */
	private Range maxspawns;

	/** The swarmer we spawn */
	private String spawn;

	/**
	 * Pod Instance
	 */
	public class PodInstance implements Pod {

		private static final long serialVersionUID = 1L;

		/** The gidrah we're attached to */
		protected final Gidrah gidrah;

		/** Our swarmer */
		protected final String swarmer;

		/** Minimum number of swarmers */
		protected final int minSwarmers;

		/** Maximum number of swarmers */
		protected final int maxSwarmers;

		/**
		 * Constructor
		 */
		protected PodInstance(Gidrah gidrah, String swarmer, int min, int max) {
			this.gidrah = gidrah;
			this.swarmer = swarmer;
			this.minSwarmers = min;
			this.maxSwarmers = max;
		}

		/**
		 * @see lorlenex.Pod#getSwarmer()
		 */
		@Override
		public String getSwarmer() {
			// A '*' in the swarmer name becomes the current world index as one decimal digit;
			// Character.forDigit gives '\0' for an index of 10 or more.
			return swarmer.replace('*', Character.forDigit(Lorlenex.getGameState().getWorldIndex(), 10));
		}

		/**
		 * @see lorlenex.Pod#getMinSpawns()
		 */
		@Override
		public int getMinSpawns() {
			return minSwarmers;
		}

		/**
		 * @see lorlenex.Pod#getMaxSpawns()
		 */
		@Override
		public int getMaxSpawns() {
			return maxSwarmers;
		}

	}

	/**
	 * Constructor
	 */
	public PodFeature() {
		setAutoCreated();
	}

	/**
	 * Constructor
	 * @param name
	 */
	public PodFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * Spawn
	 * @param gidrah
	 * @return
	 */
	public Pod spawn(Gidrah gidrah) {
		// The spawn counts come from the game's advancement scaling of each Range, truncated to
		// whole numbers.
		return new PodInstance(gidrah, spawn, (int) Lorlenex.getGameState().getAdvancement(minspawns), (int) Lorlenex.getGameState().getAdvancement(maxspawns));
	}

}
