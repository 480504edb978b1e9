package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;

import lorlenex.Bubble;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.GidrahType;
import lorlenex.Res;
import lorlenex.entities.Gidrah;

import riven.classpath.FastMath;

/**
 * A Bubble feature, which defines propertiesof a Bubble
 */
public class BubbleFeature extends Feature {

	/** Poor man's serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Maximum spawns for a bubble */
	private static final int MAX_SPAWNS = 10;

	/**
	 * A Bubble
	 */
	public class BubbleInstance extends Entity implements lorlenex.Bubble {

		/** Poor man's serialVersionUID */
		private static final long serialVersionUID = 1L;

		/** The Gidrah we're protecting */
		protected final Gidrah gidrah;
		
		/** How long the shield lasts for */
		protected final int shieldDuration;
		
		/** Damage threshold before we trigger the shield */
		protected final float damageThreshold;
		
		/** How many ticks between flip-flops */
		protected int flipInterval;
		
		/** How much damage we've taken */
		private int damageTaken = 0; 
		
		/**
		 * Once used up, a shield never comes back. doRespawn also forces this state.
		 */
		private static final int BUBBLE_READY = 1; // waiting to be activated
		private static final int BUBBLE_ACTIVE = 2; // go go go
		private static final int BUBBLE_USEDUP = 3;	// has been used - should not respawn
		
		/** Radius of shield */
		private static final float SHIELD_RADIUS = 18f;
		
		/** State */
		private int state = BUBBLE_READY;
		
		/** Counter */
		private int shieldTicks = 0;
		
		protected BubbleInstance(Gidrah gidrah, int dur, float dmg) {
			this.gidrah = gidrah;
			
			this.shieldDuration = dur;
			this.damageThreshold = dmg;
			
			// Endless shields start at a random point in their cycle so that neighbouring shields
			// don't toggle in step. dur must be at least 1.
			if (endless) {
				// Randomize a bit
				shieldTicks = Util.random(0, dur - 1);
			} else {
				shieldTicks = 0;
			}
		}

		/**
		 * @see lorlenex.Bubble#getDuration()
		 */
		public int getDuration() {
			return shieldDuration;
		}
		
		/**
		 * @see lorlenex.Bubble#getThreshold()
		 */
		public float getThreshold() {
			return damageThreshold;
		}

		public void doTick() {
			// Adjust position
			setLocation(gidrah.getCollisionX(), gidrah.getCollisionY());
			
			// Endless shields toggle up and down periodically
			if (endless) {
				// Endless shields alternate between up and down, with each state lasting
				// shieldDuration + 1 ticks.
				if (shieldTicks ++ >= shieldDuration) {
					shieldTicks = 0;
					if (state == BUBBLE_READY) {
						Game.allocateSound(Res.getBubbleUpSound());
						setLayer(50);
						setAppearance(Res.getShieldBubbleAppearance());
						setBubbleScale();
						state = BUBBLE_ACTIVE;
					} else if (state == BUBBLE_ACTIVE) {
						Game.allocateSound(Res.getBubbleDownSound());
						state = BUBBLE_READY;
						setAppearance(null);
					}
				}
			} else {
				// A triggered, non-endless shield stays up for shieldDuration + 1 ticks, then is
				// used up for good.
				if (state == BUBBLE_ACTIVE) { 
					if (shieldTicks ++ >= shieldDuration) {
						Game.allocateSound(Res.getBubbleDownSound());
						state = BUBBLE_USEDUP;
						setAppearance(null);
					}
				}
			}
		}
		
		/**
		 * @see lorlenex.Bubble#processDamage(int)
		 */
		public int processDamage(int d) {
			switch (state) {
				case BUBBLE_ACTIVE:
					Game.allocateSound(Res.getBubbleHitSound());
					return 0;

				case BUBBLE_USEDUP:
					return d;

				case BUBBLE_READY:
				default:
					
					// Endless bubbles are not triggered by damage
					if (endless) {
						return d;
					}
					
					damageTaken += d;
					// Damage builds up until it reaches hit points times threshold. For example,
					// 10 HP with a 0.5 threshold triggers at 5 accumulated damage.
					if (damageTaken >= gidrah.getFeature().getType().getHitPoints() * damageThreshold) {
						// Only the part of this hit above the threshold gets through. For example,
						// with 10 HP and a 0.5 threshold, a hit of 8 passes 3. Because the hit
						// itself is compared, rather than the accumulated total, a hit of 4 that
						// takes the total past 5 passes 0.
						int rv = Math.max(0, d - FastMath.fastCeil(gidrah.getFeature().getType().getHitPoints() * damageThreshold)); 
						// If the damage passing through would kill the Gidrah anyway, the shield
						// is not raised.
						if (rv < gidrah.getFeature().getType().getHitPoints()) {
							Game.allocateSound(Res.getBubbleUpSound());
							setLayer(50);
							setAppearance(Res.getShieldBubbleAppearance());
							setBubbleScale();
							state = BUBBLE_ACTIVE;
						}
						return rv;
					}
					return d;
			}
		}

		@Override
		protected void doRespawn() {
			this.state = BUBBLE_USEDUP;
		}
		
		/** Ignore collisions */
		@Override
		public boolean canCollide() {
			return false;
		}
		
		/** Ignore */
		@Override
		public void onCollision(Entity entity) {
		}
		
		/**
		 * @see lorlenex.Bubble#getRadius()
		 */
		public float getRadius() {
			// Only an active shield has a radius. A ready or used-up shield reports 0.
			return state == BUBBLE_ACTIVE ? SHIELD_RADIUS : 0f;
		}
		
		public void setBubbleScale() {
			
			// Exotic Gidrahs get a larger shield sprite.
			setScale(FPMath.fpValue(gidrah.getFeature().getType().equals(GidrahType.EXOTIC) ? 0.525f : 0.4f));
		}
	
	}

	
	/** How long it lasts for */
	private int duration;
	
	/** Damage threshold to protect yourself */
	private float threshold;
	
	/** Endless generation of shields - the shield goes up and down */
	protected boolean endless;
	
	/**
	 * Constructor
	 */
	public BubbleFeature() {
		setAutoCreated();
	}

	/**
	 * Constructor
	 * @param name
	 */
	public BubbleFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/** Spawn */
	public Bubble spawn(Gidrah gidrah) {
		BubbleInstance ret = new BubbleInstance(gidrah, duration, threshold);
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

}
