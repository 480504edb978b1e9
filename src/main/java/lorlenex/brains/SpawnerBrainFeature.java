/*
 * Makes a gidrah spawn another gidrah, looked up by name when the brain is spawned. Each instance
 * counts ticks toward an interval that shrinks with difficulty, and spawns nothing once the level
 * has timed out. Missile children are capped by a global count in the game state. Orbit children
 * are capped by a per-brain list of live children. The list is also read through getFirstChild and
 * trimmed through removeChild. Other children are placed on an offset near the spawner and start
 * from it.
 */
package lorlenex.brains;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import java.util.ArrayList;

import lorlenex.Brain;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.entities.Gidrah;
import lorlenex.features.BrainFeature;
import lorlenex.features.GidrahFeature;
import lorlenex.movements.MissileMovementFeature;
import lorlenex.movements.OrbitMovementFeature;

/**
 * Spawns another baddie at regular intervals
 */
public class SpawnerBrainFeature extends BrainFeature {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	/** Interval between spawns, in ticks */
	private Range interval;

	/** Maximum number of orbiting children at a time */
	private Range maxChildren;

	/** Name of gidrah to spawn */
	private String gidrah;

	/** Gidrah feature we spawn */
	private transient GidrahFeature gidrahFeature;

	/** Instance */
	protected class SpawnerBrainInstance extends BrainFeature.BrainInstance {

		/** <code>serialVersionUID</code> */
		private static final long serialVersionUID = 1L;

		/** Current tick */
		private int tick;
		
		/** Orbiting children spawned so far */
		private ArrayList<Gidrah> children = new ArrayList<Gidrah>();

		

		/**
		 * Constructor
		 */
		protected SpawnerBrainInstance(Gidrah gidrah) {
			super(gidrah);
		}

		/**
		 * @return the interval
		 */
		private int getInterval() {
			return (int) Math.max(Math.min(interval.getMin(), interval.getMax()), Lorlenex.getGameState().getAdvancement(interval));
		}

		/* (non-Javadoc)
		 * @see lorlenex.Brain#tick(lorlenex.entities.Gidrah)
		 */
		@Override
		public void tick(Gidrah tickableGidrah) {
			tick ++;
			// The threshold moves linearly from the full interval toward half of it as difficulty
			// rises; at difficulty 0.5 a 100-tick interval gives 75.
			if (tick > LinearInterpolator.instance.interpolate(getInterval(), getInterval() * .5f, Lorlenex.getGameState().getDifficulty())) {
				if (!Lorlenex.getGameState().isLevelTimedOut()) {
					if (gidrahFeature == null) {
						System.err.println("gidrahFeature was null at SpawnerBrainFeature:106");
						System.err.println("level: " + Lorlenex.getGameState().getLevel());
						System.err.println("gidrah: " + gidrah);
						System.err.println("gidrah.getFeature(): " + gidrah.getFeature());
					} else {
						// Create new gidrah if we're allowed
						boolean spawnIt = true;
						// The instance is made before the limit checks so that it can be recorded
						// as a child; when a limit is hit, it is never spawned.
						Gidrah newGidrah = gidrahFeature.newInstance();
						if (gidrahFeature.getMovementFeature() != null && gidrahFeature.getMovementFeature().getClass().equals(MissileMovementFeature.class)) {
							// The missile count goes up only when a slot is free.
							if (Lorlenex.getGameState().getMissilesActive() < MissileMovementFeature.MAX_MISSILES) {
								Lorlenex.getGameState().addMissile();
							} else {
								spawnIt = false;
							}
						} else if (gidrahFeature.getMovementFeature() != null && gidrahFeature.getMovementFeature().getClass().equals(OrbitMovementFeature.class)) {
							// Check how many children we have so far
							for (int i=0; i<children.size(); i++) {
								// Dead children are pruned first, and i is stepped back after each
								// removal so the element that shifts into slot i is still checked.
								if (!children.get(i).isAlive()) {
									children.remove(i);
									i--;
								}
							}
							if (children.size() < (int) Lorlenex.getGameState().getAdvancement(maxChildren)) {
								children.add(newGidrah);
							} else {
								spawnIt = false;
							}
						}
						
						if (spawnIt) {
							newGidrah.setParent(gidrah);
							
							// A random multiple of 16 sideways and 16 to 32 vertically, pushed a
							// further 32 toward the player when the player is more than 16 units
							// away. For example, ox 16, oy 16 with the player to the right gives
							// ox 48 and duration (int)(sqrt(2560)*.5) = 25.
							if (!newGidrah.isMissile() && !newGidrah.isOrbiter()) {
								float ox = Util.random(-1,  1) * 16;
								float oy = Util.random(1,  2) * 16;
								
								if (Lorlenex.getGameState().getPlayer(targetPlayer).getX() <= tickableGidrah.getX() - 16) {
									ox -= 32;
								} else if (Lorlenex.getGameState().getPlayer(targetPlayer).getX() >= tickableGidrah.getX() + 16) {
									ox += 32;
								}
	
								int duration = (int) (Math.sqrt(ox*ox + oy*oy) * .5);
								newGidrah.setLocation(tickableGidrah.getX() + ox, tickableGidrah.getY() - oy);
								newGidrah.setSpawnFrom(duration, -ox, oy + tickableGidrah.getRadius());
							} else {
								// Missiles and orbiters start on the spawner's x and collision y,
								// with no offset.
								newGidrah.setLocation(tickableGidrah.getX(), tickableGidrah.getCollisionY());
							}
							newGidrah.spawn(GameScreen.getInstance());
						}
					}
				}
				// The counter resets even when nothing spawned, so a blocked spawn waits a full
				// interval.
				tick = 0;
			}
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Brain#getFirstChild()
		 */
		@Override
		public Gidrah getFirstChild() {
			if (children.size() == 0) {
				return null;
			}
			return children.get(0);
			
		}
		
		/* (non-Javadoc)
		 * @see lorlenex.Brain#removeChild(lorlenex.entities.Gidrah)
		 */
		@Override
		public void removeChild(Gidrah child) {
			children.remove(child);
		}
    }

	/* (non-Javadoc)
	 * @see lorlenex.features.BrainFeature#spawn(lorlenex.entities.Gidrah)
	 */
	@Override
	public Brain spawn(Gidrah gidrahThatNeedsABrain) {
		
		// The lookup is cached in a transient field shared by every brain of this feature. Each
		// '*' in the name becomes the world index mod 4, so world 6 gives '2'.
		if (gidrahFeature == null) {
			gidrahFeature = Lorlenex.getGameState().getWorldFeature().getGidrahByName(gidrah.replace('*', Character.forDigit(Lorlenex.getGameState().getWorldIndex() % 4, 10)));
		}
		// A failed lookup is only logged; the brain is still created.
		if (gidrahFeature == null) {
			System.err.println(gidrah + " has nothing to spawn. " + "level: " + Lorlenex.getGameState().getLevel());
		}
		return new SpawnerBrainInstance(gidrahThatNeedsABrain);
	}

}
