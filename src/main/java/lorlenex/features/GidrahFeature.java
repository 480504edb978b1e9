/*
 * Defines an enemy type loaded as a data resource, together with the live enemies built from it.
 * The outer feature holds attributes and loaded resources that every instance shares, and the
 * inner instance class reads them through its enclosing reference. Spawning an instance runs
 * doSpawn, which counts it in the game state, sets its hit points and builds its turrets, brain,
 * movement, pod and shield. Each tick then moves it through spawn, wait and alive phases, where
 * knockback, EMP stun, brain and movement run. Hits from bullets, lasers, bombs, shocks and
 * contact lead to damage or kill, and kill scores, drops dots and splits pods before removal
 * cleans up. Static helpers queue assault waves and spawn the registered bosses in rotation.
 */
package lorlenex.features;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.resources.ResourceArray;
import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;

import lorlenex.Brain;
import lorlenex.Bubble;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.GidrahType;
import lorlenex.Movement;
import lorlenex.Pod;
import lorlenex.Projectile;
import lorlenex.ProjectileFeature;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;
import lorlenex.SimpleThingWithLayers;
import lorlenex.brains.SpawnerBrainFeature;
import lorlenex.effects.SpawnEffect;
import lorlenex.entities.Bomb;
import lorlenex.entities.Buff;
import lorlenex.entities.Bullet;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.Dot;
import lorlenex.entities.DotType;
import lorlenex.entities.EMPShock;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Mine;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.entities.SmartBombShock;
import lorlenex.entities.Turret;
import lorlenex.movements.EdgeMovementFeature;
import lorlenex.movements.MissileMovementFeature;
import lorlenex.movements.OrbitMovementFeature;

import riven.classpath.FastMath;

/**
 * A puppy
 */
public class GidrahFeature extends Feature {

	private static final long serialVersionUID = 1L;

	// Game stats
	private static final List<GidrahFeature> BOSS = new ArrayList<GidrahFeature>(4);
	private static final int DRONE_SCORE = 10;
	private static final int SUPPORT_SCORE = 50;
	private static final int EXOTIC_SCORE = 100;
	private static final int BOSS_SCORE = 25000;
	public static final float MIN_BOSS_ADVANCEMENT = 0.01f;
	public static final float MAX_BOSS_ADVANCEMENT = 0.85f;
	/**
	 * Multiplier on the gun damage for the laser source's level, before scaling by the hit ratio
	 * in onHitByLaser.
	 */
	private static final float LASER_POWER_RATIO = 32f;
	/**
	 * Non-boss instances that spawn closer than this many pixels to the player are removed at once
	 * in doSpawn.
	 */
	private static final float SAFE_DISTANCE = 64f;
	private static final int MAX_SPAWN_ATTEMPTS = 32;
	/**
	 * Upper bound on the length of one knockback impulse; a larger impulse keeps its direction but
	 * is scaled down to this length.
	 */
	private static final float MAX_KNOCKBACK = 3.0f;
	/**
	 * Ticks of stun set when a knockback step would carry the instance into an occupied tile.
	 */
	private static final int KNOCKBACK_STUN = 8;
	/**
	 * Added to y when the spawned emitter is placed at the end of the spawn phase.
	 */
	private static final float SPAWNED_EMITTER_OFFSET = 2f;
	
	/**
	 * Smallest tile index used when picking a random edge position in setStartOffscreen.
	 */
	private static final int INSET = 1;
	private static final int BOSS_INSET = 4;
	
	// Game constants
	private static final float DEFAULT_SHADOW_SCALE = 0.5f;
	private static final float DEFAULT_SHADOW_OFFSET = 0f;
	/**
	 * Spawn effect colour indexed by the feature's difficulty; doSpawn clamps difficulties past
	 * the last entry to that entry.
	 */
	private static final ReadableColor[] SPAWN_COLOR = {
		Color.RED,
		Color.ORANGE,
		Color.YELLOW,
		Color.GREEN,
		Color.CYAN,
		Color.BLUE,
		Color.PURPLE,
	};

	// Gameplay constants
	private static final int PHASE_SPAWN = 0;
	/**
	 * Phases run spawn, wait, alive in doTick. Collisions are accepted in wait and alive, but only
	 * alive counts as dangerous and alive.
	 */
	private static final int PHASE_WAIT = 1;
	private static final int PHASE_ALIVE = 2;
	/**
	 * Ticks spent blinking or flashing in the wait phase before going alive; missiles and orbiters
	 * skip this wait.
	 */
	private static final int SPAWNWAIT_DURATION = 30;
	/**
	 * Ticks a boss stays in the spawn phase. This is also the length of the slide into place that
	 * doSpawn sets with setSpawnFrom, so the boss arrives as it goes alive.
	 */
	private static final int BOSS_SPAWN_DURATION = 100;
	/**
	 * Ticks over which an instance that starts offscreen fades from transparent to opaque.
	 */
	private static final int FADE_IN_DURATION = 60;
	/**
	 * Minimum ticks between boss speech clips, counted down through speechTick.
	 */
	private static final int BOSS_SPEECH_INTERVAL = 600;
	
	// EMP stun stuff
	public static final int EMP_STUN_DURATION = 240;
	/**
	 * Largest horizontal jiggle in pixels during EMP stun; it shrinks as the stun runs out.
	 */
	public static final float EMP_STUN_JIGGLE = 2.0f;

	/**
	 * Horizontal distance between a laid mine's start and end points, set against the last
	 * horizontal step.
	 */
	private static final float MINE_OFFSET = 14f;

	// Genealogy
	public static final float SPAWN_SCALE = 0.3f;
	/**
	 * Scale reached at the end of a spawn-from slide. doTick cosine-interpolates from SPAWN_SCALE
	 * up to this value.
	 */
	public static final float SPAWNED_SCALE = DEFAULT_SHADOW_SCALE;
	
	// Attributes
	private float radius;
	/**
	 * Overwritten from the current game level on every spawn, so every instance of this feature
	 * reports the latest value: levels 1 to 10 give 0, 11 to 20 give 1.
	 */
	private int level;
	private int minLevel;
	private String animation;
	private String stillAnimation;
	private EmitterFeature spawningEmitter;
	private EmitterFeature spawnedEmitter;
	private EmitterFeature deathEmitter;
	private EmitterFeature deflectEmitter;
	private PodFeature pod;
	private BubbleFeature shield;
	/**
	 * Index into SPAWN_COLOR for the spawn effect.
	 */
	private int difficulty;
	/**
	 * When this is exactly a SpawnerBrainFeature, bullet hits are passed to the brain's first
	 * child.
	 */
	private BrainFeature brain;
	private String bullet;
	private MovementFeature movement;
	private String soundEffect;
	/**
	 * Offset of the boss shield sprite from the instance position, read in update.
	 */
	private Point powerOffset;
	private String deathSound;
	private final float shadowOffset = DEFAULT_SHADOW_OFFSET;
	private final float shadowScale = DEFAULT_SHADOW_SCALE;
	private String spawnSound;
	/**
	 * Drives boss handling, score, hit points and the dot type dropped on death.
	 */
	private GidrahType type;
	/**
	 * Copied into each instance's startOffscreen when it is built. When true, spawn skips the
	 * spawn effect, goes alive at once and fades in.
	 */
	private boolean offscreen;
	/**
	 * Turret features. When present, each instance builds one turret per entry and counts as
	 * armoured.
	 */
	private ResourceArray turrets;
	private int aimDuration;
	/**
	 * Range of ticks between turret primings; getTurretInterval picks a point in it.
	 */
	private Range turretInterval;
	private String layers;
	private String stillLayers;
	/**
	 * Added to y plus radius to place the collision point.
	 */
	private float collisionOffset;
	/**
	 * Distance the collision point is pushed along the movement vector; zero leaves it at the base
	 * point.
	 */
	private float rotationOffset;
	/**
	 * Boss speech buffers. They are played in shuffled order, with none repeated until all have
	 * been played.
	 */
	private ResourceArray speech;
	private boolean dontMirror;
	/**
	 * Feature names tested by isExcluded; a null slot ends the list.
	 */
	private ResourceArray exclusions;

	// Resources
	private transient Appearance animationAppearance;
	private transient Appearance stillAnimationAppearance;
	private transient ALBuffer spawnSoundResource;
	private transient ALBuffer soundEffectResource;
	private transient ALBuffer deathSoundResource;
	private transient LayersFeature layersResource;
	private transient LayersFeature stillLayersResource;
	/**
	 * Cast to ProjectileFeature when shooting, so it must be one whenever shoot is called.
	 */
	private transient Feature bulletFeature;

	/**
	 * An individual instance of the puppy
	 */
	protected class GidrahInstance extends Gidrah {

		private static final long serialVersionUID = 1L;

		/**
		 * Seeded from the feature and set again by setStartOffscreen; read once in doSpawn.
		 */
		private boolean startOffscreen;

		private int phase;
		/**
		 * Ticks since the current phase began. It is reset to zero on each phase change.
		 */
		private int tick;
		/**
		 * Countdown to the next turret priming; zero means no priming is pending.
		 */
		private int turretTick;
		/**
		 * Number of turrets that were dangerous at spawn, used as the denominator of the dangerous
		 * turret ratio.
		 */
		private int numDangerousTurrets;
		/**
		 * Accumulated damage; the instance dies once this reaches currentHitPoints.
		 */
		private int wounds; 
		/**
		 * Either 1 or -1; -1 mirrors the sprite and the layers.
		 */
		private int facing = 1;
		/**
		 * Ticks of flashing left, counted down by updateFlash.
		 */
		private int flashTick;
		/**
		 * Ticks of fade-in left; set only for instances that start offscreen.
		 */
		private int fadeInTick;
		
		private Gidrah leaderGidrah;

		// Pods
		private Pod podInstance;

		// Bubble shield
		private Bubble shieldInstance;
		// Brain
		private Brain brainInstance;
		// Movement
		private Movement movementInstance;
		// Turret
		private Turret[] turret;

		// The spawning thing
		private transient Effect spawnEffect;
		private transient Emitter spawningEmitterInstance;
		private transient Emitter spawnedEmitterInstance;

		// The gidrah's sound effect
		private transient SoundEffect soundEffectInstance;

		// Shadow sprite
		private Sprite shadowSprite;
		
		// Boss shield appearance
		private Sprite bossShields;
		
		// Layers
		private SimpleThingWithLayers layersInstance;

		// Shock and bomb ignore list
		private List<Entity> ignore;

		// Laser ignore list
		private transient List<Effect> ignoreLaser;

		// Knockback
		private float kx, ky;
		/**
		 * kox/koy mark where a knockback began and kex/key where the push stopped. Afterwards the
		 * instance is walked back from the end point to the start point over knockbackDuration
		 * ticks.
		 */
		private float kox, koy;
		private float kex, key;
		/**
		 * Ticks left in the walk back; movement is suspended while this is positive.
		 */
		private int knockbackTick;
		private int knockbackDuration;
		private int stunTick;
		
		// EMP shock
		private int EMPstunDuration;
		/**
		 * EMPstunDuration holds the stun total, so the jiggle and the stun damage window can scale
		 * by the fraction left.
		 */
		private int EMPstunTick;
		
		// Set once spawned
		private boolean spawned;
		
		// Boss stuff
		private int currentHitPoints;
		/**
		 * Speech buffers not yet played in the current round, in shuffled order; the last entry is
		 * played next.
		 */
		private List<ALBuffer> bossSpeech;
		private int speechTick;
		
		// Spawn coordinates from other place
		private float spawnToPointX;
		/**
		 * Target and source points of the spawn-from slide. The target is where the instance stood
		 * when setSpawnFrom was called.
		 */
		private float spawnToPointY;
		private float spawnFromPointX;
		private float spawnFromPointY;
		
		// Spawn ticks
		private int spawnFromTick;
		/**
		 * Total slide length. It stays nonzero after the slide ends, so isSpawned keeps reporting
		 * true.
		 */
		private int spawnFromTicks;
		
		// Layers angle
		private int collisionAngle;
		
		private boolean targeted;
		private Gidrah parentGidrah;
		
		/**
		 * Copies the feature's offscreen flag; setStartOffscreen may still set it before spawning.
		 */
		protected GidrahInstance() {
			startOffscreen = GidrahFeature.this.isOffscreen();
		}
		
		/**
		 * Runs in two stages. While a push remains, it moves the instance, keeps 40% of the push
		 * each tick and zeroes any component under 0.1. When the push ends, it times a walk back
		 * to the origin from the distance and movement speed, then interpolates back over those
		 * ticks. Example: a push that carried the instance 6 pixels at speed 1 gives 60 * 6 / 1 =
		 * 360 ticks.
		 */
		private void doKnockback() {
			if (kx != 0f || ky != 0f) {
				// A step into an occupied tile cancels the whole push and briefly stuns the
				// instance.
				if (!isValidMove(kx, ky)) {
					kx = 0;
					ky = 0;
					stunTick = KNOCKBACK_STUN;
				} else {
					setLocation(getX() + kx, getY() + ky);
					kx *= 0.4f;
					ky *= 0.4f;
					if (Math.abs(kx) < 0.1f) {
						kx = 0;
					}
					if (Math.abs(ky) < 0.1f) {
						ky = 0;
					}
				}
				// The push is spent, so record where it ended and time the return to kox/koy.
				if (kx == 0f && ky == 0f) {
					kex = getX();
					key = getY();
					// Time in ticks that it'll take to move this far
					double dx = kox-kex;
					double dy = koy-key;
					double knockbackDistance = Math.sqrt(dx*dx + dy*dy);
					knockbackTick = knockbackDuration = (int)(60.0 * knockbackDistance / movementInstance.getSpeed());
				}
			} else if (knockbackTick > 0) {
				// Pre-decrementing makes the ratio reach exactly 0 on the last step, leaving the
				// instance back at kox/koy.
				float ratio = (float)(--knockbackTick) / (float)knockbackDuration;
				setLocation(LinearInterpolator.instance.interpolate(kox, kex, ratio), LinearInterpolator.instance.interpolate(koy, key, ratio));
			}
		}
		
		/**
		 * Return true if it's a valid move.
		 * 
		 * @return
		 */
		private boolean isValidMove(float dx, float dy) {
			// A move that stays within the current tile is always allowed; a move into another
			// tile is allowed only if the map reports that tile unoccupied.
			int oldTileX = MovementFeature.calcTileX(getX());
			int oldTileY = MovementFeature.calcTileY(getY());
			int newTileX = MovementFeature.calcTileX(getX()+dx);
			int newTileY = MovementFeature.calcTileY(getY()+dy);
			if (oldTileX == newTileX && oldTileY == newTileY) {
				return true;
			} else {
				return !Lorlenex.getGameState().getMap().isOccupied(newTileX, newTileY);
			}
		}

		/**
		 * Adds a clamped impulse to the pending push. Bosses, instances without movement and edge
		 * movers are not pushed. The origin is recorded only when no push or walk back is under
		 * way, so stacked hits all return to the first origin. Example: an impulse of (4, 3) has
		 * length 5 and is scaled to (2.4, 1.8).
		 */
		private void knockback(float dkx, float dky) {
			if (isBoss()) {
				return;
			}
			
			if (movementInstance == null) {
				return;
			}
			
			// Don't knock back edge movers
			if (GidrahFeature.this.movement != null) {
				// Exact class match, so a subclass of EdgeMovementFeature would still be knocked
				// back.
				if (GidrahFeature.this.movement.getClass().equals(EdgeMovementFeature.class)) {
					return;
				}
			}
			
			if (kx == 0f && ky == 0f && knockbackTick == 0) {
				kox = getX();
				koy = getY();
			}
			
			// Clamp applied knockback
			float kb = (float)Math.sqrt(dkx*dkx + dky*dky);
			if (kb > MAX_KNOCKBACK) {
				dkx = MAX_KNOCKBACK * dkx / kb;
				dky = MAX_KNOCKBACK * dky / kb;
			}
			
			kx += dkx;
			ky += dky;
		}
		
		@Override
		public boolean isBoss() {
			if (GidrahFeature.this.type == GidrahType.BOSS) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setFacing(int facing) {
			this.facing = facing;
		}

		@Override
		public boolean canCollide() {
			// The spawn phase is untouchable; collisions start in the wait phase.
			if (isActive()) {
				if (phase == PHASE_WAIT || phase == PHASE_ALIVE) {
					return true;
				}
			}
			
			return false;
		}

		@Override
		public float getCollisionX() {
			// With a rotation offset and a movement, the x of the collision point is shifted along
			// the movement vector.
			if (GidrahFeature.this.rotationOffset == 0f) {
				return getX();
			}

			// Offset gets applied in direction of travel
			if (movementInstance == null) {
				return getX();
			}
			
			return getX() + movementInstance.getMovementVectorX() * GidrahFeature.this.rotationOffset;
		}

		@Override
		public float getCollisionY() {
			// The base collision point is radius plus collisionOffset above the position; a
			// rotation offset then adds along the y of the movement vector.
			if (GidrahFeature.this.rotationOffset == 0f) {
				return getY() + getRadius() + GidrahFeature.this.collisionOffset;
			}

			// Offset gets added to centre location in direction of travel
			if (movementInstance == null) {
				return getY() + getRadius() + GidrahFeature.this.collisionOffset;
			}
			
			return getY() + getRadius() + GidrahFeature.this.collisionOffset + movementInstance.getMovementVectorY() * GidrahFeature.this.rotationOffset; 
		}

		/**
		 * @return false
		 */
		@Override
		protected boolean autoRemove() {
			return false;
		}

		/**
		 * @return the radius
		 */
		@Override
		public final float getRadius() {
			return GidrahFeature.this.radius;
		}

		/**
		 * Collision with another entity
		 */
		@Override
		public void onCollision(Entity entity) {
			// Double dispatch: the other entity's gidrah handler decides the outcome.
			entity.onCollisionWithGidrah(this);
		}

		@Override
		public void onCollisionWithBullet(Bullet bullet) {
			// The shield may reduce the damage. A spawner brain with a living first child sends
			// the whole hit to that child and drops the child once it dies. Otherwise an
			// unarmoured instance takes the damage and, if still active, is pushed along the
			// bullet's travel by half the unshielded damage. Example: damage 4 moving in +x pushes
			// 2 pixels in +x. A kill is reported to the bullet's source.
			int dmg = bullet.getDamage();
			
			if (isShielded()) {
				dmg = shieldInstance.processDamage(dmg);
			}

			// Is it a spawner brain?
			if (GidrahFeature.this.brain != null) {
				if (GidrahFeature.this.brain.getClass().equals(SpawnerBrainFeature.class)){
					// Yes; pass the hit on to the first child, if any
					Gidrah child = brainInstance.getFirstChild();
					if (child != null) {
						child.onCollisionWithBullet(bullet);
						if (!child.isAlive()) {
							brainInstance.removeChild(child);
						}
						return; // The child takes the hit instead of us
					}
				}
			}
			
			if (!isArmoured()) {
				damage(dmg);
				if (isActive()) {
					double angle = Math.atan2(bullet.getVY(), bullet.getVX());
					float factor = bullet.getDamage() * 0.5f;
					knockback((float)Math.cos(angle) * factor, (float)Math.sin(angle) * factor);
				} else {
					bullet.getSource().onGidrahKilled(this);
				}
			}
		}

		@Override
		public void onHitByLaser(Pet source, Effect laser, float ratio) {
			// Bosses ignore laser hits
			if (isBoss() || !isDangerous()) {
				return;
			}
			
			if (ignoreLaser == null) {
				ignoreLaser = new ArrayList<Effect>(1);
			} else {
				// Are we ignoring this laser for any reason?
				if (ignoreLaser.contains(laser)) {
					return;
				}
			}
			
			ignoreLaser.add(laser);
			
			damage((int)(BulletFeature.getGun(source.getLevel() + (Lorlenex.getGameState().getPlayer().isBuffed(Buff.POWERBOOST) ? 1 : 0)).getDamage() * LASER_POWER_RATIO * ratio));
			if (!isActive()) {
				source.onGidrahKilled(this);
			}
		}

		/**
		 * Collision with a drone
		 */
		@Override
		public void onCollisionWithDefenceDrone(DefenceDrone drone) {
			// Contact kills a dangerous non-boss with no score and no dot.
			if (isBoss()) {
				return;
			}

			if (isDangerous()) {
				kill(false, false);
			}
		}

		@Override
		public void onCollisionWithPlayer(Player player) {
			// Ignore if quantum shifting
			if (player.isQuantumShiftShielded()) {
				return;
			}
			
			if (isBoss()) {
				return;
			}
			
			if (isDangerous()) {
				kill(false, false);
			}
		}

		@Override
		public void onCollisionWithPet(Pet pet) {
			// Contact with a pet kills a dangerous non-boss without award.
			if (isBoss()) {
				return;
			}
			
			if (isDangerous()) {
				kill(false, false);
			}
		}

		@Override
		public void onCollisionWithShockwave(SmartBombShock shock) {
			// A smart bomb shock kills any non-boss in any phase, with score and drop, after the
			// shock is told of the kill.
			if (isBoss()) {
				return;
			}
			
			shock.onGidrahKilled(this);
			kill(true, true);
		}
		
		@Override
		public void onCollisionWithEMP(EMPShock shock) {
			// Each EMP shock affects an instance only once, through the ignore list shared with
			// bombs. Knockback falls linearly from 8 times half the shock power (halved as an
			// integer) down to 2 at the final radius. Damage falls from 1.5 times power to 0.
			// Example: power 5 at ratio 0.5 gives knockback 9, later clamped to 3, and damage 3.
			if (isBoss()) {
				return;
			}

			// Ignore shocks we've seen
			if (ignore != null) {
				if (ignore.contains(shock)) {
					return;
				}
			} else {
				ignore = new ArrayList<Entity>();
			}
			ignore.add(shock);

			// Get shock system power
			int power = Lorlenex.getGameState().getShockSystem();
				
			// Knock us back, the closer to the ring of the blast, the more
			double angle = Math.atan2(getY() - shock.getY(), getX() - shock.getX());

			// The closer to the outer radius the better
			float ratio = shock.getRadius() / shock.getFinalRadius();

			float kb = LinearInterpolator.instance.interpolate(8f * (power / 2), 2f, ratio);
			knockback((float)Math.cos(angle) * kb, (float)Math.sin(angle) * kb);

			// Flash briefly
			flashTick = 4 + 2;
			
			// The closer to the epicentre the better
			float d = LinearInterpolator.instance.interpolate((float)power * 1.5f, 0, ratio);
			damage((int)(d));
			
			// Both the remaining stun and the stun total grow by the shock's stun, so the stun
			// ratio restarts at 1 and overlapping shocks extend the stun.
			EMPstunDuration = EMPstunTick += shock.getStunDuration();
			
			if (!isActive()) {
				shock.onGidrahKilled(this);
			}
		}
		
		/**
		 * Called on each stunned tick with a random roll from 0 to 100. A roll under 2 while more
		 * than half the stun remains deals damage equal to the shock power. Rolls above 90 flash,
		 * and rolls above 98 while more than a third of the stun remains also spray a deflect
		 * emitter.
		 */
		private void doEMPStun() {
			int r = Util.random(0, 100);
			int power = Lorlenex.getGameState().getShockSystem();
			if (r < 2 && EMPstunTick > EMPstunDuration / 2) {
				damage(power);
			} else if (r > 90) {
				if (r > 98 && EMPstunTick > EMPstunDuration / 3) {
					Emitter e;
					if (GidrahFeature.this.deflectEmitter != null) {
						e = GidrahFeature.this.deflectEmitter.spawn(GameScreen.getInstance());
					} else {
						e = Res.getDeflectEmitter().spawn(GameScreen.getInstance());
					}
					e.setLocation(getCollisionX(), getCollisionY());
					flashTick = 2;
				} else {
					flashTick = 1;
				}
			}
		}

		/**
		 * Collision with a dot
		 */
		@Override
		public void onCollisionWithDot(Dot dot) {
			// Only an exploding, harmful dot kills, awarding score but dropping nothing.
			if (dot.isExploding() && !dot.isHarmless() && !isBoss()) {
				kill(true, false);
			}
		}

		@Override
		public void onCollisionWithBomb(Bomb bomb) {
			// Only interested in player bombs
			if (!bomb.isPlayerBomb()) {
				return;
			}
			
			// We ignore sleeping bombs
			if (!bomb.canCollide()) {
				return;
			}
			
			// We ignore bosses
			if (isBoss()) {
				return;
			}
			
			if (ignore != null) {
				if (ignore.contains(bomb)) {
					return;
				}
			} else {
				ignore = new ArrayList<Entity>();
			}
			
			ignore.add(bomb);
			
			damage(bomb.getDamage());
			if (!isActive()) {
				bomb.onGidrahKilled(this);
			}
		}

		@Override
		public GidrahFeature getFeature() {
			return GidrahFeature.this;
		}

		/**
		 * A fuzzy damage routine.
		 * 
		 * @param amount
		 */
		private void damage(int amount) {
			boolean award = true;
			if (amount < 0) {
				amount = -amount;
				award = isBoss();
			}
			wounds += amount;
			boolean dead = (wounds >= currentHitPoints);
			if (dead) {
				kill(award, award);
			} else {
				flashTick = 4;
				// Spawn a deflection emitter
				Emitter emitter;
				if (GidrahFeature.this.deflectEmitter != null) {
					emitter = GidrahFeature.this.deflectEmitter.spawn(GameScreen.getInstance());
				} else {
					emitter = lorlenex.Res.getDeflectEmitter().spawn(GameScreen.getInstance());
				}
				emitter.setLocation(getCollisionX(), getCollisionY());
			}
		}

		@Override
		public boolean isDangerous() {
			if (phase == PHASE_ALIVE) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Kill this puppy.
		 * 
		 * @param award
		 * @param drop
		 */
		@Override
		public void kill(boolean award, boolean drop) {
			// Remove our stuff so we don't get creamed by any more shit
			remove();
			
			// The shield is a separate entity and must be removed along with its owner.
			if (shieldInstance != null) {
				shieldInstance.remove();
			}
						
			// An award grants score, a rising score label, the level warden signal and, with drop,
			// one dot of the type's dot type. Bosses score a flat type score and grant a medal
			// only on the exact levels listed; other types score the type score times the current
			// multiplier.
			if (award) {
				LorlenexGameState gameState = Lorlenex.getGameState();
				int amount;
				
				if (isBoss()) {
					GameScreen.shake(60);
					
					amount = GidrahFeature.this.type.getScore();
					
					// Grant a medal depending on the level the boss was beaten on
					switch (gameState.getLevel()) {
					case 10:
						gameState.awardMedal("ieiunitas");
						break;
					case 20:
						gameState.awardMedal("bellum");
						break;
					case 30:
						gameState.awardMedal("lues");
						break;
					case 40:
						gameState.awardMedal("letum");
						break;
					case 50:
						// The level 50 medal also needs the game state's gidrah count to be zero
						// at this moment.
						if (gameState.getNumGidrahs() == 0) {
							gameState.awardMedal("double_dose");
						}
						break;
					default:
						break;
					}
					
				} else {
					amount = gameState.getMultiplier() * GidrahFeature.this.type.getScore();
				}
				
				gameState.addScore(amount);
				// A zero score shows no label.
				if (amount > 0) {
					LabelEffect le = new LabelEffect(
						Res.getMessageFont(),
						String.valueOf(amount),
						ReadableColor.YELLOW,
						ReadableColor.RED,
						50,
						25
					);
					le.setVelocity(0f, 1f);
					le.setAcceleration(0f, -0.013f);
					le.setLocation(getCollisionX(), getCollisionY());
					le.setVisible(true);
					le.spawn(GameScreen.getInstance());
				}
				
				// Signal level warden
				gameState.onGidrahKilled();
	
				if (drop) {
					if (GidrahFeature.this.type.getDotType() != null) {
						Dot dot = new Dot(getCollisionX(), getCollisionY(), GidrahFeature.this.type.getDotType());
						dot.spawn(GameScreen.getInstance());
					}
				}
			}
			
			// Bosses always burst into 30 dots, one every 12 degrees, whether or not an award is
			// due. Rolls above 95 give large slow dots, above 67 medium dots, and the rest give
			// the fastest normal dots; each speed is sine-interpolated within its band.
			if (isBoss()) {
				float initialRadius = 5f;
				
				// Theory here is that we just shoot dots out equally around a full circle, and make this look nice
				// So we scatter lots of dots round loads of different angles, doing our best to average everything
				// out.. make it look pretty basically :-)
				
				for (float deg = 0; deg < 360f; deg += 12f) {

					// Sine for x and cosine for y, so 0 degrees points along +y.
					float vx = FastMath.sinDeg(deg);
					float vy = FastMath.cosDeg(deg);
					float dotX = getCollisionX() + initialRadius * vx;
					float dotY = getCollisionY() + initialRadius * vy;

					int luck = Util.random(0, 100);
					
					DotType type;
					float minVelocity, maxVelocity;
					if (luck > 95) {
						type = DotType.LARGE;
						minVelocity = 2f;
						maxVelocity = 3f;
					} else if (luck > 67) {
						type = DotType.MEDIUM;
						minVelocity = 3f;
						maxVelocity = 3.5f;
					} else {
						type = DotType.NORMAL;
						minVelocity = 4.5f;
						maxVelocity = 5.5f;
					}
					
					Dot dot = new Dot(dotX, dotY, type, vx, vy, SineInterpolator.instance.interpolate(minVelocity, maxVelocity, (float)Util.random(0, 100) / 100f));
					dot.spawn(GameScreen.getInstance());
				}
			}

			// A pod splits into swarmers on the tile where the instance died, with counts from the
			// pod's minimum and maximum.
			if (podInstance != null) {
				Lorlenex.getGameState().spawnSwarmers(
					MovementFeature.calcTileX(getX()),
					MovementFeature.calcTileY(getY()),
					podInstance.getMinSpawns(),
					podInstance.getMaxSpawns(),
					podInstance.getSwarmer());
			}
			
			// A death emitter takes the place of the death sound; without one, the feature's death
			// sound plays, or the shared default when it has none.
			if (GidrahFeature.this.deathEmitter != null) {
				// Death emitter
				Emitter emitter = GidrahFeature.this.deathEmitter.spawn(GameScreen.getInstance());
				emitter.setLocation(getCollisionX(), getCollisionY());
				emitter.setFloor(getY());
			} else {
				// Gidrah death sound
				if (deathSoundResource != null) {
					Game.allocateSound(deathSoundResource);
				} else {
					Game.allocateSound(Res.getEnemyDeath());
				}
			}
		}

		/**
		 * Do tick-ey stuff
		 */
		@Override
		protected void doTick() {
			// Phase changes reset tick to 0, and the fall-through cases run the next phase in the
			// same call, so a non-boss enters the wait phase with tick 0.
			tick++;

			// Spawn-from slide. The ratio falls from 1 toward 0, so the instance moves from the
			// source point to the target and grows from SPAWN_SCALE to SPAWNED_SCALE; bosses slide
			// but keep their scale. Movement stays halted until the last slide tick and then
			// resumes.
			if (spawnFromTick > 0) {
				float ratio = (float)spawnFromTick / spawnFromTicks;
				
				float x = CosineInterpolator.instance.interpolate(spawnToPointX, spawnFromPointX, ratio);
				float y = CosineInterpolator.instance.interpolate(spawnToPointY, spawnFromPointY, ratio);
				
				int scale = FPMath.fpValue(CosineInterpolator.instance.interpolate(SPAWNED_SCALE, SPAWN_SCALE, ratio));
				if (!isBoss()) {
					setScale(scale);
					if (shadowSprite != null) {
						shadowSprite.setScale(scale);
					}
					if (layersInstance != null) {
						layersInstance.setScale(scale);
					}
				}
				
				setLocation(x, y);

				if (movementInstance != null) {
					if (--spawnFromTick <= 0) {
						movementInstance.setHalted(false);
					} else {
						movementInstance.setHalted(true);
					}
				} else {
					spawnFromTick--;
				}
			}
			
			switch (phase) {
			case PHASE_SPAWN:
				// If it's a boss, have a little delay
				if (isBoss()) {
					if (tick == BOSS_SPAWN_DURATION) {
						phase = PHASE_ALIVE;
						tick = 0;
						turretTick = getTurretInterval();
						if (soundEffectResource != null) {
							soundEffectInstance = Game.allocateSound(soundEffectResource);
						}
						setVelocity(0f, 0f);
						movementInstance.init(this);
					}
					updateFlash();
					return;
				} else {
					// Transfer from spawn to wait phase once the spawn effect is done
					if (!(spawnEffect != null && spawnEffect.isActive())) {
						tick = 0;
						spawnEffect = null;
						phase = PHASE_WAIT;
						if (spawnedEmitter != null && !isSpawned()) {
							spawnedEmitterInstance = spawnedEmitter.spawn(GameScreen.getInstance());
							spawnedEmitterInstance.setLocation(getX(), getY() + SPAWNED_EMITTER_OFFSET);
						}
					}
				}
				// Deliberate fall through
			case PHASE_WAIT:
				// Wait until we're ready to go alive
				setVisible(true);

				// Otherwise, the timeout before we stop being flashing and invulnerable
				if (!isMissile() && !isOrbiter()) {
					if (tick < SPAWNWAIT_DURATION) {
						if (isSpawned()) {
							setFlash(tick == 0);
							updateFlash();
							return;
						} else {
							setVisible((tick & 4) == 0);
							updateFlash();
							return;
						}
					} else {
						tick = 0;
						phase = PHASE_ALIVE;
						if (soundEffectResource != null) {
							soundEffectInstance = Game.allocateSound(soundEffectResource);
						}
					}
				} else {
					phase = PHASE_ALIVE;
				}
				// Deliberate fall through
			case PHASE_ALIVE:
				// Alpha rises from 0 to 255 over the fade; with 30 of 60 ticks left it is 127.
				if (fadeInTick > 0) {
					// Fade in
					float ratio = (float)--fadeInTick / (float)FADE_IN_DURATION;
					int alpha = (int)(LinearInterpolator.instance.interpolate(255f, 0f, ratio));
					setAlpha(alpha);
					if (shadowSprite != null) {
						shadowSprite.setAlpha(alpha);
					}
					if (layersInstance != null) {
						layersInstance.setAlpha(alpha);
					}
				}
								
				if (speechTick > 0) {
					speechTick--;
				}

				// Knockback
				int oldFacing = facing;
				doKnockback();

				// Stunned?
				if (stunTick > 0) {
					stunTick--;
				}

				// EMP stun
				if (EMPstunTick > 0) {
					EMPstunTick--;
					doEMPStun();
				} else {
					// Do fizzy bit
					if (brainInstance != null) {
						brainInstance.tick(this);
					}
					// Do movement bit, if we're alive and kicking
					if (movementInstance != null) {
						// Movement pauses during a push, a walk back and a spawn-from slide.
						if (kx == 0f && ky == 0f && knockbackTick == 0 && spawnFromTick == 0) {
							movementInstance.tick();
						}
					}
				}
				
				// Manage turrets if bosses
				if (turret != null) {
					manageTurrets();
				}
				
				// Update appearance, if we've turned round or something
				if (oldFacing != facing) {
					setMirrored(facing == -1);
				}

				updateFlash();
				break;
			default:
				updateFlash();
				break;
			}
		}

		/**
		 * When the countdown reaches zero, new turrets are primed. Once no turret is dangerous,
		 * the owner dies with score and drops; otherwise the shield sprite shows the fraction
		 * left.
		 */
		private void manageTurrets() {
			// Are we due to select some different turrets to be dangerous?
			if (turretTick > 0) {
				turretTick--;
				if (turretTick == 0) {
					chooseTurrets();
				}
			}
			
			float dangerousTurretsRatio = getDangerousTurretsRatio();
			if (dangerousTurretsRatio == 0f) {
				kill(true, true);
			} else if (bossShields != null) {
				bossShields.setAppearance(Res.getBossShields(dangerousTurretsRatio));
			}
		}

		@Override
		public float getDangerousTurretsRatio() {
			// Fraction of the turrets that were dangerous at spawn and are still dangerous; for
			// example, 3 of 4 gives 0.75.
			int dangerous = 0;
			for (int i = 0; i < turret.length; i++) {
				if (turret[i].isDangerous()) {
					dangerous++;
				}
			}
			
			return (float)dangerous / (float)numDangerousTurrets;
		}

		/**
		 * Blends from 1 toward the dangerous turret ratio by game advancement, then maps the
		 * result into turretInterval. Example: advancement 0.5 and a ratio of 0.5 give 0.75, so a
		 * range of 60 to 120 gives 105 ticks.
		 */
		private int getTurretInterval() {
			// Repeat loop is highly dependent on gamestate advancement, as well as
			// how many dangerous turrets there are left
			float ratio = LinearInterpolator.instance.interpolate(1f, getDangerousTurretsRatio(), Lorlenex.getGameState().getAdvancement());
			return (int)LinearInterpolator.instance.interpolate(GidrahFeature.this.turretInterval.getMin(), GidrahFeature.this.turretInterval.getMax(), ratio);
		}

		/**
		 * Prime some of the dangerous turrets
		 */
		private void chooseTurrets() {
			// Collect up turrets that are still dangerous
			List<Turret> dangerous = new ArrayList<Turret>(turret.length);
			for (Turret t : turret) {
				if (t.isDangerous()) {
					dangerous.add(t);
				}
			}
			
			// If no dangerous turrets are left, there's nothing to prime
			if (dangerous.size() == 0) {
				return;
			}
			
			// Shuffle them up and prime a number of them based on difficulty
			Collections.shuffle(dangerous);
			
			// Priming stops after each turret with probability 1 minus boss advancement, so at
			// least one turret is primed and higher advancement primes more. Example: at 0.5, only
			// one turret is primed half the time.
			float bossAdvancement = Lorlenex.getGameState().getBossAdvancement();

			for (int i = 0; i < dangerous.size(); i++) {
				dangerous.get(i).prime();
				if (Math.random() > bossAdvancement) {
					break;
				}
			}
			
			// Reset repeat duration
			turretTick = getTurretInterval();
			
			// Do speech, if boss
			if (isBoss()) {
				// Speech plays only on a priming tick and at most once per BOSS_SPEECH_INTERVAL.
				// When the queue is empty it refills with every clip in a fresh shuffled order.
				if (speechTick == 0) {
					int n =  speech.getNumResources();
					if (bossSpeech.size() == 0) {
						// Shuffle order of speech going into the current list
						for (int i = 0; i < n; i++) {
							bossSpeech.add((ALBuffer)speech.getResource(i));
						}
						Collections.shuffle(bossSpeech);
					} 
					ALBuffer buf = bossSpeech.remove(bossSpeech.size() - 1);
					Game.allocateSound(buf);
					speechTick = BOSS_SPEECH_INTERVAL;
				}
			}
		}		
		
		/**
		 * Update the sprite's position
		 */
		@Override
		public void update() {
			// Places the companion sprites each frame using the screen's sprite offset. During EMP
			// stun, a random horizontal jiggle flips sign on alternate ticks and shrinks with the
			// fraction of stun left.
			ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
			
			int ox = spriteOffset.getX();
			int oy = spriteOffset.getY();
			
			float EMPx = 0f;
			float EMPy = 0f;
			if (EMPstunTick > 0) {
				float ratio = (float)EMPstunTick / (float)EMPstunDuration;
				float jiggle = (EMPstunTick % 2) == 0 ? -1f : 1f;
				EMPx = (float)Math.random() * jiggle * EMP_STUN_JIGGLE * ratio;
				EMPy = 0f;
			}

			jiggle(EMPx, EMPy);

			if (shadowSprite != null) {
				shadowSprite.setVisible(isVisible());
				shadowSprite.setLocation(getX() + ox + EMPx, getY() + oy + EMPy + shadowOffset);
			}
			if (layersInstance != null) {
				layersInstance.setVisible(isVisible());
				layersInstance.setFlash(isFlash());
				if (!GidrahFeature.this.dontMirror) {
					layersInstance.setMirrored(facing == -1);
				}
				layersInstance.setLocation(getX() + ox + EMPx, getY() + oy + EMPy + shadowOffset, 0);
			}
			if (isBoss()) {
				if (bossShields != null) {
					// The boss shield sprite sits at powerOffset from the position, lowered by the
					// radius, and it does not jiggle.
					bossShields.setLocation(
						getX() + GidrahFeature.this.powerOffset.getX() + ox,
						getY() - getRadius() + GidrahFeature.this.powerOffset.getY() + oy
					);
				}
			}
			
		}

		@Override
		public boolean isAlive() {
			if (phase == PHASE_ALIVE && isActive()) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Counts flashTick down and keeps flashing while it stays positive, so a value of 4
		 * flashes for three calls and then clears.
		 */
		private void updateFlash() {
			if (flashTick > 0) {
				flashTick--;
				setFlash(flashTick > 0);
			}
		}

		@Override
		public void shoot(float tx, float ty) {
			assert GidrahFeature.this.bulletFeature != null : GidrahFeature.this.getName() + " wants to shoot but has no bullet defined in the XML";
			
			// The projectile starts at the collision point and heads for the target.
			Projectile p = ((ProjectileFeature)GidrahFeature.this.bulletFeature).spawn(this);
			p.init(getCollisionX(), getCollisionY(), tx, ty);
		}

		/**
		 * @return the level
		 */
		@Override
		public int getLevel() {
			return GidrahFeature.this.level;
		}

		@Override
		public void layMine() {
			// The mine's end point is offset from the collision point according to the last step.
			// A vertical step of -1 puts it 21 pixels higher in y and reverses the mine; +1 puts
			// it one radius lower, and no vertical step half a radius lower. Horizontally it is
			// MINE_OFFSET against the last step. Without movement both offsets are zero.
			boolean reverse = false;
			float ox = 0f;
			float oy = 0f;
			if (movementInstance != null) {
				if (movementInstance.getLastDY() == -1) {
					oy = 21f;
					reverse = true;
				} else if (movementInstance.getLastDY() == 1) {
					oy = -GidrahFeature.this.radius;
				} else {
					oy = -GidrahFeature.this.radius * 0.5f;
				}
				if (movementInstance.getLastDX() == -1) {
					ox = MINE_OFFSET;
				} else if (movementInstance.getLastDX() == 1) {
					ox = -MINE_OFFSET;
				} else {
					ox = 0;
				}
			}

			float mineSX = getCollisionX();
			float mineSY = getCollisionY();

			int mineTileSX = MovementFeature.calcTileX(mineSX);
			int mineTileSY = MovementFeature.calcTileY(mineSY);

			float mineEX = getCollisionX() + ox;
			float mineEY = getCollisionY() + oy;

			int mineTileEX = MovementFeature.calcTileX(mineEX);
			int mineTileEY = MovementFeature.calcTileY(mineEY);
			
			// Can't mine where there's mines already
			if (Lorlenex.getGameState().getMap().isMined(mineTileSX, mineTileSY)) {
				return;
			}
			if (Lorlenex.getGameState().getMap().isMined(mineTileEX, mineTileEY)) {
				return;
			}
			
			// Can't mine where player can't walk
			if (mineTileSX < 0 || mineTileSX >= 20 || mineTileSY < 0 || mineTileSY >= 20) {
				return;
			}
			if (mineTileEX < 0 || mineTileEX >= 20 || mineTileEY < 0 || mineTileEY >= 20) {
				return;
			}

			// Spawn a mine!
			Mine mine = new Mine(
				mineSX, mineSY,
				mineEX, mineEY,
				reverse
			);
			mine.spawn(GameScreen.getInstance());
		}

		/**
		 * On remove, clean up movement, sound, sprites, turrets and layers
		 */
		@Override
		protected void doRemove() {
			// Undoes the count added in doSpawn; missiles also call removeMissile.
			Lorlenex.getGameState().addGidrahs(-1);
			if (isMissile()) {
				Lorlenex.getGameState().removeMissile();
			}
			
			// Cleanup
			if (movementInstance != null) {
				movementInstance.cleanup();
				movementInstance = null;
			}
			if (soundEffectInstance != null) {
				soundEffectInstance.stop(Game.class);
				soundEffectInstance = null;
			}

			if (shadowSprite != null) {
				shadowSprite.deallocate();
				shadowSprite = null;
			}
			if (bossShields != null) {
				bossShields.deallocate();
				bossShields = null;
			}

			// Remove turrets, kill the lot, moo hahahahah
			if (turret != null) {
				for (Turret t : turret) {
					t.remove();
				}
				turret = null;
			}
			
			if (layersInstance != null) {
				layersInstance.remove();
				layersInstance = null;
			}
		}

		@Override
		public int getDelay() {
			return Util.random(1, 5);
		}

		/**
		 * Bosses get 250 plus 1000 times boss advancement, so 0.5 gives 750. Other types get their
		 * hit points plus advancement times those hit points, so 10 at advancement 0.5 gives 15.
		 * Two-player games then scale the result by the two-player health factor.
		 */
		private void calcHitPoints() {
			LorlenexGameState gameState = lorlenex.Lorlenex.getGameState();
			if (isBoss()) {
				float diff = gameState.getBossAdvancement();
				currentHitPoints = (int)(1000f * diff + 250f);
			} else {
				currentHitPoints = GidrahFeature.this.type.getHitPoints() + (int)(gameState.getAdvancement() * (float)GidrahFeature.this.type.getHitPoints());
			}
			if (Lorlenex.getGameState().isTwoPlayer()) {
				currentHitPoints = (int)(currentHitPoints * gameState.getTwoPlayerHealthFactor());
			}
		}

		@Override
		protected void doRespawn() {
		}
		
		@Override
		protected void doSpawn() {
			// The count is added before the placement checks below, which may remove the instance
			// again straight away.
			Lorlenex.getGameState().addGidrahs(1);
			calcHitPoints();
			
			// Only turrets dangerous at spawn count toward numDangerousTurrets.
			if (turrets != null) {
				turret = new Turret[turrets.getNumResources()];
				for (int i = 0; i < turret.length; i++) {
					turret[i] = new Turret(this, (TurretFeature)turrets.getResource(i));
					turret[i].spawn(GameScreen.getInstance());
					if (turret[i].isDangerous()) {
						numDangerousTurrets++;
					}
				}				
			}
			
			if (isBoss()) {
				// Bosses get proper locations on spawn, not just "offscreen"
				setLocation(Game.getScale() / 2 + 8f, Game.getScale() / 2);
				setSpawnFrom(BOSS_SPAWN_DURATION, 0, Game.getScale() / 2 + getRadius());
				bossShields = GameScreen.getInstance().allocateSprite(this);
				bossShields.setAppearance(Res.getBossShields(1f));
				bossShields.setScale(FPMath.HALF);
				
				// Initialise boss speech
				bossSpeech = new ArrayList<ALBuffer>(32);
			} else {
				float distance = 0f;
				int proposedTileX = MovementFeature.calcTileX(getX());
				int proposedTileY = MovementFeature.calcTileY(getY());
				
				// Only missiles and orbiters may spawn onto walls
				if (!isMissile() && !isOrbiter()) {
					if (Lorlenex.getGameState().getMap().isOccupied(proposedTileX, proposedTileY)) {
						remove();
						return;
					}
				}
				
				// Don't allow the player to be near spawning puppies
				float dx = getX() - Lorlenex.getGameState().getPlayer().getX();
				float dy = getY() - Lorlenex.getGameState().getPlayer().getY();
				distance = (float)Math.sqrt(dx*dx + dy*dy); 
				if (distance < SAFE_DISTANCE) {
					remove();
					return;
				}

				// Spawn ground split effect or warp effect as appropriate
				if (GidrahFeature.this.spawningEmitter != null) {
					spawningEmitterInstance = GidrahFeature.this.spawningEmitter.spawn(GameScreen.getInstance());
					if (isSpawned()) {
						spawningEmitterInstance.setLocation(spawnFromPointX, spawnFromPointY);
					} else {
						spawningEmitterInstance.setLocation(getX(), getY());
					}
				}

				// Instances that start offscreen skip the spawn effect, go alive and fade in.
				// Others get a spawn effect coloured by difficulty and stay hidden until the wait
				// phase shows them; slid-in children get the effect at their source point.
				if (startOffscreen) {
					fadeInTick = FADE_IN_DURATION;
					phase = PHASE_ALIVE;
				} else {
					// Spawn effect
					int d = Math.min(SPAWN_COLOR.length-1, GidrahFeature.this.difficulty);
					if (isSpawned()) {
						spawnEffect = new SpawnEffect(spawnFromPointX, spawnFromPointY, SPAWN_COLOR[d], 40, true);
					} else if (isMissile() || isOrbiter()) {
						spawnEffect = new SpawnEffect(getX(), getY(), SPAWN_COLOR[d], 40, true);
					} else {
						spawnEffect = new SpawnEffect(getX(), getY(), SPAWN_COLOR[d], 20, false);
					}
					spawnEffect.spawn(GameScreen.getInstance());
	
					// Gidrah spawn sound
					Game.allocateSound((ALBuffer)Resources.get("slurpIn.buffer"));
					setVisible(false);
				}
			}

			// Appearance
			if (animationAppearance != null) {
				setAppearance(animationAppearance);
				
				// Shadow sprite
				shadowSprite = GameScreen.getInstance().allocateSprite(this);
				shadowSprite.setAppearance(isMissile() ? lorlenex.Res.getMissileShadow() : lorlenex.Res.getShadow());
				shadowSprite.setScale(FPMath.fpValue(shadowScale));
				shadowSprite.setLayer(-1);
			} else if (layersResource != null) {
				layersInstance = new SimpleThingWithLayers(GameScreen.getInstance());
				layersInstance.requestSetAppearance(layersResource);
			}

			// Create brain
			if (GidrahFeature.this.brain != null) {
				brainInstance = GidrahFeature.this.brain.spawn(this);
			}
			
			// Movement
			if (GidrahFeature.this.movement != null) {
				movementInstance = GidrahFeature.this.movement.spawn();
				movementInstance.init(this);
			}
			
			// Pods
			if (GidrahFeature.this.pod != null) {
				podInstance = GidrahFeature.this.pod.spawn(this);
			}
			
			// Shields
			if (GidrahFeature.this.shield != null) {
				shieldInstance = GidrahFeature.this.shield.spawn(this);
			}
			
			// Set only after the setup has finished; the early removals above leave it false.
			spawned = true;
			// Written to the shared feature; level 25 gives 2.
			GidrahFeature.this.level = (Lorlenex.getGameState().getLevel() - 1) / 10;
		}

		@Override
		public void setStartOffscreen() {
			startOffscreen = true;
			// Picks one of four edges and a tile from INSET to 17 along it, then places the
			// instance at that edge's fixed coordinate. Example: tile 5 on the top edge gives x 88
			// and y 320.
			int edge = Util.random(0, 3);
			float x, y;
			switch (edge) {
			case 0:
				// From top
				x = Util.random(INSET, 17) * 16f + 8f;
				y = 320f;
				break;
			case 1:
				// From bottom
				x = Util.random(INSET, 17) * 16f + 8f;
				y = -16f;
				break;
			case 2:
				// From right
				x = 328f;
				y = Util.random(INSET, 17) * 16f;
				break;
			case 3:
				// From left
				x = -8f;
				y = Util.random(INSET, 17) * 16f;
				break;
			default:
				// Messed up
				assert false;
				x = y = 0f;
				break;
			}

			setLocation(x, y);
		}

		private void setSpawnLocation() {
			int inset = isBoss() ? BOSS_INSET : INSET;
			float x = Util.random(inset, 19 - inset * 2) * 16f + 8f;
			float y = Util.random(inset, 19 - inset * 2) * 16f;
			setLocation(x, y);
		}

		@Override
		public Movement getMovement() {
			return movementInstance;
		}

		@Override
		public void setMovement(Movement newMovement) {
			// The old movement is cleaned up only when a different object replaces it; the new
			// movement is then initialised against this instance.
			if (newMovement != movementInstance && movementInstance != null) {
				movementInstance.cleanup();
			}
			movementInstance = newMovement;
			if (newMovement != null) {
				newMovement.init(this);
			}
		}

		@Override
		public boolean isArmoured() {
			// Bosses and turreted gidrahs are always armoured
			if (turret != null || isBoss()) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Call this once the instance stands at its target: the target is the current location,
		 * and the source is that location plus (x, y).
		 */
		@Override
		public void setSpawnFrom(int ticks, float x, float y) {
			
			// This gidrah will slowly move into place based on x, y offset
			spawnFromTick = ticks;
			spawnFromTicks = ticks;
			
			// Where we're spawning from
			spawnFromPointX = getX() + x;
			spawnFromPointY = getY() + y;
			
			// Where the gidrah wants to hang around on screen
			spawnToPointX = getX();
			spawnToPointY = getY();
		}

		@Override
		public boolean isShielded() {
			if (shieldInstance != null) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean isMissile() {
			// Exact class match, so a subclass of the missile movement does not count as a
			// missile; the same holds for orbiters below.
			if (GidrahFeature.this.movement != null) {
				if (GidrahFeature.this.movement.getClass() == MissileMovementFeature.class) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isOrbiter() {
			if (GidrahFeature.this.movement != null) {
				if (GidrahFeature.this.movement.getClass() == OrbitMovementFeature.class) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isSpawned() {
			// True once setSpawnFrom has been called with a positive tick count, including after
			// the slide has ended.
			if (spawnFromTicks > 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setParent(Gidrah parent) {
			parentGidrah = parent;
		}

		@Override
		public Gidrah getParent() {
			return parentGidrah;
		}

		@Override
		public void setStillAppearance(boolean still) {
			// Does nothing when the feature has neither still variant; layered instances switch
			// layers, and sprite instances switch animation.
			if (stillAnimationAppearance == null && stillLayersResource == null) {
				return;
			}
			if (layersInstance != null) {
				layersInstance.requestSetAppearance(still ? stillLayersResource : layersResource);
			} else if (animationAppearance != null) {
				setAppearance(still ? stillAnimationAppearance : animationAppearance);
			}
		}

		@Override
		public void setLayersAngle(int angle) {
			if (layersInstance != null) {
				collisionAngle = angle;
				layersInstance.setAngle(angle);
			}
		}		
	}

	/**
	 * Constructor for GidrahFeature.
	 * @param name
	 */
	public GidrahFeature(String name) {
		super(name);

		setAutoCreated();
	}

	/**
	 * Create a new instance of the gidrah.
	 * 
	 * @return
	 */
	public final Gidrah newInstance() {
		// The instance is not spawned here; callers either spawn it or queue it.
		return new GidrahInstance();
	}

	/**
	 * Register boss gidrahs.
	 */
	@Override
	protected void doRegister() {
		// Boss features are collected in registration order; createBosses rotates through that
		// list.
		if (type == GidrahType.BOSS) {
			BOSS.add(this);
		}
	}

	/**
	 * Create a bunch of gidrahs for an assault wave
	 * 
	 */
	public static void createAssault(int type, int number, List<Gidrah> queue) {
		// The type wraps around the assault list, so with 4 entries type 6 uses entry 2. Every
		// instance is marked to start offscreen and is queued, not spawned.
		ResourceArray assaultGids = (ResourceArray)Resources.get("assault.gidrahs");
		int maxAssaultGids = assaultGids.getNumResources();
		
		// Wrap the assault type around the available assaults
		type %= maxAssaultGids;
		
		GidrahFeature gf = (GidrahFeature)assaultGids.getResource(type);
		for (int i = 0; i < number; i++) {
			Gidrah g = gf.newInstance();
			g.setStartOffscreen();
			queue.add(g);
		}
	}

	/**
	 * Create bosses
	 * 
	 */
	public static void createBosses() {
		// Uses the zero-based level. The first boss index advances every LEVELS_PER_BOSS levels,
		// and the count grows by one after each full cycle through the bosses. Example: with 10
		// levels per boss and 4 bosses, level 45 gives two bosses, at indices 0 and 1.
		int level = lorlenex.Lorlenex.getGameState().getLevel() - 1;
		int numBosses = 1 + level / (LorlenexGameState.LEVELS_PER_BOSS * BOSS.size());
		int boss = (level / LorlenexGameState.LEVELS_PER_BOSS) % BOSS.size();
		for (int i = 0; i < numBosses; i++) {
			GidrahFeature gf = BOSS.get(boss++);
			boss %= BOSS.size();
			Gidrah g = gf.newInstance();
			g.spawn(GameScreen.getInstance());
		}
	}

	/**
	 * @return the spawnSound
	 */
	public ALBuffer getSpawnSound() {
		return spawnSoundResource;
	}

	/**
	 * @return the type
	 */
	public GidrahType getType() {
		return type;
	}
	
	/**
	 * @return Returns the offscreen.
	 */
	public boolean isOffscreen() {
		return offscreen;
	}

	public MovementFeature getMovementFeature() {
		return movement;
	}
	
	public boolean isExcluded(GidrahFeature test) {
		return isExcluded(test.getName());
	}
	
	/**
	 * Linear scan comparing names by content; reaching the end or a null slot means not excluded.
	 */
	public boolean isExcluded(String test) {
		if (exclusions == null) {
			return false;
		}
		int i = -1;

		do {
			i++;
			if (i >= exclusions.getNumResources()) {
				return false;
			}

			// Stop at the first empty slot
			if (exclusions.getResource(i) == null) {
				return false;
			}
		} while (!exclusions.getResource(i).getName().contentEquals(test));
		
		return true;
	}
	
	/**
	 * -1 tells a feature with no exclusion list apart from one whose list is empty.
	 */
	public int getNumExclusions() {
		if (exclusions == null) {
			return -1;
		}
		return exclusions.getNumResources();
	}

	public int getMinLevel() {
		return minLevel;
	}
}
