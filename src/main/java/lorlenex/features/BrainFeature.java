package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.util.Util;

import lorlenex.Brain;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;

/**
 * A Gidrah DOM feature which defines the behaviour of a Brain
 */
public abstract class BrainFeature extends Feature {

	/** Poor man's serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Base for per-Gidrah brains. It has no children by default.
	 */
	protected abstract class BrainInstance implements Brain {
		
		/** Poor man's serialVersionUID */
		private static final long serialVersionUID = 1L;
		
		protected final Gidrah gidrah;
		protected final int targetPlayer;
		protected BrainInstance(Gidrah gidrah) {
			this.gidrah = gidrah;
			// In two-player games each brain picks its target player at random, 1 or 2, with equal
			// odds. In one-player games it always targets player 1.
			if (Lorlenex.getGameState().isTwoPlayer()) {
				targetPlayer = (Util.random() >= 0.5f) ? 1 : 2;
			} else {
				targetPlayer = 1;
			}
		}

		/**
		 * @see lorlenex.Brain#getFirstChild()
		 */
		public Gidrah getFirstChild() {
			return null;
		}
	
		/**
		 * @see lorlenex.Brain#removeChild(lorlenex.entities.Gidrah)
		 */
		public void removeChild(Gidrah child) {
		}
	}
	
	/**
	 * Constructor
	 */
	public BrainFeature() {
		setAutoCreated();
	}
	public abstract Brain spawn(Gidrah gidrah);
}
