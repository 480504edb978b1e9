/*
 * Describes one kind of pet and runs each pet it spawns. Every registered feature joins a static
 * list that can be looked up by index. Each PetInstance follows its owning player and, while
 * collected, cycles each tick through reload, acquire target, targeting countdown, then subclass
 * fire(). Kills advance it through the level thresholds. A hit drops it from its owner, and a
 * deferred owner change is applied in update(), which rebuilds its sprite layers from the owner's
 * appearance arrays. The current appearance fields live on the feature, so every instance spawned
 * from one feature shares them.
 */
package lorlenex.features;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.ResourceArray;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;

import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;

import lorlenex.Console;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.SimpleThingWithLayers;
import lorlenex.effects.PetTargetEffect;
import lorlenex.entities.Buff;
import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Mine;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.entities.Saucer;

/**
 * Feature descriptor for a pet.
 */
public abstract class PetFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by doRegister in registration order; getPet indexes into it, so an out-of-range index
	 * throws from ArrayList.get.
	 */
	private static final List<PetFeature> PETS = new ArrayList<PetFeature>();
	/**
	 * Handed out round-robin by doSpawn from a shared counter, so names repeat after every
	 * fourteen spawns.
	 */
	private static final String[] NAMES = new String[] {"squeaky", "inky", "pinky", "blinky", "clyde", "woo woo", "teazle", "smudge", "the moog", "fizzgig", "dogbert", "catbert", "bramble", "trixie"};

	// Reload rates for each pet level
	private static final float[] FIRE_RATE = new float[] {2.5F, 2.0F, 1.5F, 1.0F};

	/**
	 * Ticks after a hit during which damage() ignores further hits; doTick decrements it on each
	 * tick that is not blocked.
	 */
	private static final int IMMUNE_TIME = 4;
	/**
	 * Ticks after a pain message during which a hit still drops the pet but shows no emitter and
	 * prints no message.
	 */
	private static final int SILENT_TIME = 100;

	/**
	 * Added to getY() to give getCollisionY(), which is also where the damage emitter and the
	 * range check are measured from.
	 */
	private static final float COLLISION_Y = 4;

	private static final int DX[] = new int[] {1, 0, -1, 0};
	private static final int DY[] = new int[] {0, 1, 0, -1};

	private static final int MINIMUM_DURATION = 10 * 60;

	private static final int INSET = 3;
	private static final int SAFETY_MARGIN = 1;

	private static final float SPRITE_X_OFFSET = 8;
	private static final float SPRITE_Y_OFFSET = 8;

	/**
	 * Ticks the level-up effect stays; doTick counts levelUpTick down and removes the effect on
	 * reaching zero.
	 */
	private static final int LEVEL_UP_DURATION = 370;

	/**
	 * Static, so all pets of all features draw from one sequence that starts at a random index.
	 */
	private static int nameCounter;
	static {
		nameCounter = Util.random(0, NAMES.length - 1);
	}

	/**
	 * The current arrays, indexed by rate; doSpawn and update() point them at the P1 or P2 arrays.
	 * stillAppearance may be null, which every use checks.
	 */
	private ResourceArray moveAppearance;
	private ResourceArray stillAppearance;
	private ResourceArray moveAppearanceP1;
	private ResourceArray stillAppearanceP1;
	private ResourceArray moveAppearanceP2;
	private ResourceArray stillAppearanceP2;
	/**
	 * Base reload ticks, scaled by FIRE_RATE[rate] and halved under rapid fire; e.g. 20 at rate 0
	 * gives 20 * 2.5 = 50 ticks, or 25 when buffed.
	 */
	private int reloadSpeed;
	private int targetSpeed;
	private float targetRadius;
	/**
	 * When true the pet keeps its target after firing; otherwise it must reload and acquire again.
	 */
	private boolean repeatFire;

	/**
	 * Multiplies the game state's pet range radius in isTargetInRange.
	 */
	private float outOfRangeRatio;

	/** the kills at which the level-up thresholds are */
	private int[] levels;

	/**
	 * Base descendant class for pet instances. This hooks the pet up to the spawning feature.
	 */
	protected abstract class PetInstance extends Pet {

		private static final long serialVersionUID = 1;

		/** A layers instance for the pet appearance */
		private SimpleThingWithLayers layers;

		/** X and Y locations from the previous frame */
		private float oldX, oldY;

		/** Life timer. Time the pet has been alive. */
		private int lifeSpan;

		/** Target timer. Time when this pet acquires a target (that is within range) */
		private int targetTick;

		/** Fire timer. Time when this pet can fire. Free running. */
		private int fireTick;

		/** Reload timer */
		private int reloadTick;

		/** Invulnerability timer. */
		private int immune;

		/** Can't talk no more */
		private int silent;

		/** Fire rate level, also selects the appearance */
		private int rate;

		/** Name of the pet */
		private String petName;

		/** But what type? */
		private int type;

		/** Flash tick */
		private int flashTick;

		/** Kills */
		private int kills;

		/** How much damage we have dealt */
		private int damageDone;

		/**
		 * Index into levels, starting at 0; with levels {5, 15, 30}, 5 kills reach level 1 and 15
		 * reach level 2, the last index, which sets maxed.
		 */
		private int level;

		/** Level up effect */
		private transient SimpleThingWithLayers levelUpEffect;

		/** Lost effect */
		private transient SimpleThingWithLayers lostEffect;

		/** Level up timer */
		private transient int levelUpTick;

		// targeting system
		private transient PetTargetEffect petObjective;
		private Entity target;

		/** Whether the pet is collected */
		private boolean collected;

		/**
		 * Owner 1 selects the P1 arrays and any other value the P2 arrays. setCollected only
		 * records newOwnerPlayer, and update() applies it.
		 */
		private int ownerPlayer;

		private int newOwnerPlayer;

		/**
		 * Set once levelUp reaches the last index of levels; doSpawn clears it.
		 */
		private boolean maxed;
		
		/**
		 * Constructor
		 */
		public PetInstance() {
		}

		@Override
		public float getInverseDifficulty() {
			return 0;
		}

		@Override
		public void writeCheckPoint(Preferences dest) {
			// Keys are prefixed with the feature name, so each pet feature keeps its own values;
			// loadCheckPoint reads the same keys, defaulting to 0.
			dest.putInt(PetFeature.this.getName() + ".level", level);
			dest.putInt(PetFeature.this.getName() + ".rate", rate);
			dest.putInt(PetFeature.this.getName() + ".damageDone", damageDone);
			dest.putInt(PetFeature.this.getName() + ".kills", kills);
		}

		@Override
		public void loadCheckPoint(Preferences src) {
			level = src.getInt(PetFeature.this.getName() + ".level", 0);
			rate = src.getInt(PetFeature.this.getName() + ".rate", 0);
			damageDone = src.getInt(PetFeature.this.getName() + ".damageDone", 0);
			kills = src.getInt(PetFeature.this.getName() + ".kills", 0);
		}

		/**
		 * Set the collected status
		 * @param collected
		 */
		@Override
		public void setCollected(boolean collected, int newOwner) {
			// Disallow changing a collected pet while the player is shielded
			if (this.collected && Lorlenex.getGameState().getPlayer().isQuantumShiftShielded()) {
				// Returning here leaves collected, the owner and the timers unchanged.
				return;
			}

			// Clearing both timers lets the next hit drop the pet and print at once.
			immune = 0;
			silent = 0;
			this.collected = collected;
			this.newOwnerPlayer = newOwner;

			if (petObjective != null) {
				// The targeting marker is shown only while the pet is collected.
				petObjective.setVisible(collected);
			}

			if (collected) {
				// Collected!
				Game.allocateSound(Res.getDroneCollectSound());
				// Remove lost effect
				if (lostEffect != null) {
					lostEffect.remove();
					lostEffect = null;
				}
			} else {
				// Uncollected
				Lorlenex.getGameState().hint("You've lost a pet!...\nRun over the pet to pick it back up again");
				// Add lost effect
				if (lostEffect == null) {
					// Created only once while lost; update() keeps it at the pet's position, and
					// collecting or removing the pet clears it.
					lostEffect = new SimpleThingWithLayers(GameScreen.getInstance());
					lostEffect.requestSetAppearance((LayersFeature) Resources.get("pet.lost.layers"));
				}
			}
		}

		@Override
		public boolean isCollected() {
			return collected;
		}

		@Override
		public int getOwner() {
			return ownerPlayer;
		}

		/**
		 * Callback that is invoked when a gidrah is killed by this pet
		 * @param killed
		 */
		@Override
		public void onGidrahKilled(Gidrah killed) {

			// An inactive pet gets no damage or kill credit.
			if (!isActive()) {
				return;
			}

			// Damage is credited before the filter below, so spawned, missile and orbiter kills
			// still add hit points.
			damageDone += killed.getFeature().getType().getHitPoints();

			// Don't count these
			if (killed.isSpawned() || killed.isMissile() || killed.isOrbiter()) {
				return;
			}

			// Kills count only while the game state allows pet level-up.
			if (Lorlenex.getGameState().getPetLevelup()) {
				kills++;

				// Stops at the last index, so levels[level] is never read past the end and the
				// last threshold never triggers.
				if (level < levels.length - 1) {
					if (kills >= levels[level]) {
						levelUp();
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see lorlenex.entities.Pet#buff()
		 */
		@Override
		public void buff() {
			// rate indexes FIRE_RATE, which has four entries, so doTick needs rate within 0 to 3.
			rate++;
			if (stillAppearance != null) {
				// Chooses the P1 or P2 array from ownerPlayer directly, while the null test looks
				// at the shared current still array.
				layers.requestSetAppearance((LayersFeature) (ownerPlayer == 1 ? stillAppearanceP1 : stillAppearanceP2).getResource(rate));
			} else {
				layers.requestSetAppearance((LayersFeature) (ownerPlayer == 1 ? moveAppearanceP1 : moveAppearanceP2).getResource(rate));
			}
			Console.writeln("Pet " + getPetName() + " buffed");
			setPetHudImage(rate);
		}

		private void levelUp() {
			level ++;
			// The stored level is zero-based, so one is added for display.
			Console.writeln("Pet " + getPetName() + " leveled up to level " + (level + 1));
			levelUpTick = LEVEL_UP_DURATION;
			// Any earlier effect is removed so only one level-up effect shows.
			if (levelUpEffect != null) {
				levelUpEffect.remove();
			}
			levelUpEffect = new SimpleThingWithLayers(GameScreen.getInstance());
			levelUpEffect.requestSetAppearance((LayersFeature) Resources.get("levelup.layers"));
			ReadableRectangle r = getPetLevelupBounds();
			// Centred vertically on the subclass's bounds and 12 units left of horizontal centre.
			levelUpEffect.setLocation(r.getX() + r.getWidth() / 2 - 12,
					r.getY() + r.getHeight() / 2, 0);
			Game.allocateSound((ALBuffer) Resources.get("levelup.buffer"));
			Console.writeln(getPetName() + " stats: " + kills + " kills, " + damageDone + " points of damage, over " + (lifeSpan / 60) + " seconds");
			if (level == levels.length - 1) {
				maxed = true;
				awardMaxLevelCheevo();
			}
		}

		/**
		 * @see lorlenex.Entity#doSpawn()
		 */
		@Override
		protected void doSpawn() {
			// A new pet always starts with the player 1 arrays; update() switches them when the
			// owner changes.
			moveAppearance = moveAppearanceP1;
			stillAppearance = stillAppearanceP1;
			layers = new SimpleThingWithLayers(GameScreen.getInstance());
			layers.requestSetAppearance((LayersFeature) moveAppearance.getResource(rate));
			// Post-increment then wrap: a counter of 13 gives "trixie" and resets to 0.
			petName = NAMES[nameCounter++];
			if (nameCounter == NAMES.length) {
				nameCounter = 0;
			}
			maxed = false;
		}

		/**
		 * @see lorlenex.Entity#doRemove()
		 */
		@Override
		protected void doRemove() {
			// Each reference is nulled after removal, so a repeated call skips it.
			if (layers != null) {
				layers.remove();
				layers = null;
			}

			if (levelUpEffect != null) {
				levelUpEffect.remove();
				levelUpEffect = null;
			}

			if (lostEffect != null) {
				lostEffect.remove();
				lostEffect = null;
			}

			if (getPetObjective() != null) {
				getPetObjective().remove();
				setPetObjective(null);
			}
		}

		/**
		 * Pet has been hit.
		 * Drop it from its owner
		 */
		private void damage() {
			// Checks the invulnerable buff on the main player, not on ownerPlayer.
			if (Lorlenex.getGameState().getPlayer().isBuffed(Buff.INVULNERABLE)) {
				return;
			}
			if (immune > 0) {
				return;
			}
			// Immunity is set before dropping, so contacts over the next few ticks cannot drop the
			// pet again.
			immune = IMMUNE_TIME;
			Lorlenex.getGameState().deactivateBonus();
			Lorlenex.getGameState().getPlayer(ownerPlayer).uncollect(this);
			Lorlenex.getGameState().getPlayer(ownerPlayer).onDroppedPet();
			// updateFlash counts this down from 6, keeping the flash on for five ticks.
			flashTick = 3 * 2;
			// Only the emitter and message are rate-limited; the drop above has already happened.
			if (silent > 0) {
				return;
			}

			silent = SILENT_TIME;
			Emitter emitter = Res.getPetDamagedEmitter().spawn(GameScreen.getInstance());
			emitter.setLocation(getCollisionX(), getCollisionY());
			Console.writeln("@" + getPetName() + ": " + getRandomPain());
		}

		private String getPetName() {
			return petName;
		}

		private String getRandomPain() {
			// The cases cover 0 to 5; the default trips an assertion and returns an empty string.
			switch (Util.random(0, 5)) {
			case 0:
				return "OUCH!";
			case 1:
				return "OW!";
			case 2:
				return "ARRGH!";
			case 3:
				return "OOF!";
			case 4:
				return "EEK!";
			case 5:
				return "ERK!";
			default:
				assert false;
				return "";
			}
		}

		@Override
		public float getCollisionY() {
			return getY() + COLLISION_Y;
		}

		/**
		 * Mirror layers
		 */
		@Override
		public void setFacing(int facing) {
			// Any facing other than -1 or 1 leaves mirroring as it is.
			if (facing == -1) {
				for (Sprite s : layers.getSprites()) {
					s.setMirrored(true);
				}
			} else if (facing == 1){
				for (Sprite s : layers.getSprites()) {
					s.setMirrored(false);
				}
			}
		}

		@Override
		protected void doTick() {
			// While the screen is blocked every timer is frozen and only the still appearance is
			// requested.
			if (GameScreen.getInstance().isBlocked()) {
				if (stillAppearance != null) {
					layers.requestSetAppearance((LayersFeature) stillAppearance.getResource(rate));
				}
				return;
			}

			// Counted in ticks; levelUp divides by 60 to print seconds.
			lifeSpan++;

			if (immune > 0) {
				immune--;
			}

			if (silent > 0) {
				silent--;
			}

			Player player = Lorlenex.getGameState().getPlayer();

			// Returning here also skips the level-up countdown and the flash update.
			if (player == null || !player.isActive()) {
				// Can't fire if the player is inactive
				target = null;
				return;
			}

			// Follow player? Only when collected.
			if (collected) {
				if (!player.isMoving() && collected) {
					if (stillAppearance != null) {
						layers.requestSetAppearance((LayersFeature) stillAppearance.getResource(rate));
					}
					// When standing still the pet turns toward the player.
					if (getX() > player.getX()) {
						setFacing(-1);
					} else if (getX() < player.getX()) {
						setFacing(1);
					}
				} else {
					layers.requestSetAppearance((LayersFeature) moveAppearance.getResource(rate));
					// When moving it faces its direction of travel; oldX is updated only here.
					if (getX() < oldX) {
						setFacing(-1);
					} else if (getX() > oldX) {
						setFacing(1);
					}
					oldX = getX();
					oldY = getY();
				}

				// Fire?
				if (target != null) {
					// Fire!

					float fireTickCheck = reloadSpeed * FIRE_RATE[rate] * (player.isBuffed(Buff.RAPIDFIRE) ? 0.5F : 1);
					// E.g. targetSpeed 20 at rate 1 gives 40, so firing waits until targetTick
					// exceeds 40. After a shot only fireTick resets, so with repeatFire later
					// shots are paced by fireTickCheck alone.
					float targetTickCheck = targetSpeed * FIRE_RATE[rate] * (player.isBuffed(Buff.RAPIDFIRE) ? 0.5F : 1);

					if (isTargetInRange() && target.isActive() && !target.isRuined()) {

						if (targetTick > targetTickCheck
								&& fireTick > fireTickCheck) {

							fire();
							fireTick = 0;
							if (!repeatFire) {
								target = null;
							}
						} else {
							fireTick++;
							targetTick++;
						}
					} else {
						// Stop looking at this target, it's out of range
						target.setTargeted(false);
						target = null;
					}
				} else {
					// Ok, we need to get a new target

					if (reloadTick > reloadSpeed * FIRE_RATE[rate]
								* (player.isBuffed(Buff.RAPIDFIRE) ? 0.5F : 1)) {
						// Let's check to see if anything is in range ...
						target = Lorlenex.getGameState().isNerfChallengePhase() ? null : getEntityToTarget();

						if (target != null) {
							// Setup targeting
							targetTick = 0;
							// Starts high so the first shot normally waits only on the targeting
							// delay.
							fireTick = 99;
							reloadTick = 0;
							target.setTargeted(true);
							setupTargeting();
						}
					} else {
						// Reloading
						reloadTick++;
					}
				}
			} else {
				// Not collected: show the still appearance if there is one
				if (stillAppearance != null) {
					layers.requestSetAppearance((LayersFeature) stillAppearance.getResource(rate));
				}
			}

			if (levelUpTick > 0) {
				levelUpTick--;
				if (levelUpTick == 0 && levelUpEffect != null) {
					levelUpEffect.remove();
					levelUpEffect = null;
				}
			}

			updateFlash();
		}

		public void setupTargeting() {
			if (getPetObjective() != null) {
				getPetObjective().finish();
				setPetObjective(null);
			}
			
			// Targeting duration in ticks, the same formula as targetTickCheck truncated to int;
			// any earlier marker is finished first so only one exists.
			int d = (int) (targetSpeed * FIRE_RATE[rate] * (Lorlenex.getGameState().getPlayer().isBuffed(Buff.RAPIDFIRE) ? 0.5F : 1));
			setPetObjective(new PetTargetEffect(this, d, targetRadius));
			getPetObjective().setOffset(GameScreen.getSpriteOffset());
			getPetObjective().spawn(GameScreen.getInstance());
		}

		/**
		 * Can the pet be collided with?
		 */
		@Override
		public boolean canCollide() {
			// An uncollected pet always collides; a collected one stops colliding only while a
			// player exists and is quantum-shift shielded.
			return !collected || Lorlenex.getGameState().getPlayer() == null || !Lorlenex.getGameState().getPlayer().isQuantumShiftShielded();
		}

		/**
		 * Called if this pet collides with a gidrah
		 * @param gidrah
		 */
		@Override
		public void onCollisionWithGidrah(Gidrah gidrah) {
			damage();
		}

		/**
		 * Callback if the pet hits an enemy bullet
		 * @param enemyBullet
		 */
		@Override
		public void onCollisionWithEnemyBullet(EnemyBullet enemyBullet) {
			damage();
		}

		@Override
		public void onCollisionWithMine(Mine mine) {
			damage();
		}

		/**
		 * Saucers do not damage the pet.
		 */
		@Override
		public void onCollisionWithSaucer(Saucer saucer) {
		}

		/**
		 * Its result is ignored by doTick, which resets fireTick either way.
		 */
		protected abstract boolean fire();

		/**
		 * @see lorlenex.entities.GameObject#update()
		 */
		@Override
		public void update() {
			super.update();

			// Applies the owner recorded by setCollected: the old layers are removed and rebuilt
			// from the new owner's arrays at the current rate.
			if (newOwnerPlayer != ownerPlayer) {
				ownerPlayer = newOwnerPlayer;
				layers.remove();
				moveAppearance = ownerPlayer == 1 ? moveAppearanceP1 : moveAppearanceP2;
				stillAppearance = ownerPlayer == 1 ? stillAppearanceP1 : stillAppearanceP2;
				System.out.println("--- SWITCHED PET TO PLAYER #" + ownerPlayer);
				System.out.println("--- " + moveAppearance.getResource(0).toString());
				layers = new SimpleThingWithLayers(GameScreen.getInstance());
				layers.requestSetAppearance((LayersFeature) moveAppearance.getResource(rate));
			}
			ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
			float xx = getX() + spriteOffset.getX();
			// The layers are drawn 7 units below the pet's position, offset by the screen's sprite
			// offset.
			float yy = getY() + spriteOffset.getY() - 7;
			layers.setLocation(xx, yy, 0);

			// Passes the flash state kept by updateFlash on to the superclass.
			super.setFlash(isFlash());

			if (lostEffect != null) {
				lostEffect.setLocation(xx, yy, 0);
			}
		}

		@Override
		public int getLevel() {
			return level;
		}

		@Override
		public int getKills() {
			return kills;
		}

		@Override
		public void setKills(int k) {
			this.kills = k;
		}

		@Override
		public int getKillsToLevelUp() {
			// Threshold for the current level, or 0 once level is beyond the array.
			if (level < levels.length) {
				return levels[level];
			}
			return 0;
		}

		@Override
		public String getName() {
			return petName;
		}

		@Override
		public int getLevelUpTick() {
			return levelUpTick;
		}

		@Override
		public Entity getTarget() {
			return target;
		}

		public void setTarget(Entity target) {
			this.target = target;
		}

		/**
		 * Returns null, so doTick never acquires a target unless a subclass overrides this.
		 */
		public Entity getEntityToTarget() {
			return null;
		}

		public PetTargetEffect getPetObjective() {
			return petObjective;
		}

		public void setPetObjective(PetTargetEffect petObjective) {
			this.petObjective = petObjective;
		}

		public boolean isTargetInRange() {
			// Needs a non-null target; e.g. a radius of 100 with a ratio of 1.2 keeps targets
			// nearer than 120 from the collision point.
			if (getTarget().getDistanceTo(getCollisionX(), getCollisionY()) < Lorlenex.getGameState().getPetRangeRadius() * outOfRangeRatio) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Flash!
		 */
		private void updateFlash() {
			if (flashTick > 0) {
				flashTick--;
				setFlash(flashTick > 0);
			}
		}

		/**
		 * TODO - work out what on earth to actually have here?!
		 */
		@Override
		public float getDropOffset() {
			return 0;
		}

	}

	/**
	 * Constructor
	 * @param name
	 */
	public PetFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doRegister()
	 */
	@Override
	protected void doRegister() {
		// Each registration appends, so registering a feature twice lists it twice.
		PETS.add(this);
	}

	public static PetFeature getPet(int idx) {
		return PETS.get(idx);
	}

	public abstract Pet spawn();
	/**
	 * Used by levelUp to place the level-up effect; setPetHudImage is called by buff with the new
	 * rate.
	 */
	public abstract ReadableRectangle getPetLevelupBounds();
	public abstract void setPetHudImage(int rate);
}
