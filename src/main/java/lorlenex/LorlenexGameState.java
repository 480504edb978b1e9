/*
 * Runs one game session: it holds score, money, upgrades and pets, owns the list of live entities,
 * and moves through a phase state machine of play, wait and shop, boss, challenge and game over.
 * Each tick() first ticks every entity and checks collisions, then hands off to the handler for
 * the current phase. During play, tickBots and nextWave take gidrah features from a list that
 * buildWaves fills, and spawnWave lays each wave out with a formation plotter into a queue that
 * tickQueues releases one gidrah at a time. Fields marked @Checkpoint are saved by reflection into
 * a Preferences node after boss levels and read back by loadCheckpoint when a later world is
 * chosen. Counters kept by entity callbacks (numGidrahs, numDots, numSaucers) decide when a level
 * is clear.
 */
package lorlenex;

import com.shavenpuppy.jglib.Point2f;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.OpenLinearInterpolator;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.puppygames.applet.Game;
import net.puppygames.applet.GameState;
import net.puppygames.applet.MiniGame;
import net.puppygames.applet.PrizeFeature;
import net.puppygames.applet.effects.LabelEffect;
import net.puppygames.steam.Steam;
import net.puppygames.steam.SteamException;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;

import lorlenex.entities.Buff;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.DotType;
import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.entities.Saucer;
import lorlenex.entities.SaucerType;
import lorlenex.entities.Turret;
import lorlenex.features.BulletFeature;
import lorlenex.features.FruitFeature;
import lorlenex.features.GidrahFeature;
import lorlenex.features.PetFeature;
import lorlenex.features.WorldFeature;

import riven.classpath.FastMath;

/**
 * GameState.  Also handles most core game logic
 */
public class LorlenexGameState extends GameState {

	private static final long serialVersionUID = 1L;

	/**
	 * Ticks spent in PHASE_CHALLENGE_BEGIN before challenge saucers start; measured with the
	 * phase-local tick, which setPhase zeroes.
	 */
	private static final int CHALLENGE_BEGIN_DURATION = 360;
	/**
	 * Base challenge length in ticks; getChallengeDuration interpolates from this value to twice
	 * it using level / 100 as the fraction.
	 */
	private static final int CHALLENGE_DURATION = 900;			// Default for level 0
	private static final int NERF_CHALLENGE_DURATION = 600;	// Default for level 0
	/**
	 * Tick interval between timed challenge saucer spawns; getChallengeSpawnRate subtracts one per
	 * ten levels, with MIN_CHALLENGE_SPAWN_RATE as the floor, so level 70 gives 33 and level 140
	 * gives 30 rather than 26.
	 */
	private static final int CHALLENGE_SPAWN_RATE = 40;		// Default for level 0
	private static final int MIN_CHALLENGE_SPAWN_RATE = 30;
	private static final int NERF_CHALLENGE_SPAWN_RATE = 40;	// Default for level 0
	private static final int MIN_NERF_CHALLENGE_SPAWN_RATE = 30;
	private static final int CHALLENGE_END_DURATION = 360;
	private static final int BOTS_PER_ASSAULT = 26;
	private static final float BOTS_PER_LEVEL_IN_ASSAULT = 3.5f;
	/**
	 * addScore grants a bonus each time the score crosses a multiple of this value.
	 */
	private static final int SCORE_PER_BONUS = 1000000;
	/**
	 * Multiplies every getAdvancement and getBossAdvancement result while a second player is
	 * present.
	 */
	public static final float TWO_PLAYER_DIFFICULTY_FACTOR = 1.67f;
	public static final float TWO_PLAYER_HEALTH_FACTOR = 2f;

	/**
	 * tickWait counts waitTick up to this value and then returns to PHASE_PLAY; the shop opens at
	 * waitTick 0 and the next level begins at waitTick 1.
	 */
	private static final int WAIT_DURATION = 240;
	/**
	 * The waitTick value at which tickWait repairs defence drones, if the drone repair upgrade is
	 * owned.
	 */
	private static final int DRONE_REPAIR_DURATION = 120;
	/**
	 * Number of ticks in PHASE_GAMEOVER before tickGameOver ends the game.
	 */
	private static final int GAMEOVER_DURATION = 320;
	private static final int LEVEL_DURATION = 1800;
	/**
	 * Nerf saucers need level > 11, and nerf challenge levels are 11 + 7k with k at least 1, so
	 * 18, 25, 32 and so on.
	 */
	private static final int NERF_APPEARANCE_LEVEL = 11;	// Nerfs appear after this many levels
	/**
	 * Normal saucers appear from level 3, because the test is level > 2.
	 */
	private static final int SAUCER_APPEARANCE_LEVEL = 2;	// Saucers appear after this many levels
	/**
	 * Fruit appears from level 4.
	 */
	private static final int FRUIT_APPEARANCE_LEVEL = 3;
	/**
	 * DRONES_TO_SPAWN through EXOTICS_PER_LEVEL set per-level budgets in dot value: getMaxDrones
	 * is 800 + 10 * level, so level 5 allows 850 of drone value, 650 of support value and 300 of
	 * exotic value.
	 */
	private static final int DRONES_TO_SPAWN = 800;
	private static final int DRONES_PER_LEVEL = 10;
	private static final int SUPPORTS_TO_SPAWN = 600;
	private static final int SUPPORTS_PER_LEVEL = 10;
	private static final int EXOTICS_TO_SPAWN = 250;
	private static final int EXOTICS_PER_LEVEL = 10;
	/**
	 * incMultiplier stops at this value and awards a medal on reaching it.
	 */
	private static final int MAX_MULTIPLIER = 5;

	/**
	 * Pet targeting radius, indexed by petRange; for example petRange 2 gives 96. Any index
	 * outside 0..4 would overrun the array.
	 */
	private static final float[] PET_RANGE = new float[] { 64, 80, 96, 112, 128 };

	private static int randomGidrahOffset;

	public static final int MAX_SHIELDS = 10;
	public static final int MAX_SMARTBOMBS = 3;
	public static final int MAX_PET_LEVEL = 4;
	public static final int MAX_PET_RANGE = PET_RANGE.length;
	/**
	 * Levels 10, 20, 30 and so on are boss levels, and they are also where checkpoints are
	 * written.
	 */
	public static final int LEVELS_PER_BOSS = 10;

	/**
	 * Challenge levels are multiples of 7. Assault levels are multiples of 5 that are not
	 * multiples of 10, so 5, 15, 25 and so on; a level such as 35 is both an assault and a
	 * challenge level.
	 */
	private static final int LEVELS_PER_CHALLENGE = 7;
	private static final int LEVELS_PER_NERF_CHALLENGE = 7;
	private static final int LEVELS_PER_ASSAULT = 5;

	/**
	 * Saucers, nerfs and fruit are scheduled by the total gidrahsShot. After each spawn the
	 * threshold moves on by rate plus adjust; adjust grows by 1 each time for saucers and fruit
	 * and stays 0 for nerfs.
	 */
	private static final int SAUCER_SPAWN_RATE = 100;
	private static final int SAUCER_SPAWN_ADJUST = 1;
	private static final int NERF_SPAWN_RATE = 175;
	private static final int NERF_SPAWN_ADJUST = 0;
	private static final int FRUIT_SPAWN_RATE = 80;
	private static final int FRUIT_SPAWN_ADJUST = 1;

	/** Maximum number of checkpoints */
	private static final int MAX_CHECKPOINTS = 12;

	/** Hints already shown */
	private final Set<String> hints = new HashSet<>();

	@Checkpoint private int score;
	@Checkpoint private int money;
	/**
	 * Starts at 3. addScore bonuses cap it at MAX_SHIELDS, and tickWait and openShop do nothing
	 * while it is negative.
	 */
	@Checkpoint private int shields = 3;
	@Checkpoint private int power = 0;
	@Checkpoint private int shootyPets;
	@Checkpoint private int laserPets;
	@Checkpoint private int rocketPets;
	// NOT part of checkpoint because they're handled separately
	private Pet shootyPet;
	/**
	 * Pet instances are created lazily by the initXPet methods once their count is above zero, and
	 * they save their own checkpoint data.
	 */
	private Pet laserPet;
	private Pet rocketPet;

	// Fruit stats
	private int collectedFruit;
	/**
	 * collectedFruit goes up and down with addCollectedFruit and onCollectedFruitRemoved.
	 * consecutiveCollectedFruit is zeroed by onMissedFruit. totalCollectedFruit and
	 * detonatedBombFruit only drive medal thresholds.
	 */
	private int consecutiveCollectedFruit;
	private int totalCollectedFruit;
	private int detonatedBombFruit;

	/**
	 * The shop writes and reads its own checkpoint data alongside this class's fields.
	 */
	private final Shop shop = new AltShop5(this);
	@Checkpoint private int smartBombs = 0;

	/**
	 * Ranges from 1 to MAX_MULTIPLIER. It rises by one on every nextLevel, drops to 1 in
	 * deactivateBonus, and also picks the fruit type spawned.
	 */
	private int multiplier = 1;

	/**
	 * Total kills across the game, checkpointed. The saucer, nerf and fruit schedules compare it
	 * against their thresholds.
	 */
	@Checkpoint
	private int gidrahsShot;
	/**
	 * Adjusted by addMissile and removeMissile, and zeroed at init and at every new level.
	 */
	private int missilesActive;
	/**
	 * Kills this level; getTimeRemaining measures level progress from it and nextLevel zeroes it.
	 */
	private int gidrahsShotThisLevel;

	/**
	 * Every live entity, registered through addEntity. The tick and update loops remove inactive
	 * entries in place.
	 */
	private final ArrayList<Entity> entities = new ArrayList<>();
	/**
	 * Gidrah features waiting to become waves. nextWave takes entries from the end, buildWaves
	 * refills the list when it is empty, and nextLevel clears it.
	 */
	private final List<GidrahFeature> gidrahsToSpawn = new ArrayList<>();
	/**
	 * Phase-local counter that setPhase resets to 0 on every phase change; the timed phases
	 * measure their durations with it.
	 */
	private int tick;
	/**
	 * Ticks left before tickQueues releases the next queued gidrah.
	 */
	private int spawnTick;
	/**
	 * Counts down during play; at zero tickBots forces the next wave. It is reset to 450 after
	 * each on-screen formation and at each new level.
	 */
	private int waveTick;
	private int level;
	private int phase;
	/**
	 * Step counter for PHASE_WAIT. tickBoss sets it to -600, so 600 ticks pass before the shop
	 * opens after a boss.
	 */
	private int waitTick;
	private Player player1;
	private Player player2;
	/**
	 * saucerSpawn, nerfSpawn and fruitSpawn hold the gidrahsShot value that triggers the next
	 * spawn; 0 means not yet scheduled.
	 */
	@Checkpoint
	private int saucerSpawn;
	@Checkpoint
	private int saucerAdjust;
	@Checkpoint
	private int nerfSpawn;
	@Checkpoint
	private int nerfAdjust;
	@Checkpoint
	private int fruitSpawn;
	@Checkpoint
	private int fruitAdjust;
	/**
	 * Lifetime counters that only drive medal thresholds.
	 */
	private int smartbombsUsed;
	private int dotsEaten;
	private int fruitsEaten;
	/**
	 * Challenge counters, zeroed by resetChallenge. A challenge ends only once saucersRemoved
	 * catches up with saucersSpawned.
	 */
	private int saucersSpawned = 0;
	private int saucersShot = 0;
	private int saucersRemoved = 0;
	/**
	 * Live counts kept by entity callbacks; fruit is counted in numGidrahs. isLevelClear needs all
	 * three at zero and an empty queue.
	 */
	private int numGidrahs = 0;
	private int numDots = 0;
	private int numSaucers = 0;
	/**
	 * Dot value spawned this level per category, compared with getMaxDrones, getMaxSupport and
	 * getMaxExotics; nextLevel zeroes them.
	 */
	private int dronesSpawned;
	private int supportSpawned;
	private int exoticsSpawned;
	/**
	 * Counts wave requests that met an exhausted budget. tickPlay leaves play once it reaches 3,
	 * and assault levels set it to 3 directly when their budget runs out.
	 */
	private int allUsedUp;
	/**
	 * Value offered and value collected this level; nextLevel appends collected / potential to ltd
	 * and then zeroes both.
	 */
	private int potential;
	private int collected;
	private GameMap map;
	/**
	 * Recent efficiency ratios, oldest first. After init and after each calcBaseDifficulty it
	 * holds exactly three, which maybeCheckpoint relies on when it reads indexes 0 to 2.
	 */
	private final List<Float> ltd = new ArrayList<>();
	/**
	 * Weighted average of ltd, worked out by calcBaseDifficulty.
	 */
	private float baseDifficulty;
	/**
	 * Gidrahs already built and positioned, released in FIFO order by tickQueues.
	 */
	private final List<Gidrah> queue = new ArrayList<>(32);

	/**
	 * Values for phase; tick() chooses the handler with a switch on them.
	 */
	public static final int PHASE_WAIT = 0;
	public static final int PHASE_PLAY = 1;
	public static final int PHASE_WAIT_FOR_BOSS = 2;
	public static final int PHASE_BOSS = 3;
	public static final int PHASE_NOTHING = 4;
	public static final int PHASE_GAMEOVER = 5;
	public static final int PHASE_WAIT_FOR_CHALLENGE = 6;
	public static final int PHASE_CHALLENGE_BEGIN = 7;
	public static final int PHASE_CHALLENGE = 8;
	public static final int PHASE_CHALLENGE_END = 9;

	/**
	 * Minimum levels for buying each pet; checkXPetUnlock compares level with them.
	 */
	public static final int SHOOTY_PET_LEVEL_LOCK = 5;
	public static final int LASER_PET_LEVEL_LOCK = 15;
	public static final int ROCKET_PET_LEVEL_LOCK = 25;

	@Checkpoint private int shockSystem;
	@Checkpoint private int slurpRange;
	@Checkpoint private int smartDrones;
	@Checkpoint private int turboPower;
	@Checkpoint private int turboRecharge;
	@Checkpoint private boolean quantumShift;
	@Checkpoint private int plasmaGrenades;
	@Checkpoint private int plasmaRecharge;
	@Checkpoint private boolean autoSmarts;
	@Checkpoint private boolean contactGrenades;
	@Checkpoint private boolean droneRepair;
	@Checkpoint private int petRange;
	@Checkpoint private boolean petLevelup;
	@Checkpoint private boolean bombFruit;
	@Checkpoint private boolean shootyPetUnlock;
	@Checkpoint private boolean laserPetUnlock;
	@Checkpoint private boolean rocketPetUnlock;
	@Checkpoint private boolean shockSystemUnlock;
	@Checkpoint private boolean slurpRangeUnlock;
	@Checkpoint private boolean smartDronesUnlock;
	@Checkpoint private boolean turboPowerUnlock;
	@Checkpoint private boolean turboRechargeUnlock;
	@Checkpoint private boolean quantumShiftUnlock;
	@Checkpoint private boolean plasmaGrenadesUnlock;
	@Checkpoint private boolean plasmaRechargeUnlock;
	@Checkpoint private boolean autoSmartsUnlock;
	@Checkpoint private boolean contactGrenadesUnlock;
	@Checkpoint private boolean droneRepairUnlock;
	@Checkpoint private boolean petRangeUnlock;
	@Checkpoint private boolean petLevelupUnlock;
	@Checkpoint private boolean bombFruitUnlock;

	/**
	 * Count of live defence drones, kept through addDefenceDrones. It is checkpointed, and
	 * loadCheckpoint respawns that many drones.
	 */
	@Checkpoint private int defenceDrones;

	/**
	 * Drones ever added, counted by incTotalDefenceDrones and not checkpointed.
	 */
	private int totalDefenceDrones;
	/**
	 * Chooses exotic or support in testSpawnWave, and is cleared after every call.
	 */
	private boolean testSpawnExotic;
	/**
	 * Transient, so it is not kept with the object. init and reinit set it; deinit clears it.
	 */
	private transient boolean inited;

	public GameMap getMap() {
		return map;
	}

	/**
	 * Runs in tickWait just before nextLevel, so level is still the level just cleared. It acts
	 * only on boss levels and saves under node level + 1, the first level of the next world;
	 * clearing level 20 writes node "21", which init(2) later loads through loadCheckpoint(21).
	 */
	private void maybeCheckpoint() {
		if (!isBossLevel()) {
			return;
		}

		final Preferences prefs = Game.getRoamingPreferences();
		// The roaming "checkpoint" int holds the best checkpoint level reached. update is true
		// when this one was reached before; the best is then left alone and the label reads
		// UPDATED.
		final boolean update = prefs.getInt("checkpoint", 0) >= level + 1;
		System.out.println("Checkpoint " + level);
		if (!update) {
			prefs.putInt("checkpoint", level + 1);
			System.out.println("Set best checkpoint to " + (level + 1));
		}

		final Preferences checkPoint = prefs.node(String.valueOf(level + 1));
		// Ratios are stored under fixed keys so loadCheckpoint can restore the three entries in
		// order.
		checkPoint.putFloat("ltd0", ltd.get(0).floatValue());
		checkPoint.putFloat("ltd1", ltd.get(1).floatValue());
		checkPoint.putFloat("ltd2", ltd.get(2).floatValue());

		this.shop.writeCheckPoint(checkPoint);

		// String.valueOf turns ints into "12" and booleans into "true", which Preferences.getInt
		// and getBoolean parse back on load.
		final Field[] fields = getClass().getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);
			if (f.getAnnotation(Checkpoint.class) != null) {
				final String name = f.getName();
				try {
					final Object value = f.get(this);
					checkPoint.put(name, String.valueOf(value));
				} catch (Exception e) {
					assert false : e;
				}
			}
		}
		if (shootyPet != null) {
			shootyPet.writeCheckPoint(checkPoint);
		}
		if (laserPet != null) {
			laserPet.writeCheckPoint(checkPoint);
		}
		if (rocketPet != null) {
			rocketPet.writeCheckPoint(checkPoint);
		}
		// Drones are numbered from 1 in entity-list order; loadCheckpoint passes the same 1-based
		// index to each respawned drone.
		int count = 1;
		for (Entity entity : entities) {
			if (entity instanceof DefenceDrone) {
				final DefenceDrone drone = (DefenceDrone) entity;
				drone.writeCheckPoint(checkPoint, count++);
			}
		}

		// Preferences are flushed before the label appears, so the save does not depend on later
		// game flow.
		Game.flushPrefs();

		// No label is shown at or beyond the last checkpoint level, 120.
		if (level < getMaxCheckpointLevel()) {
			final LabelEffect label = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "CHECKPOINT " + (update ? "UPDATED" : "REACHED"), ReadableColor.YELLOW, ReadableColor.RED, 30, 120);
			label.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 65);
			label.setVisible(true);
			label.spawn(GameScreen.getInstance());
		}
	}

	/**
	 * Always sets level. It then returns early for level 1, for a level that does not follow a
	 * boss level, or for one past 120; level 21 follows boss level 20 and loads node "21". A
	 * missing node leaves the fresh defaults in place at the chosen level.
	 */
	private void loadCheckpoint(final int level) {
		this.level = level;

		if (level == 1 || !isBossLevel0(level - 1) || level > getMaxCheckpointLevel()) {
			return;
		}

		try {
			if (!Game.getRoamingPreferences().nodeExists(String.valueOf(level))) {
				System.out.println("No checkpoint data available for level " + level);
				return;
			}
		} catch (BackingStoreException e) {
			e.printStackTrace(System.err);
			return;
		}

		final Preferences checkPoint = Game.getRoamingPreferences().node(String.valueOf(level));
		// Existing ratios are replaced; missing keys default to the neutral 0.5.
		ltd.clear();
		ltd.add(Float.valueOf(checkPoint.getFloat("ltd0", 0.5f)));
		ltd.add(Float.valueOf(checkPoint.getFloat("ltd1", 0.5f)));
		ltd.add(Float.valueOf(checkPoint.getFloat("ltd2", 0.5f)));

		this.shop.readCheckPoint(checkPoint);

		final Field[] fields = getClass().getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);
			if (f.getAnnotation(Checkpoint.class) != null) {
				final String name = f.getName();
				try {
					// setInt is tried first. On a boolean field it throws, so the fallback
					// setBoolean runs; missing keys give 0 or false.
					f.setInt(this, checkPoint.getInt(name, 0));
				} catch (Exception e1) {
					try {
						f.setBoolean(this, checkPoint.getBoolean(name, false));
					} catch (Exception e2) {
						assert false : e1 + "\n" + e2;
					}
				}
			}
		}
		// Pets must be recreated and given to a player before they can restore their own saved
		// state, and this needs player1 to exist already.
		if (shootyPets > 0) {
			initShootyPet();
			shootyPet.loadCheckPoint(checkPoint);
		}
		if (laserPets > 0) {
			initLaserPet();
			laserPet.loadCheckPoint(checkPoint);
		}
		if (rocketPets > 0) {
			initRocketPet();
			rocketPet.loadCheckPoint(checkPoint);
		}
		if (defenceDrones > 0) {
			// defenceDrones is zeroed and then rebuilt. This relies on each spawned drone adding
			// itself back through addDefenceDrones.
			int limit = defenceDrones;
			int count = 0;
			defenceDrones = 0;
			while (++count <= limit) {
				// Each drone is tied to player 1 and loaded with the same 1-based index that
				// maybeCheckpoint wrote.
				DefenceDrone drone = new DefenceDrone(getPlayer(1));
				drone.spawn(GameScreen.getInstance());
				drone.loadCheckPoint(checkPoint, count);
			}
		}
	}

	/**
	 * A world choice is offered only when the best checkpoint reaches at least level 10;
	 * getMaxCheckpointWorld turns 21 into 2.
	 */
	public void init() {
		if (getMaxCheckpointWorld() > 0) {
			SelectWorldScreen.show();
		} else {
			init(0);
		}
	}

	/**
	 * Starts a new game in the given world. player1 must be spawned before loadCheckpoint, because
	 * restoring pets and drones hands them to player 1; world 0 calls loadCheckpoint(1), which
	 * only sets level.
	 */
	public void init(final int world) {
		GameScreen.beginGame(this);

		entities.clear();

		numGidrahs = 0;
		missilesActive = 0;
		player1 = new Player();
		player1.spawn(GameScreen.getInstance());

		// Load the checkpoint for the first level of the chosen world
		loadCheckpoint((world * 10) + 1);

		// A fresh GameMap is built for each game.
		map = new GameMap();

		// Gives 450 ticks before tickBots forces the first wave, unless the live count falls below
		// getMinGidrahs first.
		waveTick = 450;

		setPhase(PHASE_PLAY);

		// Neutral ratios fill in when no checkpoint ratios were loaded.
		while (this.ltd.size() < 3) {
			this.ltd.add(Float.valueOf(0.5f));
		}

		// Must follow the padding above, because calcBaseDifficulty weights three entries.
		calcBaseDifficulty();

		EnemyBullet.reset();
		GameScreen.initBackground();

		doInitMessages("PREPARE TO DIE", "Hit ESC to save game and quit");

		// A pending prize is redeemed once and then cleared, so it cannot apply to a second game.
		final PrizeFeature prize = MiniGame.getPrize();
		if (prize != null) {
			prize.redeem();
			MiniGame.setPrize(null);
		}

		inited = true;
	}

	/**
	 * Does nothing with no shooty pets or when the pet already exists. In a two-player game a coin
	 * flip decides which player holds it.
	 */
	private void initShootyPet() {
		if (shootyPets == 0) {
			return;
		}
		if (shootyPet == null) {
			shootyPet = PetFeature.getPet(0).spawn();
			if (player2 == null) {
				player1.collect(shootyPet);
			} else {
				if (Util.random() >= 0.5f) {
					player1.collect(shootyPet);
				} else {
					player2.collect(shootyPet);
				}
			}
		}
	}

	/**
	 * The laser pet, like the rocket pet below, always goes to player 1.
	 */
	private void initLaserPet() {
		if (laserPets == 0) {
			return;
		}
		if (laserPet == null) {
			laserPet = PetFeature.getPet(1).spawn();
			player1.collect(laserPet);
		}
	}

	private void initRocketPet() {
		if (rocketPets == 0) {
			return;
		}
		if (rocketPet == null) {
			rocketPet = PetFeature.getPet(2).spawn();
			player1.collect(rocketPet);
		}
	}

	/**
	 * Shows the big label in the centre and the small one 40 units lower after a 30-tick delay,
	 * then prints the console greeting.
	 */
	private void doInitMessages(final String big, final String small) {
		final LabelEffect newLevelEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), big, ReadableColor.WHITE, ReadableColor.RED, 40, 160);
		newLevelEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2);
		newLevelEffect.setVisible(true);
		newLevelEffect.spawn(GameScreen.getInstance());
		final LabelEffect hintEffect = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), small, ReadableColor.WHITE, ReadableColor.RED, 40, 160);
		hintEffect.setDelay(30);
		hintEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 40);
		hintEffect.setVisible(true);
		hintEffect.spawn(GameScreen.getInstance());

		Console.writeln("Humanoid boot sequence initiated.");
		Console.writeln("Help systems activated.");
		Console.writeln("Useful information will be output here.");
	}

	/**
	 * Resumes an existing state: each entity is respawned so it registers with the screen again.
	 * If player 1 is missing or inactive, the game ends at once.
	 */
	public void reinit() {
		GameScreen.beginGame(this);

		doInitMessages("RESUMING GAME", "Hit ESC to save game and quit");

		// Respawn entities so they register again
		for (Entity entity : entities) {
			entity.respawn(GameScreen.getInstance());
		}

		GameScreen.initBackground();
		if (player1 == null || !player1.isActive()) {
			MiniGame.endGame();
		}

		inited = true;
	}

	/**
	 * Ticks all entities, checks collisions and lets a second player join
	 */
	private void tickAllEntities() {
		// The index advances only when an entity is kept, so removals do not skip the next entry.
		// Entities already inactive are removed without being ticked.
		for (int i = 0; i < entities.size();) {
			Entity entity = entities.get(i);
			if (entity.isActive()) {
				entity.tick();
				// See if it's still active
				if (!entity.isActive()) {
					entities.remove(i);
				} else {
					i++;
				}
			} else {
				entities.remove(i);
			}
		}
		// Collisions are checked once, after every entity has moved this tick.
		Entity.checkCollisions();

		// A second player may join only during play and only while there is one player.
		if (phase == PHASE_PLAY && player2 == null) {
			final int p1c;
			final int testStart;
			final int testEnd;
			// Chooses which controllers to poll: with no controller for player 1 (-1) both 0 and 1
			// are tried; otherwise only the other one, so p1c 0 tests 1 and any other index tests
			// 0.
			p1c = player1.getControllerIndex();
			if (p1c == -1) {
				testStart = 0;
				testEnd = 1;
			} else {
				testStart = p1c == 0 ? 1 : 0;
				testEnd = testStart;
			}
			for (int i = testStart; i <= testEnd; i++) {
				// The non-short-circuit | evaluates both button checks; either the start button or
				// button 0 spawns player 2 on that controller.
				if (player2 == null && Game.getController(i) != null
						&& (Lorlenex.isStartButtonPressed(Game.getController(i)) | Game.getController(i).isButtonPressed(0))) {
					spawnPlayer2(i);
					break;
				}
			}
		}

	}

	/**
	 * Update display
	 */
	public void update() {
		// Updates only active entities; inactive ones are removed here too, so update stays valid
		// even if it runs before a tick.
		for (int i = 0; i < entities.size();) {
			final Entity entity = entities.get(i);
			if (entity.isActive()) {
				entity.update();
				i++;
			} else {
				entities.remove(i);
			}
		}
	}

	void cleanup() {
		
		// Every entity gets remove() before the list is cleared and the Entity registry is reset.
		for (int i = 0; i < entities.size(); i++) {
			Entity entity = entities.get(i);
			entity.remove();
		}
		entities.clear();
		Entity.reset();
	}
	
	void tick() {
		// Entities tick before the phase handler, so phase logic sees counts after this tick's
		// collisions.
		tickAllEntities();		
		
		switch (phase) {
			case PHASE_WAIT:
				tickWait();
				break;
	
			case PHASE_PLAY:
				tickPlay();
				break;
	
			case PHASE_WAIT_FOR_BOSS:
				tickWaitForBoss();
				break;
	
			case PHASE_BOSS:
				tickBoss();
				break;
				
			case PHASE_NOTHING:
				// Nothing to do
				break;
	
			case PHASE_GAMEOVER:
				tickGameOver();
				break;
	
			case PHASE_WAIT_FOR_CHALLENGE:
				tickWaitForChallenge();
				break;
								
			case PHASE_CHALLENGE_BEGIN:
				tickChallengeBegin();
				break;
				
			case PHASE_CHALLENGE:
				tickChallenge();
				break;
				
			case PHASE_CHALLENGE_END:
				tickChallengeEnd();
				break;
	
			default:
				assert false : "Unknown phase " + phase;
		}		
	}

	/**
	 * Returns true during the play phase
	 */
	public boolean isPlaying() {
		if (phase == PHASE_PLAY) {
			return true;
		}
		return false;
	}

	/**
	 * True only in PHASE_WAIT, the stretch after play and before the shop and next level.
	 */
	public boolean isLevelTimedOut() {
		if (phase == PHASE_WAIT) {
			return true;
		}
		return false;
	}

	public boolean isChallengeMode() {
		if (phase == PHASE_CHALLENGE_BEGIN || phase == PHASE_CHALLENGE_END || phase == PHASE_CHALLENGE) {
			return true;
		}
		return false;
 	}
	
	/**
	 * Level 5 and 15 qualify; level 10 does not, because boss levels take priority.
	 */
	public boolean isAssaultLevel() {
		if ((level % LEVELS_PER_ASSAULT == 0) && (level % LEVELS_PER_BOSS) != 0) {
			return true;
		}
		return false;
	}
	
	public void onGameOver() {
		setPhase(PHASE_GAMEOVER);
	}

	/**
	 * Tick while playing
	 */
	private void tickPlay() {
		// While the screen is opening, nothing advances, not even tick.
		final GameScreen gameScreen = GameScreen.getInstance();
		if (gameScreen.isOpening()) {
			return;
		}
		tick++;
		// Fades the progress display out over the first 127 ticks of play at alpha 255 - 2 * tick,
		// so tick 64 gives 127. At tick 128 the group is hidden and its instance cleaned up.
		if (tick < 128 && gameScreen.getArea("progress").isVisible()) {
			gameScreen.setGroupAlpha("progress", 255 - tick * 2);
			if (gameScreen.progressInstance != null) {
				gameScreen.progressInstance.setAlpha(255 - tick * 2);
			}
		} else if (tick == 128 && gameScreen.getArea("progress").isVisible()) {
			gameScreen.setGroupVisible("progress", false);
			if (gameScreen.progressInstance != null) {
				gameScreen.progressInstance.cleanup();
				gameScreen.progressInstance = null;
			}
		}

		// Queued gidrahs are released before new waves are requested, so the count tickBots checks
		// includes them.
		tickQueues();

		tickBots();
		tickSaucers();
		tickNerfs();
		tickFruit();
		
		// Boss is tested before challenge, so level 70, which matches both, goes to the boss wait.
		// Only the plain wait resets waitTick to 0 here.
		if (allUsedUp == 3) {
			if (isBossLevel()) {
				setPhase(PHASE_WAIT_FOR_BOSS);
			} else if (isChallengeLevel()) {
				setPhase(PHASE_WAIT_FOR_CHALLENGE);
			} else {
				setPhase(PHASE_WAIT);
				waitTick = 0;					
			}
		}
	}

	/**
	 * Spawns one wave of the i-th support feature (4 gidrahs) or exotic feature (1) with no
	 * extras. Any failure, such as a bad index, is caught and logged.
	 */
	private void testSpawnWave(final int i) {
		WorldFeature worldFeature = getWorldFeature();
		try {
			spawnWave(testSpawnExotic ? worldFeature.getExoticGidrah(i) : worldFeature.getSupportGidrah(i), testSpawnExotic ? 1 : 4, 0);
			System.out.println("SPAWN: " + (testSpawnExotic ? "exotic" : "support") + " " + (i + 1));
		} catch (Exception e) {
			System.out.println("SPAWN FAIL! no " + (testSpawnExotic ? "exotic" : "support") + " gidrah " + (i + 1));
			e.printStackTrace();
		}
		testSpawnExotic = false;
	}

	public boolean isBossLevel() {
		return isBossLevel0(level);
	}

	/**
	 * Static so loadCheckpoint can test the level before the current one; level 0 also counts as a
	 * boss level.
	 */
	private static boolean isBossLevel0(final int level) {
		if (level % LEVELS_PER_BOSS == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Multiples of 7 plus the nerf challenge levels 18, 25, 32 and so on.
	 */
	public boolean isChallengeLevel() {
		if (level % LEVELS_PER_CHALLENGE == 0 || isNerfChallengeLevel()) {
			return true;
		}
		return false;
	}

	public boolean isNerfChallengeLevel() {
		if (level > NERF_APPEARANCE_LEVEL && (level - NERF_APPEARANCE_LEVEL) % LEVELS_PER_NERF_CHALLENGE == 0) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Same level test as isNerfChallengeLevel, combined with being in PHASE_CHALLENGE; the
	 * non-short-circuit & evaluates both sides.
	 */
	public boolean isNerfChallengePhase() {
		return ((level > NERF_APPEARANCE_LEVEL && (level - NERF_APPEARANCE_LEVEL) % LEVELS_PER_NERF_CHALLENGE == 0) & phase == PHASE_CHALLENGE);
	}
	
	/**
	 * The first check that passes moves a zero threshold to the current kill count, so a saucer
	 * appears at once. From gidrahsShot 40 on level 3: threshold 40 becomes 141 (adjust 1), then
	 * 243 (adjust 2), then 346.
	 */
	private void tickSaucers() {
		if (level > SAUCER_APPEARANCE_LEVEL && gidrahsShot >= saucerSpawn) {
			if (saucerSpawn == 0) {
				saucerSpawn = gidrahsShot;
			}
			saucerAdjust++;
			saucerSpawn += SAUCER_SPAWN_RATE + saucerAdjust;
			final Saucer saucer = new Saucer(SaucerType.NORMAL);
			saucer.spawn(GameScreen.getInstance());
		}
	}

	private void tickNerfs() {
		// nerfAdjust grows by NERF_SPAWN_ADJUST, which is 0, so nerfs come every 175 kills.
		if (level > NERF_APPEARANCE_LEVEL && gidrahsShot >= nerfSpawn) {
			if (nerfSpawn == 0) {
				nerfSpawn = gidrahsShot;
			}
			nerfAdjust += NERF_SPAWN_ADJUST;
			nerfSpawn += NERF_SPAWN_RATE + nerfAdjust;
			final Saucer saucer = new Saucer(SaucerType.NERF);
			saucer.spawn(GameScreen.getInstance());
		}
	}

	private void tickFruit() {
		// Same scheme as saucers with a base of 80: the threshold steps by 81, then 82, and so on.
		if (level > FRUIT_APPEARANCE_LEVEL && gidrahsShot >= fruitSpawn) {
			if (fruitSpawn == 0) {
				fruitSpawn = gidrahsShot;
			}
			fruitAdjust++;
			fruitSpawn += FRUIT_SPAWN_RATE + fruitAdjust;
			spawnFruit();
		}
	}

	public float getTimeRemaining() {
		// Estimates how many gidrahs a level holds by dividing each category budget by that
		// category's dot value, with integer division, and adding the results. The return value is
		// 1 minus the share shot, floored at 0.
		final float maxGids = getMaxDrones() / DotType.NORMAL.getValue() + getMaxSupport() / DotType.MEDIUM.getValue() + getMaxExotics() / DotType.LARGE.getValue();
		return 1 - Math.min(1, gidrahsShotThisLevel / maxGids);
	}

	public float getAdvancement() {
		// Interpolates with level / 100 as the fraction, so level 30 uses 0.3, and multiplies the
		// result by 1.67 when two players are present.
		return OpenLinearInterpolator.instance.interpolate(0, 1, level / 100f) * (player2 == null ? 1 : TWO_PLAYER_DIFFICULTY_FACTOR) ;
	}

	public float getAdvancement(Range values) {
		return OpenLinearInterpolator.instance.interpolate(values.getMin(), values.getMax(), level / 100f) * (player2 == null ? 1 : TWO_PLAYER_DIFFICULTY_FACTOR);
	}

	public float getAdvancement(float min, float max) {
		return OpenLinearInterpolator.instance.interpolate(min, max, level / 100f) * (player2 == null ? 1 : TWO_PLAYER_DIFFICULTY_FACTOR);
	}

	public float getBossAdvancement() {
		return OpenLinearInterpolator.instance.interpolate(0.01f, 0.85f, level / 100f) * (player2 == null ? 1 : TWO_PLAYER_DIFFICULTY_FACTOR);
	}

	public float getDifficulty() {
		// Level / 200, so level 40 gives 0.2 and level 100 gives 0.5. Wave sizes, minimum gidrah
		// counts and assault timing all scale from it.
		return level / 100f * 0.5f;
	}

	public WorldFeature getWorldFeature() {
		return WorldFeature.getWorld(getWorldIndex());
	}

	public int getWorldIndex() {		
		// Levels 1-10 give world 0 and 11-20 give world 1. The modulo repeats the four worlds, so
		// level 41 is world 0 again.
		return ((level - 1) / 10) % 4;
	}

	/**
	 * Builds the list of gidrahs to construct for this level.
	 */
	private void buildWaves() {
		// Adds 4 drone, 3 support and worldIndex + 1 exotic entries, shuffles them, replaces
		// mutually exclusive pairs and drops nulls.
		final WorldFeature worldFeature = getWorldFeature();

		buildDroneWaves(4);
		buildSupportWaves(3);
		buildExoticWaves(getWorldIndex() + 1);

		// Randomise the order, so that there's a good mix of gidrahs
		Collections.shuffle(gidrahsToSpawn);

		assert gidrahsToSpawn.size() > 0 : "there are no gidrahs to spawn";

		// Replace any that are mutually exclusive
		for (int i = gidrahsToSpawn.size() - 1; i >= 0; i--) {
			final GidrahFeature base = gidrahsToSpawn.get(i);
			for (int j = gidrahsToSpawn.size() - 1; j >= 0; j--) {
				final GidrahFeature test = gidrahsToSpawn.get(j);
				if (i != j && test != null && base.isExcluded(test)) {
					if (test.getType().equals(GidrahType.DRONE)) {
						gidrahsToSpawn.set(j, getWorldFeature().getNonExcludedDroneGidrah(base));
					} else if (test.getType().equals(GidrahType.SUPPORT)) {
						gidrahsToSpawn.set(j, getWorldFeature().getNonExcludedSupportGidrah(base));
					} else if (test.getType().equals(GidrahType.EXOTIC)) {
						gidrahsToSpawn.set(j, getWorldFeature().getNonExcludedExoticGidrah(base));
					}
					if (gidrahsToSpawn.get(j) == null) {
						gidrahsToSpawn.set(j, worldFeature.getDroneGidrah(0));
					}
				}
			}
		}

		// Delete any nulls
		for (int i = 0; i < gidrahsToSpawn.size();) {
			if (gidrahsToSpawn.get(i) == null) {
				gidrahsToSpawn.remove(i);
			} else {
				i++;
			}
		}

		// Extra drone entries are added after the shuffle, and nextWave pops from the end, so they
		// come out first: 3 at levels 1-9, 2 at levels 10-19, none from level 30.
		buildDroneWaves(3 - (level / 10));
	}

	private void buildDroneWaves(final int total) {
		// Appends total drone features with minLevel <= level, walking the world's list round from
		// a random start.
		if (total <= 0) {
			return;
		}
		final WorldFeature wf = getWorldFeature();
		int count = 0;
		int index = -1;

		while (++index < wf.getNumDroneGidrahs()) {
			final GidrahFeature gf = wf.getDroneGidrah(index);
			if (gf.getMinLevel() <= level) {
				count++;
			}
		}

		// The selection loop below only ends if at least one drone is eligible, which this count
		// checks.
		assert count > 0 : "no drone gidrahs have minlevel <= " + level;

		count = 0;
		// The wrap check at the top of the loop also copes with a start index equal to the count.
		index = Util.random(0, wf.getNumDroneGidrahs());

		// Takes consecutive eligible entries, so repeats happen once total exceeds the number
		// eligible. With 4 drones, eligible indexes {0,2,3}, start 2 and total 4, it picks 2, 3,
		// 0, 2.
		while (count < total) {
			GidrahFeature gf;
			do {
				if (index == wf.getNumDroneGidrahs()) {
					index = 0;
				}
				gf = wf.getDroneGidrah(index++);
			} while (gf.getMinLevel() > level);
			gidrahsToSpawn.add(gf);
			count++;
		}
	}

	private void buildSupportWaves(final int total) {
		// Same walk as buildDroneWaves, but a world with no eligible support gidrah returns
		// quietly and adds nothing.
		if (total <= 0) {
			return;
		}
		final WorldFeature wf = getWorldFeature();
		int count = 0;
		int index = -1;

		while (++index < wf.getNumSupportGidrahs()) {
			final GidrahFeature gf = wf.getSupportGidrah(index);
			if (gf.getMinLevel() <= level) {
				count++;
			}
		}

		if (count == 0) {
			return;

		}

		count = 0;
		index = Util.random(0, wf.getNumSupportGidrahs());

		while (count < total) {
			GidrahFeature gf;
			do {
				if (index == wf.getNumSupportGidrahs()) {
					index = 0;
				}
				gf = wf.getSupportGidrah(index++);
			} while (gf.getMinLevel() > level);
			gidrahsToSpawn.add(gf);
			count++;
		}
	}

	private void buildExoticWaves(final int total) {
		// Same walk for exotics, which also add nothing when none is eligible.
		if (total <= 0) {
			return;
		}
		final WorldFeature wf = getWorldFeature();
		int count = 0;
		int index = -1;

		while (++index < wf.getNumExoticGidrahs()) {
			final GidrahFeature gf = wf.getExoticGidrah(index);
			if (gf.getMinLevel() <= level) {
				count++;
			}
		}

		if (count == 0) {
			return;

		}

		count = 0;
		index = Util.random(0, wf.getNumExoticGidrahs());

		while (count < total) {
			GidrahFeature gf;
			do {
				if (index == wf.getNumExoticGidrahs()) {
					index = 0;
				}
				gf = wf.getExoticGidrah(index++);
			} while (gf.getMinLevel() > level);
			gidrahsToSpawn.add(gf);
			count++;
		}
	}

	/**
	 * Level 5 gives 850; the support and exotic budgets below follow the same base-plus-per-level
	 * pattern.
	 */
	private int getMaxDrones() {
		return DRONES_TO_SPAWN + (DRONES_PER_LEVEL * level);
	}

	private int getMaxSupport() {
		return SUPPORTS_TO_SPAWN + (SUPPORTS_PER_LEVEL * level);
	}

	private int getMaxExotics() {
		return EXOTICS_TO_SPAWN + (EXOTICS_PER_LEVEL * level);
	}

	private void nextWave() {
		// Once three requests have met exhausted budgets, no more waves come this level.
		if (allUsedUp == 3) {
			// Oh dear, we're already all spawned
			return;
		}

		// Refills lazily, so the first wave of a level builds its list here.
		if (gidrahsToSpawn.size() == 0) {
			buildWaves();
		}

		final GidrahFeature gidrahFeature = gidrahsToSpawn.remove(gidrahsToSpawn.size() - 1);

		int numGidrahsToSpawn = 0;
		int value = 0;
		int spawnedSoFar = 0;
		int maxToSpawn = 0;

		final int quantity = gidrahFeature.getType().getQuantity();

		// Gidrah count per entry rises with difficulty from a fraction of the type's quantity up
		// to the full quantity: half for drones, a quarter for support, an eighth for exotics. It
		// is always at least 1; at level 0 a drone quantity of 20 gives 10.
		switch (gidrahFeature.getType()) {
			case DRONE:
				// Always spawn at least 1
				numGidrahsToSpawn = (int) Math.max(1, OpenLinearInterpolator.instance.interpolate(quantity * 0.5f, quantity, getDifficulty()));
				spawnedSoFar = dronesSpawned;
				maxToSpawn = getMaxDrones();
				break;

			case SUPPORT:
				numGidrahsToSpawn = (int) Math.max(1, OpenLinearInterpolator.instance.interpolate(quantity * 0.25f, quantity, getDifficulty()));
				spawnedSoFar = supportSpawned;
				maxToSpawn = getMaxSupport();
				break;

			case EXOTIC:
				numGidrahsToSpawn = (int) Math.max(1, OpenLinearInterpolator.instance.interpolate(quantity * 0.125f, quantity, getDifficulty()));
				spawnedSoFar = exoticsSpawned;
				maxToSpawn = getMaxExotics();
				break;

			default:
				assert false : gidrahFeature;
		}

		value = gidrahFeature.getType().getDotType().getValue();

		// Each popped entry whose category is over budget adds one to allUsedUp and is dropped
		// without spawning, so three such pops of any categories end the level. On a boss level
		// each one also calls spawnBoss.
		if (spawnedSoFar >= maxToSpawn) {
			// Can't spawn any more of this type; on a boss level, spawn the boss
			allUsedUp++;
			if (isBossLevel()) {
				spawnBoss();
			}
			return;
		}

		// The budget is checked before the charge is added, so the last wave of a category may go
		// past its budget.
		value *= numGidrahsToSpawn;

		switch (gidrahFeature.getType()) {
			case DRONE:
				dronesSpawned += value;
				break;

			case SUPPORT:
				supportSpawned += value;
				break;

			case EXOTIC:
				exoticsSpawned += value;
				break;

			default:
				assert false : gidrahFeature;
		}

		// Large even batches may be split into two half-size waves on a random draw, and anything
		// over 25 keeps halving, because formations hold at most 25. A batch of 60 becomes 4 waves
		// of 15.
		int waves = 1;
		if (numGidrahsToSpawn > 10 && numGidrahsToSpawn % 2 == 0 && Util.random(-7, 4) > 0) {
			numGidrahsToSpawn /= 2;
			waves *= 2;

		}
		while (numGidrahsToSpawn > 25) {
			numGidrahsToSpawn /= 2;
			waves *= 2;
		}
		// extras tops the live count, queue and this batch up to twice getMinGidrahs and is spread
		// across waves, rounding up. At min 4, with 1 live and a batch of 3, extras is 8 - 4 = 4,
		// or (4 + 1) / 2 = 2 per wave when there are two waves.
		final int totalToSpawn = waves * numGidrahsToSpawn;

		// Now, are we low on gidrahs?

		int extras = Math.max(0, getMinGidrahs() * 2 - (numGidrahs + queue.size() + totalToSpawn));
		if (waves == 2) {
			extras = (extras + 1) / 2;
		} else if (waves == 4) {
			extras = (extras + 3) / 4;
		}

		for (int i = 0; i < waves; i++) {
			spawnWave(gidrahFeature, numGidrahsToSpawn, extras);
		}
	}

	/**
	 * Spawns count - 1 swarmers around grid cell (x, y), because of the pre-decrement, each
	 * charged as one drone. A count of 3 spawns 2.
	 */
	public void spawnSwarmers(final int x, final int y, final int min, final int max, final String swarmer) {
		int count = Util.random(min, max);
		GidrahFeature gidrahFeature = Lorlenex.getGameState().getWorldFeature().getGidrahByName(swarmer);
		Game.allocateSound(Res.getPodburstSound());
		while (--count > 0) {
			Gidrah gidrah = gidrahFeature.newInstance();
			int ox; 
			int oy;
			int panic = 0;
			// Tries up to 25 random offsets within 3 cells, rejecting the source cell, cells off
			// the 20 by 20 grid and occupied cells. When panic reaches 25 that swarmer is skipped.
			do {
				// Find an empty location nearby
				ox = Util.random(-3, 3);
				oy = Util.random(-3, 3);
			} while (++panic < 25 & (
						(ox == 0 && oy == 0) ||
						(x + ox < 0 || x + ox >= 20) ||
						(y + oy < 0 || y + oy >= 20) ||
						Lorlenex.getGameState().getMap().isOccupied(x + ox, y + oy)
					));
			if (panic != 25) {
				// Spawn travel time is 12 ticks per cell of distance, so offset (3,0) gives 36
				// ticks.
				int duration = (int) (Math.sqrt(ox * ox + oy * oy) * 16.0 * 0.75f);
				gidrah.setLocation((x + ox) * 16f + 8f, (y + oy) * 16f);
				// The negative pixel offset starts the gidrah back on the source cell, so it
				// appears to move out to its own cell.
				gidrah.setSpawnFrom(duration, -16 * ox, -16 * oy);
				// Faces 1 when right of player 1 and -1 otherwise.
				gidrah.setFacing((x + ox) * 16f + 8f > player1.getX() ? 1 : -1);
				gidrah.spawn(GameScreen.getInstance());
				dronesSpawned++;				
			}
		}
	}
	
	private void spawnWave(final GidrahFeature gidrahFeature, int numGidrahsToSpawn, int extras) {
		int qx;
		int qy;
		GidrahPlotter plotter;
		final PlotterTarget target;
		boolean exotic = false;

		// Drones absorb extras into their own count. Support and exotic waves instead charge the
		// drone budget one NORMAL dot per extra, and the extras later spawn as padding drones.
		if (gidrahFeature.getType().equals(GidrahType.DRONE)) {
			numGidrahsToSpawn += extras;
			extras = 0;
		} else if (gidrahFeature.getType().equals(GidrahType.SUPPORT)) {
			dronesSpawned += DotType.NORMAL.getValue() * extras;
		} else if (gidrahFeature.getType().equals(GidrahType.EXOTIC)) {
			dronesSpawned += DotType.NORMAL.getValue() * extras;
			exotic = true;
		}

		if (exotic) {
			// Exotics skip formations: each goes to a random inner cell and is queued on its own,
			// and their extras are only charged, not spawned.
			for (int i = 0; i < numGidrahsToSpawn; i++) {
				final Gidrah gidrah = gidrahFeature.newInstance();
				// Random spawn point
				int x = Util.random(1, 18);
				int y = Util.random(1, 18);
				gidrah.setLocation((x) * 16f + 8f, (y) * 16f);
				queue.add(gidrah);
			}
			numGidrahsToSpawn = 0;
			return;
		}

		// Finds a formation whose capacity equals numGidrahsToSpawn + extras and that is not in
		// the player's ninth of the screen. When no size matches, extras grows by one until the
		// total passes 25.
		if (!gidrahFeature.isOffscreen()) {
			PositionedPlotter chosen = null;
			while (chosen == null) {
				// Pick a formation at random that matches
				List<PositionedPlotter> src = FORMATIONS.get(new Integer(numGidrahsToSpawn + extras));
				// A size is usable only if at least one of its placements avoids the player's
				// ninth.
				if (src != null) {
					// Only usable if at least one of them can plot
					boolean anyCanPlot = false;
					Iterator iterator = src.iterator();
					while (iterator.hasNext()) {
						final PositionedPlotter p = (PositionedPlotter) iterator.next();
						if (p.canPlot()) {
							anyCanPlot = true;
							break;
						}
					}
					if (!anyCanPlot) {
						src = null;
					}
				}
				if (src != null) {
					// Copy the list and randomise
					final List<PositionedPlotter> plotters = new ArrayList<>(src);
					// Shuffles a copy so the shared FORMATIONS list keeps its order, then takes
					// the first placement that can plot.
					Collections.shuffle(plotters);
					do {
						if (plotters.size() == 0) {
							chosen = new PositionedPlotter(Util.random(0, 2), Util.random(0, 2), new RandomPlotter(numGidrahsToSpawn + extras));
							System.out.println("USING RANDOM PLOTTER!");
							break;
						}
						final PositionedPlotter p2 = plotters.remove(0);
						if (p2.canPlot()) {
							chosen = p2;
						}
					} while (chosen == null);
					break;
				}
				// No usable formation of this size, try one bigger
				extras++;
				// Gives up on the wave when no formation fits within the 25-cell maximum.
				if (numGidrahsToSpawn + extras > 25) {
					System.out.println("CAN'T SPAWN TODAY!");
					return;
				}
			}
			plotter = chosen.plotter;
			qx = chosen.qx;
			qy = chosen.qy;
		} else {
			// Off-screen waves ignore the ninth; the plotter picks one of four edges at random and
			// places gidrahs just outside the 20-cell grid.
			qx = 0;
			qy = 0;
			// This thing spawns a bunch of gidrahs from the edge of the playfield
			int totalGidsToSpawn = numGidrahsToSpawn;
			plotter = new GidrahPlotter() {
				
				// Which edge to spawn from
				final int edge = Util.random(0, 3);
				
				@Override
				public void plot(final GidrahFeature gf, final int num, final int offset, final int qx, final int qy, final PlotterTarget target) {
					// Work out how big an area we need to plot this into
					int depth = (num / 8) + 1;
					// Uses an 8-cell band along the edge, num / 8 + 1 cells deep. Up to 8 gidrahs
					// are centred in it, so 4 from the edge labelled top land on columns 8 to 11
					// at y 20.
					int ox; 
					int oy;
					int dx; 
					int dy;
					int w;
					int h;
					int centering;
					if (num <= 8) {
						centering = (8 - num) / 2;
					} else {
						centering = 0;
					}
					switch (edge) {
						case 0:
							// Top
							ox = 6 + centering;
							oy = 20;
							dx = 1;
							dy = 1;
							w = 8;
							h = depth;
							break;
							
						case 1:
							// Bottom
							ox = 6 + centering;
							oy = -1;
							dx = 1;
							dy = -1;
							w = 8;
							h = depth;
							break;
							
						case 2:
							// Right
							ox = 20;
							oy = 6 + centering;
							dx = 1;
							dy = 1;
							w = depth;
							h = 8;
							break;
							
						case 3:
							// Left
							ox = -1;
							oy = 6 + centering;
							dx = -1;
							dy = 1;
							w = depth;
							h = 8;
							break;
							
						default:
							assert false : edge;
							return;
					}

					// Fills the band column by column, x outer and y inner, skipping the first
					// offset cells so padding extras follow the main wave.
					int count = 0;
					int plotted = 0;
					for (int x = 0; x < w; x++) {
						for (int y = 0; y < h; y++) {
							if (++count <= offset) {
								continue;
							}
							target.plot(gf, x * dx + ox, y * dy + oy);
							if (++plotted >= num) {
								return;
							}
						}
					}
				}
				
				// accepts returns false, so this plotter is never registered in FORMATIONS; it
				// exists only for the wave that made it.
				@Override
				public int getNumBots() {
					return totalGidsToSpawn;
				}
				
				@Override
				public boolean accepts(final int qx, final int qy) {
					return false;
				}
			};
		}

		// Turns grid cells into pixel positions (16 per cell, with x centred) and queues a new
		// gidrah. A null feature is logged and skipped.
		target = new PlotterTarget() {
			@Override
			public void plot(final GidrahFeature gf, final int x, final int y) {
				if (gf == null) {
					System.out.println("Null gidrah feature!");
					return;
				}
				final Gidrah gidrah = gf.newInstance();
				gidrah.setLocation((x) * 16f + 8f, (y) * 16f);
				queue.add(gidrah);
			}
		};

		// Main gidrahs take the first cells. Extras reuse the same plotter with offset
		// numGidrahsToSpawn, so padding drones fill the remaining cells of that formation.
		plotter.plot(gidrahFeature, numGidrahsToSpawn, 0, qx, qy, target);
		if (extras > 0) {
			// Pad the wave with a random drone gidrah from the current world
			final WorldFeature worldFeature = getWorldFeature();
			// The padding drone comes from the current world's drone list, indexed by a random
			// value between 0 and the world index.
			GidrahFeature extrasFeature = worldFeature.getDroneGidrah(Util.random(0, getWorldIndex()));
			plotter.plot(extrasFeature, extras, numGidrahsToSpawn, qx, qy, target);
		}

		if (gidrahFeature.getSpawnSound() != null) {
			Game.allocateSound(gidrahFeature.getSpawnSound());
		}

		// Only on-screen formations restart the 450-tick wave timer; off-screen waves leave it
		// running.
		if (!gidrahFeature.isOffscreen()) {
			waveTick = 450;
		}
	}

	/**
	 * Receives one grid cell to fill with the given feature.
	 */
	private static interface PlotterTarget {
		public void plot(GidrahFeature gf, int x, int y);
	}

	/**
	 * plot fills num cells after skipping offset cells in the plotter's own order. getNumBots is
	 * the formation's capacity and its key in FORMATIONS. accepts says whether the formation fits
	 * a given ninth.
	 */
	private static interface GidrahPlotter {
		public void plot(GidrahFeature gf, int num, int offset, int qx, int qy, PlotterTarget target);

		public int getNumBots();

		public boolean accepts(int qx, int qy);
	}

	/**
	 * Ties a plotter to one ninth of the screen, with qx and qy each from 0 to 2. The ninth at qx
	 * starts on cell qx * 6 + 1, so the three columns of ninths cover cells 1-6, 7-12 and 13-18.
	 */
	private static class PositionedPlotter {
		final int qx;
		final int qy;
		final GidrahPlotter plotter;

		private PositionedPlotter(final int qx, final int qy, final GidrahPlotter plotter) {
			this.qx = qx;
			this.qy = qy;
			this.plotter = plotter;
		}

		public boolean canPlot() {
			final Player p = Lorlenex.getGameState().getPlayer();
			// The player's ninth is 3 * position / scale, truncated; a placement in that ninth is
			// refused.
			final int playerQX = (int) (3 * p.getX() / Game.getScale());
			final int playerQY = (int) (3 * p.getY() / Game.getScale());
			if (qx == playerQX && qy == playerQY) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Fills random cells of a 6 by 6 ninth. The order is shuffled once at construction, so offset
	 * and num together must not exceed 36.
	 */
	private static class RandomPlotter implements GidrahPlotter {

		final int n;
		final List<Point> locations;

		RandomPlotter(final int n) {
			this.n = n;
			locations = new ArrayList<>(6 * 6);
			for (int x = 0; x < 6; x++) {
				for (int y = 0; y < 6; y++) {
					locations.add(new Point(x, y));
				}
			}
			Collections.shuffle(locations);
		}

		@Override
		public void plot(final GidrahFeature gf, final int num, final int offset, final int qx, final int qy, final PlotterTarget target) {
			int ox = qx * 6 + 1;
			int oy = qy * 6 + 1;

			for (int i = offset; i < num + offset; i++) {
				final Point p = locations.get(i);
				target.plot(gf, p.getX() + ox, p.getY() + oy);
			}
		}

		@Override
		public int getNumBots() {
			return n;
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			return true;
		}
	}

	/**
	 * An r by r square with its four corners removed, so capacity is 5, 12 or 21 for r of 3, 4 or
	 * 5.
	 */
	private static class BlobPlotter implements GidrahPlotter {

		final int r;

		BlobPlotter(final int r) {
			this.r = r;
		}

		@Override
		public void plot(final GidrahFeature gf, final int num, final int offset, final int qx, final int qy, final PlotterTarget target) {
			int dx; 
			int ox;
			// Ninth 2 is drawn from its far edge inward, ninth 0 from its near edge, and ninth 1
			// is centred. So r = 4 in ninth 1 starts at cell 8 and covers 8 to 11.
			if (qx == 2) {
				dx = -1;
				ox = qx * 6 + 6;
			} else if (qx == 1) {
				dx = 1;
				ox = qx * 6 + 4 - (r / 2);
			} else {
				dx = 1;
				ox = qx * 6 + 1;
			}
			int dy; 
			int oy;
			if (qy == 2) {
				dy = -1;
				oy = qy * 6 + 6;
			} else if (qy == 1) {
				dy = 1;
				oy = qy * 6 + 4 - (r / 2);
			} else {
				dy = 1;
				oy = qy * 6 + 1;
			}

			int count = 0;
			int plotted = 0;
			for (int x = 0; x < r; x++) {
				for (int y = 0; y < r; y++) {
					// Skip the corners
					if (x == 0 && y == 0 || x == r - 1 && y == 0 || x == r - 1 && y == r - 1 || x == 0 && y == r - 1) {
						continue;
					}
					if (++count <= offset) {
						continue;
					}
					target.plot(gf, x * dx + ox, y * dy + oy);
					if (++plotted >= num) {
						return;
					}
				}
			}
		}

		@Override
		public int getNumBots() {
			switch (r) {
				case 3:
					return 5;

				case 4:
					return 12;

				case 5:
					return 21;

				default:
					assert false : "R=" + r;
			}
			return 0;
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			// Corner ninths take every size, while middle and centre ninths take only r = 4, the
			// size the centring fits.
			if (r == 4 && (qx == 1 || qy == 1) || qx != 1 && qy != 1) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A w by h rectangle, solid or as an outline, anchored within the ninth the same way as
	 * BlobPlotter.
	 */
	private static class RectanglePlotter implements GidrahPlotter {

		final int w;
		final int h;
		final boolean hollow;

		RectanglePlotter(final int w, final int h, final boolean hollow) {
			this.w = w;
			this.h = h;
			this.hollow = hollow;
		}

		@Override
		public void plot(final GidrahFeature gf, final int num, final int offset, final int qx, final int qy, final PlotterTarget target) {
			int dx; 
			int ox;
			if (qx == 2) {
				dx = -1;
				ox = qx * 6 + 6;
			} else if (qx == 1) {
				dx = 1;
				ox = qx * 6 + 4 - (w / 2);
			} else {
				dx = 1;
				ox = qx * 6 + 1;
			}
			int dy; 
			int oy;
			if (qy == 2) {
				dy = -1;
				oy = qy * 6 + 6;
			} else if (qy == 1) {
				dy = 1;
				oy = qy * 6 + 4 - (h / 2);
			} else {
				dy = 1;
				oy = qy * 6 + 1;
			}

			int count = 0;
			int plotted = 0;
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					// Hollow plotting
					if (hollow && x != 0 && y != 0 && x != w - 1 && y != h - 1) {
						continue;
					}
					if (++count <= offset) {
						continue;
					}
					target.plot(gf, x * dx + ox, y * dy + oy);
					if (++plotted >= num) {
						return;
					}
				}
			}
		}

		@Override
		public int getNumBots() {
			// An outline has 2 * (w + h - 2) cells, so 3 by 4 gives 10; a solid rectangle has w *
			// h.
			return hollow ? (2 * ((w + h) - 2)) : w * h;
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			// Corners take only squares, and the centre only even squares. The middle column (qx
			// 1) needs an even width no smaller than the height, and the middle row needs an even
			// height no smaller than the width, because centring by dimension / 2 is exact only
			// for even sizes.
			if (qx != 1 && qy != 1) {
				if (w == h) {
					return true;
				}
			} else if (qx == 1 && qy == 1) {
				if (w == h && w % 2 == 0) {
					return true;
				}
			} else if (qx == 1) {
				if (w >= h && w % 2 == 0) {
					return true;
				}
			} else if (qy == 1) {
				if (h >= w && h % 2 == 0) {
					return true;
				}
			} else {
				assert false : qx + "," + qy + " " + w + "x" + h;
			}

			return false;
		}
	}

	/**
	 * Formations drawn from a 36-character pattern read as a 6 by 6 grid, six characters per row.
	 * Every character other than '.' is one gidrah, and that count is the capacity.
	 */
	private abstract static class ShapePlotter implements GidrahPlotter {

		protected abstract String getShape();

		@Override
		public final int getNumBots() {
			String shape = getShape();
			int count = 0;
			for (int i = 0; i < shape.length(); i++) {
				if (shape.charAt(i) != '.') {
					count++;
				}
			}
			return count;
		}

		@Override
		public final void plot(final GidrahFeature gf, final int num, final int offset, final int qx, final int qy, final PlotterTarget target) {
			final String shape = getShape();

			final boolean rotateSource;
			final boolean flipSource;
			final int sourcex;
			final int source_dx;
			final int sourcey;
			final int source_dy;

			// Ninth 2 on either axis mirrors the pattern on that axis. The middle column (qx 1)
			// swaps axes, and is also flipped when qy is 2.
			rotateSource = qx == 1;
			flipSource = qx == 1 && qy == 2;

			switch (qx) {
				case 0:
				case 1:
					sourcex = 0;
					source_dx = 1;
					break;

				case 2:
					sourcex = 5;
					source_dx = -1;
					break;

				default:
					assert false : "QX=" + qx;
					return;
			}
			switch (qy) {
				case 0:
				case 1:
					sourcey = 0;
					source_dy = 1;
					break;

				case 2:
					sourcey = 5;
					source_dy = -1;
					break;

				default:
					assert false : "QY=" + qy;
					return;
			}

			int count = 0;
			int plotted = 0;
			// Loops over every output cell of the ninth and works out which pattern character
			// belongs there; empty characters are skipped before the offset count.
			for (int x = 0; x < 6; x++) {
				for (int y = 0; y < 6; y++) {
					int xx = x;
					int yy = 5 - y;

					if (rotateSource) {
						yy = x;
						xx = flipSource ? (5 - y) : y;
					}

					// Pattern rows are indexed in steps of 6, with columns added, after mirroring
					// and rotation.
					final int idx = sourcex + xx * source_dx + (sourcey + yy * source_dy) * 6;
					final char c = shape.charAt(idx);
					if (c == '.') {
						continue;
					}
					if (++count <= offset) {
						continue;
					}

					// Output cells cover the whole ninth, starting at cell qx * 6 + 1.
					target.plot(gf, x + qx * 6 + 1, y + qy * 6 + 1);

					if (++plotted >= num) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Pattern sizes 2 to 6 in two orientations. Other sizes return an empty pattern, with an
	 * assertion as the guard. accepts allows corner ninths only.
	 */
	private static class WedgePlotter extends ShapePlotter {

		final int size;
		final boolean orientation;

		WedgePlotter(final int size, final boolean orientation) {
			this.size = size;
			this.orientation = orientation;
		}

		@Override
		protected String getShape() {
			if (orientation) {
				switch (size) {
					case 2:
						return "........................**.....*....";

					case 3:
						return "..................***....**.....*...";

					case 4:
						return "............****...***....**.....*..";

					case 5:
						return "......*****..****...***....**.....*.";

					case 6:
						return "******.*****..****...***....**.....*";

					default:
						assert false : "Size=" + size;
						return "";
				}
			} else {
				switch (size) {
					case 2:
						return "........................*.....**....";

					case 3:
						return "..................*.....**....***...";

					case 4:
						return "............*.....**....***...****..";

					case 5:
						return "......*.....**....***...****..*****.";

					case 6:
						return "*.....**....***...****..*****.******";

					default:
						assert false : "Size=" + size;
						return "";
				}
			}
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			if (qx != 1 && qy != 1) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Sizes 1 and 2, used only in the four edge-middle ninths, where exactly one of qx and qy is
	 * 1.
	 */
	private static class MidWedgePlotter extends ShapePlotter {

		final int size;
		final boolean orientation;

		MidWedgePlotter(final int size, final boolean orientation) {
			this.size = size;
			this.orientation = orientation;
		}

		@Override
		protected String getShape() {
			if (orientation) {
				switch (size) {
					case 1:
						return "......*.....**....**....*...........";

					case 2:
						return "*.....**....***...***...**....*.....";

					default:
						assert false : "Size=" + size;
						return "";
				}
			} else {
				switch (size) {
					case 1:
						return ".......*....**....**.....*..........";

					case 2:
						return "..*....**...***...***....**.....*...";

					default:
						assert false : "Size=" + size;
						return "";
				}
			}
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			if ((qx == 1 && qy != 1) || (qx != 1 && qy == 1)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Outline diamonds for r 1 to 3 and solid ones for r 2 and 3. r = 3 fits any ninth; the others
	 * fit only the corners.
	 */
	private static class DiamondPlotter extends ShapePlotter {

		final int r;
		final boolean hollow;

		DiamondPlotter(final int r, final boolean hollow) {
			this.r = r;
			this.hollow = hollow;
		}

		@Override
		protected String getShape() {
			String shape;
			if (hollow) {
				switch (r) {
					case 1:
						shape = "...................*....*.*....*....";
						break;

					case 2:
						shape = "........*....*.*..*...*..*.*....*...";
						break;

					case 3:
						shape = "..**...*..*.*....**....*.*..*...**..";
						break;

					default:
						assert false : "R=" + r;
						return null;
				}
			} else {
				switch (r) {
					case 2:
						shape = "........*....***..*****..***....*...";
						break;

					case 3:
						shape = "..**...****.************.****...**..";
						break;

					default:
						assert false : "R=" + r;
						return null;
				}
			}
			return shape;
		}

		@Override
		public boolean accepts(final int qx, final int qy) {
			if (r == 3 && (qx == 1 || qy == 1) || qx != 1 && qy != 1) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Maps a capacity to every placement with that capacity; for 4 in a corner ninth, the only
	 * rectangle is the 2 by 2 square.
	 */
	private static final Map<Integer, List<PositionedPlotter>> FORMATIONS;

	static {
		FORMATIONS = new HashMap<>();
		// Registers every formation in all nine ninths: rectangles up to 5 by 5 except 1 by 1,
		// outlines once both sides exceed 2, blobs, diamonds, wedges and mid-wedges. addFormation
		// drops those a ninth does not accept.
		for (int qy = 0; qy < 3; qy++) {
			for (int qx = 0; qx < 3; qx++) {
				for (int w = 1; w <= 5; w++) {
					for (int h = 1; h <= 5; h++) {
						if (w > 1 || h > 1) {
							addFormation(qx, qy, new RectanglePlotter(w, h, false));
							if (w > 2 && h > 2) {
								addFormation(qx, qy, new RectanglePlotter(w, h, true));
							}
						}
					}
				}

				addFormation(qx, qy, new BlobPlotter(3));
				addFormation(qx, qy, new BlobPlotter(4));
				addFormation(qx, qy, new BlobPlotter(5));

				addFormation(qx, qy, new DiamondPlotter(2, false));
				addFormation(qx, qy, new DiamondPlotter(3, false));
				addFormation(qx, qy, new DiamondPlotter(1, true));
				addFormation(qx, qy, new DiamondPlotter(2, true));
				addFormation(qx, qy, new DiamondPlotter(3, true));

				addFormation(qx, qy, new WedgePlotter(2, false));
				addFormation(qx, qy, new WedgePlotter(3, false));
				addFormation(qx, qy, new WedgePlotter(4, false));
				addFormation(qx, qy, new WedgePlotter(5, false));
				addFormation(qx, qy, new WedgePlotter(6, false));

				addFormation(qx, qy, new WedgePlotter(2, true));
				addFormation(qx, qy, new WedgePlotter(3, true));
				addFormation(qx, qy, new WedgePlotter(4, true));
				addFormation(qx, qy, new WedgePlotter(5, true));
				addFormation(qx, qy, new WedgePlotter(6, true));

				addFormation(qx, qy, new MidWedgePlotter(1, true));
				addFormation(qx, qy, new MidWedgePlotter(2, true));
				addFormation(qx, qy, new MidWedgePlotter(1, false));
				addFormation(qx, qy, new MidWedgePlotter(2, false));
			}
		}
	}

	/**
	 * Groups placements by getNumBots, creating a list the first time a capacity is seen.
	 */
	private static void addFormation(final int qx, final int qy, final GidrahPlotter plotter) {
		if (!plotter.accepts(qx, qy)) {
			return;
		}

		final Integer size = new Integer(plotter.getNumBots());
		List<PositionedPlotter> plotters = FORMATIONS.get(size);
		if (plotters == null) {
			plotters = new ArrayList<>();
			FORMATIONS.put(size, plotters);
		}
		plotters.add(new PositionedPlotter(qx, qy, plotter));
	}

	private void tickQueues() {
		// A gidrah with delay d makes the next one wait d + 1 ticks: d ticks of countdown and then
		// the release tick.
		if (queue.size() > 0) {
			if (spawnTick > 0) {
				spawnTick--;
			} else {
				final Gidrah gidrah = queue.remove(0);
				gidrah.spawn(GameScreen.getInstance());
				spawnTick = gidrah.getDelay();
			}
		}
	}

	/**
	 * Spawn bots
	 */
	private void tickBots() {
		// A new wave is requested when live plus queued gidrahs fall below getMinGidrahs, or when
		// the wave timer runs out.
		if (waveTick > 0) {
			waveTick--;
		}

		if (numGidrahs + queue.size() < getMinGidrahs() || waveTick == 0) {
			// Assault levels spawn from GidrahFeature.createAssault instead of waves, charging one
			// MEDIUM dot each against twice the normal support budget. The group argument is level
			// / 10, so 1 at level 15 and 2 at level 25, and the timer starts at 60 and falls
			// toward 10 as difficulty rises.
			if (isAssaultLevel()) {
				// Assault levels keep spawning until the support budget is used up
				if (supportSpawned < ((SUPPORTS_TO_SPAWN + SUPPORTS_PER_LEVEL * level) * 2)) {
					waveTick = (int) LinearInterpolator.instance.interpolate(60, 10, getDifficulty());
					supportSpawned += DotType.MEDIUM.getValue();
					GidrahFeature.createAssault(getLevel() / 5 / 2, 1, queue);
				} else {
					// Using up the assault budget ends play in one step, instead of counting
					// exhausted requests.
					allUsedUp = 3;
				}
			} else {
				nextWave();
			}
		}
	}

	/**
	 * Starts at 4 and rises toward 16 with difficulty; the cast truncates the value.
	 */
	private int getMinGidrahs() {
		return (int) OpenLinearInterpolator.instance.interpolate(4, 16, getDifficulty());
	}

	/**
	 * Keeps the three newest ratios and weights them oldest to newest by 1/4, 1/3 and 1/2, then
	 * divides by 2.083333. Three ratios of 0.5 give 0.5417 / 2.083 = 0.26.
	 */
	private void calcBaseDifficulty() {
		while (ltd.size() > 3) {
			ltd.remove(0);
		}

		this.baseDifficulty = 0.0f;

		float divisor = 4.0f;
		for (Float f : ltd) {
			this.baseDifficulty += f.floatValue() / divisor;
			divisor -= 1.0f;
		}

		this.baseDifficulty /= 2.083333f;
		System.out.println("Base difficulty: " + this.baseDifficulty);
	}

	private void nextLevel() {
		// A level with 300 collected out of 400 potential appends 0.75.
		System.out.println("Potential value spawned " + this.potential + ", collected " + this.collected + ": Efficiency ratio was "
					+ ((float) this.collected / (float) this.potential));
		this.ltd.add(new Float((float) this.collected / (float) this.potential));
		this.calcBaseDifficulty();

		// The level counter and all per-level budgets and counters reset here, and the multiplier
		// goes up by one, capped at 5.
		level++;
		this.potential = 0;
		this.collected = 0;
		allUsedUp = 0;
		dronesSpawned = 0;
		supportSpawned = 0;
		exoticsSpawned = 0;
		waveTick = 450;
		gidrahsToSpawn.clear();
		gidrahsShotThisLevel = 0;
		missilesActive = 0;

		incMultiplier();
	}

	private boolean isLevelClear() {
		// Fruit counts in numGidrahs, so fruit left on screen also keeps the level from being
		// clear.
		if (numGidrahs == 0 && queue.size() == 0 && numDots == 0 && numSaucers == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Wait between levels. Also runs the shop open/close stuff.
	 */
	private void tickWait() {
		// Waiting stops while shields are negative.
		if (player1 == null) {
			return;
		}

		if (getShields() < 0) {
			return;
		}

		// Until the field is clear, only the spawn queue keeps moving, so leftover queued gidrahs
		// still appear.
		if (!isLevelClear()) {
			tickQueues();
			return;
		}

		// Wait here while either player is down
		if (player2 != null && (player1.isDown() | player2.isDown())) {
			return;
		}

		// While the screen reports blocked, waitTick does not advance, so the level change at
		// waitTick 1 waits for it.
		final GameScreen gameScreen = GameScreen.getInstance();
		if (gameScreen.isBlocked()) {
			return;
		}

		// waitTick 0 opens the shop. The next step that runs, waitTick 1, saves a checkpoint while
		// level is still the finished level, then advances it. Finishing boss level 10 therefore
		// writes node "11" and then starts level 11.
		if (waitTick == 0) {
			openShop();
		} else if (waitTick == 1) {
			// Start new level
			maybeCheckpoint();
			nextLevel();
			final LabelEffect newLevelEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), isAssaultLevel() ? "ASSAULT LEVEL" : "LEVEL " + level, ReadableColor.WHITE, ReadableColor.BLUE, 180, 60);
			newLevelEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 40);
			newLevelEffect.setVisible(true);
			newLevelEffect.setSound(Res.getBreatherBuffer());
			newLevelEffect.spawn(gameScreen);

			// Set up the progress display
			if (getLevel() < gameScreen.progressDisplay.getTotalBars()) {
				// The progress bar is shown only while the level is below the bar count, with
				// level - 1 bars marked as used.
				gameScreen.setGroupVisible("progress", true);
				gameScreen.setGroupAlpha("progress", 255);
				gameScreen.progressInstance = gameScreen.progressDisplay.spawn(gameScreen);
				gameScreen.progressInstance.setUsed(getLevel() - 1);
				gameScreen.progressInstance.setAlpha(255);
				gameScreen.onResized();
			}

			if (getMultiplier() > 1) {
				final LabelEffect multiplierEffect = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "x" + getMultiplier() + " MULTIPLIER ACTIVE", ReadableColor.WHITE, ReadableColor.BLUE, 180, 60);
				multiplierEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 20);
				multiplierEffect.setVisible(true);
				multiplierEffect.setDelay(120);
				multiplierEffect.setSound(Res.getBonusIncreased(getMultiplier()));
				multiplierEffect.spawn(gameScreen);
			}
			// nextBossLevel is the next multiple of 10 above the level. Level 18 shows "2 LEVELS
			// UNTIL" boss name index 1, level 19 shows "1 LEVEL", level 20 shows name index 1
			// "AWAITS", and level 17 shows nothing. Nothing is shown past level 40.
			final int nextBossLevel = (1 + getLevel() / LEVELS_PER_BOSS) * LEVELS_PER_BOSS;
			if (getLevel() >= nextBossLevel - 3 || getLevel() % LEVELS_PER_BOSS == 0) {
				final int levelsToBoss = nextBossLevel - getLevel();
				if ((levelsToBoss < 3 || levelsToBoss == LEVELS_PER_BOSS) && getLevel() <= 40) {
					final LabelEffect bossCountdownEffect = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), levelsToBoss == LEVELS_PER_BOSS ? GameScreen.BOSS_NAMES[(getLevel() / LEVELS_PER_BOSS) - 1] + " AWAITS" : levelsToBoss
								+ " LEVEL" + (levelsToBoss == 1 ? "" : "S") + " UNTIL " + GameScreen.BOSS_NAMES[getLevel() / LEVELS_PER_BOSS],
								ReadableColor.WHITE, ReadableColor.BLUE, 180, 60);
					bossCountdownEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 20);
					bossCountdownEffect.setVisible(true);
					bossCountdownEffect.setDelay(160);
					bossCountdownEffect.spawn(gameScreen);
				}
			}

			GameScreen.initLevel();
		} else if (waitTick == DRONE_REPAIR_DURATION && getDroneRepair()) {
			repairDrones();
		}

		waitTick++;
		// Reaching 240 goes back to play, which zeroes tick through setPhase.
		if (waitTick == WAIT_DURATION) {
			setPhase(PHASE_PLAY);
		}
	}

	private void openShop() {
		if (getShields() < 0) {
			return;
		}

		// Runs before nextLevel, so isAssaultLevel tests the level just finished: no shields lost
		// on an assault level earns the medal.
		if (player1.getShieldsLostThisLevel() == 0 && isAssaultLevel()) {
			awardMedal("assault");
		}
		player1.collectBonus();
		player1.dropDefenceDrone();
		player1.setInShop(true);
		player1.resetPerLevelStats();

		ShopScreen.show();
	}

	/**
	 * Wait for boss level to clear
	 */
	private void tickWaitForBoss() {
		// Boss setup waits until both live and queued gidrahs are gone.
		tickQueues();

		if (numGidrahs > 0 || queue.size() > 0) {
			return;
		}

		final String bossName;
		// Above level 40 a generic name is used; otherwise the name index is level / 10 - 1, so
		// level 30 uses index 2.
		if (getLevel() > 40) {
			bossName = "BOSS ROBOTS";
		} else {
			bossName = GameScreen.BOSS_NAMES[(getLevel() / LEVELS_PER_BOSS) - 1];
		}
		final LabelEffect destroyBossEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), "DESTROY " + bossName + "!!!", ReadableColor.WHITE, ReadableColor.RED, 60, 240);
		destroyBossEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2);
		destroyBossEffect.setVisible(true);
		destroyBossEffect.spawn(GameScreen.getInstance());
		GameScreen.initArena();
		GidrahFeature.createBosses();
		setPhase(PHASE_BOSS);
	}

	/**
	 * The same boss setup as tickWaitForBoss, started from nextWave when a boss level's budget
	 * runs out, plus switching to the boss music.
	 */
	private void spawnBoss() {
		final String bossName;
		if (getLevel() > 40) {
			bossName = "BOSS ROBOTS";
		} else {
			bossName = GameScreen.BOSS_NAMES[(getLevel() / LEVELS_PER_BOSS) - 1];
		}
		final LabelEffect destroyBossEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), "DESTROY " + bossName + "!!!", ReadableColor.WHITE, ReadableColor.RED, 60, 240);
		destroyBossEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2);
		destroyBossEffect.setVisible(true);
		destroyBossEffect.spawn(GameScreen.getInstance());
		GameScreen.initArena();
		GidrahFeature.createBosses();
		setPhase(PHASE_BOSS);
		
		// Start boss music
		Game.playMusic((ALStream) Resources.get("boss.stream"), 120);
	}

	private void tickGameOver() {
		int backgroundAlpha;		
		
		tick++;

		// Alpha stays at 0 until tick 20 and then rises by 0.8 per tick, so tick 120 gives 80. It
		// is only applied below 255, and the game ends at tick 320.
		backgroundAlpha = (int) Math.max(0.0, (tick - 20) * 0.8);
		if (backgroundAlpha < 255) {
			GameScreen.getInstance().getArea("gameover.background").setAlpha(backgroundAlpha);
		}
		
		if (tick==GAMEOVER_DURATION) {
			MiniGame.endGame();
		}
	}

	/**
	 * Runs while the boss is here
	 */
	private void tickBoss() {
		// Waits until the level is clear, including dots and saucers, then returns to the wait
		// with waitTick at -600 so 600 ticks pass before the shop.
		tick++;
		tickQueues();
		if (!isLevelClear()) {
			return;
		}

		final GameScreen gameScreen = GameScreen.getInstance();
		// The final level of the progress display gets a different message.
		final LabelEffect congratsEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), getLevel() == gameScreen.progressDisplay.getTotalBars() ? "HUMAN RACE AVENGED!" : "WELL DONE!", ReadableColor.WHITE, ReadableColor.YELLOW, 180, 60);
		congratsEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 20);
		congratsEffect.setVisible(true);
		congratsEffect.setDelay(400);
		congratsEffect.setSound(Res.getWellDoneHumanoid());
		congratsEffect.spawn(gameScreen);
		
		setPhase(PHASE_WAIT);
		waitTick = -600;
	}

	/**
	 * Wait for the level to clear, then start the challenge
	 */
	private void tickWaitForChallenge() {
		// The challenge starts only once live and queued gidrahs are gone; until then the queue
		// keeps draining.
		if (numGidrahs > 0 || queue.size() > 0) {
			tickQueues();
			return;
		}
		
		if (isNerfChallengeLevel()) {
			Game.playMusic((ALStream) Resources.get("nerfchallenge.stream"), 120);
		} else {
			Game.playMusic((ALStream) Resources.get("challenge.stream"), 120);
		}
		// Entering the begin phase zeroes tick, and the saucer counters are reset before any
		// challenge saucer spawns.
		setPhase(PHASE_CHALLENGE_BEGIN);
		resetChallenge();
		final GameScreen gameScreen = GameScreen.getInstance();
		final LabelEffect challengeEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), isNerfChallengeLevel() ? "DODGE STAGE" : "CHALLENGE STAGE", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
		challengeEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 40);
		challengeEffect.setVisible(true);
		challengeEffect.spawn(gameScreen);
		if (isNerfChallengeLevel()) {
			final LabelEffect challengeEffect2 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "AVOID ALL NERFROIDS", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			challengeEffect2.setLocation(Game.getScale() / 2, Game.getScale() / 2);
			challengeEffect2.setVisible(true);
			challengeEffect2.spawn(gameScreen);
			challengeEffect2.setDelay(120);
			final LabelEffect challengeEffect3 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "DON'T SHOOT UNLESS YOU HAVE TO!", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			challengeEffect3.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 20);
			challengeEffect3.setVisible(true);
			challengeEffect3.spawn(gameScreen);
			challengeEffect3.setDelay(240);
		} else {
			final LabelEffect challengeEffect2 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "SHOOT ALL SPIDROIDS", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			challengeEffect2.setLocation(Game.getScale() / 2, Game.getScale() / 2);
			challengeEffect2.setVisible(true);
			challengeEffect2.spawn(gameScreen);
			challengeEffect2.setDelay(120);
		}
	}

	/**
	 * Challenge begins
	 */
	private void tickChallengeBegin() {
		// The begin phase lasts 360 ticks and then hands over to PHASE_CHALLENGE.
		tick++;
		if (tick < CHALLENGE_BEGIN_DURATION) {
			return;
		}

		setPhase(PHASE_CHALLENGE);
	}

	/**
	 * Spawn challenge saucers until time runs out, then wait for the last to go
	 */
	private void tickChallenge() {
		// Until the duration runs out, a saucer spawns whenever fewer than 2 are on screen, and
		// also on every multiple of the spawn rate, such as ticks 40 and 80. After that the phase
		// waits for every spawned saucer to be removed.
		tick++;
		if (tick < getChallengeDuration()) {
			if (saucersSpawned - saucersRemoved < 2 || (tick % getChallengeSpawnRate() == 0)) {
				final Saucer saucer = new Saucer(isNerfChallengeLevel() ? SaucerType.NERF_CHALLENGE : SaucerType.CHALLENGE);
				saucer.spawn(GameScreen.getInstance());
			}
			return;
		}

		if (saucersRemoved < saucersSpawned) {
			return;
		}

		endChallenge();
	}

	private int getChallengeDuration() {
		if (isNerfChallengeLevel()) {
			// Interpolates from the base duration toward twice it, using level / 100 as the
			// fraction.
			return (int) OpenLinearInterpolator.instance.interpolate(NERF_CHALLENGE_DURATION, NERF_CHALLENGE_DURATION * 2, level / 100f);
		} else {
			return (int) OpenLinearInterpolator.instance.interpolate(CHALLENGE_DURATION, CHALLENGE_DURATION * 2, level / 100f);
		}
	}

	private int getChallengeSpawnRate() {
		// Spawn faster as the levels go up
		if (isNerfChallengeLevel()) {
			return Math.max(MIN_NERF_CHALLENGE_SPAWN_RATE, NERF_CHALLENGE_SPAWN_RATE - (level / 10));
		} else {
			return Math.max(MIN_CHALLENGE_SPAWN_RATE, CHALLENGE_SPAWN_RATE - (level / 10));
		}
	}

	/**
	 * Scores the challenge as an integer percentage: saucers dodged (removed but not shot) for a
	 * nerf challenge, saucers shot otherwise. The bonus is the percentage times 100 * (1 + level /
	 * 7); at level 14 an 80% result gives 80 * 300 = 24000 points. 100% also earns a medal and
	 * 1000 money.
	 */
	private void endChallenge() {
		setPhase(PHASE_CHALLENGE_END);
		final GameScreen gameScreen = GameScreen.getInstance();
		final LabelEffect bonusEffect = new LabelEffect(net.puppygames.applet.Res.getBigFont(), "CHALLENGE COMPLETE", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
		bonusEffect.setLocation(Game.getScale() / 2, Game.getScale() / 2 + 40);
		bonusEffect.setVisible(true);
		bonusEffect.setSound(Res.getWellDoneHumanoid());
		bonusEffect.spawn(gameScreen);
		if (isNerfChallengeLevel()) {
			// With 20 spawned, 20 removed and 2 shot, 18 were dodged, giving 90.
			final int ratio = 100 * (saucersRemoved - saucersShot) / saucersSpawned;
			final String message = ratio == 100 ? "PERFECT!" : "DODGED " + (saucersRemoved - saucersShot) + " / " + saucersSpawned + " : " + ratio + "%";
			final LabelEffect bonusEffect2 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), message, ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			bonusEffect2.setLocation(Game.getScale() / 2, Game.getScale() / 2);
			bonusEffect2.setVisible(true);
			bonusEffect2.setDelay(120);
			bonusEffect2.setSound(Res.getChallengeBonus());
			bonusEffect2.spawn(gameScreen);

			final int bonusRate = 100 * (1 + getLevel() / 7);
			final int bonusPoints = ratio * bonusRate;
			final LabelEffect bonusEffect3 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "BONUS " + ratio + "% x " + bonusRate + " = " + bonusPoints + " POINTS",
					ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			bonusEffect3.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 20);
			addScore(bonusPoints);
			bonusEffect3.setVisible(true);
			bonusEffect3.setDelay(180);
			bonusEffect3.setSound(Res.getBombDetonated());
			bonusEffect3.spawn(gameScreen);
			if (ratio == 100) {
				awardMedal("nerfchallenge");
				addMoney(1000);
				final LabelEffect bonusEffect4 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "$1000 PERFECTION AWARD", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
				bonusEffect4.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 40);
				bonusEffect4.setVisible(true);
				bonusEffect4.setDelay(270);
				bonusEffect4.setSound(Res.getBombDetonated());
				bonusEffect4.spawn(gameScreen);
			}

		} else {
			final int ratio = 100 * saucersShot / saucersSpawned;
			final String message = ratio == 100 ? "PERFECT!" : "SHOT " + saucersShot + " / " + saucersSpawned + " : " + ratio + "%";
			final LabelEffect bonusEffect2 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), message, ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			bonusEffect2.setLocation(Game.getScale() / 2, Game.getScale() / 2);
			bonusEffect2.setVisible(true);
			bonusEffect2.setDelay(90);
			bonusEffect2.setSound(Res.getChallengeBonus());
			bonusEffect2.spawn(gameScreen);
			final int bonusRate = 100 * (1 + getLevel() / 7);
			final int bonusPoints = ratio * bonusRate;
			final LabelEffect bonusEffect3 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "BONUS " + ratio + "% x " + bonusRate + " = " + bonusPoints + " POINTS",
					ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			bonusEffect3.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 20);
			addScore(bonusPoints);
			bonusEffect3.setVisible(true);
			bonusEffect3.setDelay(180);
			bonusEffect3.setSound(Res.getBombDetonated());
			bonusEffect3.spawn(gameScreen);
			if (ratio == 100) {
				awardMedal("challenge");
				addMoney(1000);
				final LabelEffect bonusEffect4 = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "$1000 PERFECTION AWARD", ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
				bonusEffect4.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 40);
				bonusEffect4.setVisible(true);
				bonusEffect4.setDelay(270);
				bonusEffect4.setSound(Res.getBombDetonated());
				bonusEffect4.spawn(gameScreen);
			}
		}
	}

	/**
	 * After 360 ticks it returns to the wait with waitTick 0, so the shop opens next.
	 */
	private void tickChallengeEnd() {
		tick++;
		if (tick < CHALLENGE_END_DURATION) {
			return;
		}

		setPhase(PHASE_WAIT);
		waitTick = 0;
	}

	void setLevel(final int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	void addEntity(Entity entity) {
		entities.add(entity);
	}

	private void setPhase(final int phase) {
		// Setting the current phase again does nothing, so tick keeps counting; any real change
		// restarts every tick-based timer.
		if (this.phase == phase) {
			return;
		}
		this.phase = phase;
		tick = 0;
	}

	/**
	 * Player 2 is created as a second player and given controller c.
	 */
	public void spawnPlayer2(final int c) {
		System.out.println("Spawn Player #2 on Controller " + c);
		assert player2 == null;
		player2 = new Player(true);
		player2.spawn(GameScreen.getInstance());
		Game.grabController(c,2);
	}

	public Player getPlayer() {
		return player1;
	}

	public Player getPlayer1() {
		return player1;
	}

	public Player getPlayer2() {
		return player2;
	}

	public Player getPlayer(final int p) {
		// Any argument other than 1 returns player 2, which is null in one-player games.
		switch (p) {
			case 1:
				return player1;

			default:
				return player2;
		}
	}

	public int getPlayerCount() {
		return player2 == null ? 1 : 2;
	}

	public boolean isTwoPlayer() {
		if (player2 != null) {
			return true;
		}
		return false;
	}

	public int getScore() {
		return score;
	}

	public void addScore(final int delta) {
		// bonus is the number of million marks crossed; 1,950,000 plus 100,000 gives 2 - 1 = 1. It
		// goes to shields if below the maximum, else smart bombs, else one power level, else four
		// buffs on player 1. Power gains only 1 however many marks are crossed.
		final int bonus = FastMath.fastFloor((score + delta) / SCORE_PER_BONUS) - FastMath.fastFloor(score / SCORE_PER_BONUS);
		if (bonus > 0) {
			final String msg;
			if (getShields() == MAX_SHIELDS) {
				if (getSmartBombs() == MAX_SMARTBOMBS) {
					if (getPower() == BulletFeature.getMaxPower()) {
						msg = "SCORED 1000000! BONUS +" + bonus + " BUFFS!";
						player1.setBuff(Buff.BOUNCY);
						player1.setBuff(Buff.TWINSHOT);
						player1.setBuff(Buff.RAPIDFIRE);
						player1.setBuff(Buff.THREEWAY);
					} else {
						msg = "SCORED 1000000! BONUS +" + bonus + " POWER";
						addPower(1);
					}
				} else {
					msg = "SCORED 1000000! BONUS +" + bonus + " SMARTBOMB" + (bonus != 1 ? "S" : "");
					addSmartBombs(bonus);
				}
			} else {
				msg = "SCORED 1000000! BONUS +" + bonus + " SHIELD" + (bonus != 1 ? "S" : "");
				setShields(Math.min(MAX_SHIELDS, getShields() + bonus));
			}
			final LabelEffect gratz = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), msg, ReadableColor.YELLOW, ReadableColor.RED, 60, 240);
			gratz.setLocation(Game.getScale() / 2, Game.getScale() / 2 - 80);
			gratz.setVisible(true);
			gratz.setDelay(180);
			gratz.setSound(Res.getWellDoneHumanoid());
			gratz.spawn(GameScreen.getInstance());
		}
		// A negative delta lowers the score but never below 0, and it cannot cross a mark upward.
		score = Math.max(0, score + delta);
	}

	public void onGidrahKilled() {
		gidrahsShot++;
		gidrahsShotThisLevel++;
	}

	public void onSmartbombUsed() {
		smartbombsUsed++;
		// The medal fires only on exactly the 50th use.
		if (smartbombsUsed == 50) {
			awardMedal("smartbombtastic");
		}
	}

	public void addMissile() {
		missilesActive++;
	}

	public void removeMissile() {
		missilesActive--;
	}

	public int getMissilesActive() {
		return missilesActive;
	}

	public void awardMedal(final String medal) {
		// Achievements are set and stored only when Steam is in use, created and running; a
		// failure is logged and the game carries on.
		if (Game.isUsingSteam() && Steam.isCreated() && Steam.isSteamRunning()) {
			try {
				Steam.getUserStats().setAchievement(medal);
				Steam.getUserStats().storeStats();
			} catch (SteamException e) {
				System.out.println("Failed to set achievement " + medal);
			}
		}
	}

	public void resetChallenge() {
		saucersSpawned = 0;
		saucersShot = 0;
		saucersRemoved = 0;
	}

	public int getSaucersShot() {
		return saucersShot;
	}

	public int getSaucersSpawned() {
		return saucersSpawned;
	}

	public int getSaucersRemoved() {
		return saucersRemoved;
	}

	public void addSaucersShot(final int n) {
		saucersShot += n;
	}

	public void addSaucersSpawned(final int n) {
		saucersSpawned += n;
	}

	public void addSaucersRemoved(final int n) {
		saucersRemoved += n;
	}

	public int getNumGidrahs() {
		return numGidrahs;
	}

	/**
	 * The assertion catches the live count going below zero.
	 */
	public void addGidrahs(final int n) {
		numGidrahs += n;
		assert numGidrahs >= 0;
	}

	public void onDotEaten() {
		dotsEaten++;
		// Uses equality, so each medal fires once, when the counter passes that exact value.
		if (dotsEaten == 100) {
			awardMedal("dots_100");
		} else if (dotsEaten == 250) {
			awardMedal("dots_250");
		} else if (dotsEaten == 500) {
			awardMedal("dots_500");
		} else if (dotsEaten == 1000) {
			awardMedal("dots_1000");
		}
	}

	public void onFruitEaten() {
		fruitsEaten++;
		totalCollectedFruit++;
		if (totalCollectedFruit == 10) {
			awardMedal("fruit_10");
		} else if (totalCollectedFruit == 25) {
			awardMedal("fruit_25");
		} else if (totalCollectedFruit == 50) {
			awardMedal("fruit_50");
		}
		// Consecutive fruit counts toward a medal at exactly 10, and onMissedFruit resets the run.
		if (++consecutiveCollectedFruit == 10) {
			awardMedal("consecutive_fruit");
		}
	}

	private void spawnFruit() {
		// Fruit type follows the multiplier, so multiplier 1 gives fruit 0 and multiplier 5 gives
		// fruit 4.
		FruitFeature.getFruit(getMultiplier() - 1).spawn();
	}

	public boolean shouldGidrahsShoot() {
		// Gidrahs fire during play, boss fights and the wait, and hold fire in challenges, in game
		// over and in the other waits.
		if (phase == PHASE_PLAY || phase == PHASE_BOSS || phase == PHASE_WAIT) {
			return true;
		}
		return false;
	}

	public int getMultiplier() {
		return multiplier;
	}

	public boolean incMultiplier() {
		// Returns whether the multiplier rose; at 5 it stays and returns false.
		if (multiplier < MAX_MULTIPLIER) {
			multiplier++;

			if (multiplier == MAX_MULTIPLIER) {
				awardMedal("5x_multiplier");
			}
			return true;
		}
		return false;
	}

	public void deactivateBonus() {
		// Does nothing at multiplier 1. Otherwise it resets to 1 and shows a moving label at
		// player 1.
		if (multiplier < 2) {
			return;
		}
		multiplier = 1;
		final LabelEffect le = new LabelEffect(net.puppygames.applet.Res.getSmallFont(), "MULTIPLIER DEACTIVATED", ReadableColor.YELLOW, ReadableColor.GREEN, 80, 40);
		le.setVelocity(0, -1);
		le.setAcceleration(0, 0.008f);
		le.setLocation(player1.getCollisionX(), player1.getCollisionY());
		le.setVisible(true);
		le.setSound(Res.getBonusDeactivated());
		le.spawn(GameScreen.getInstance());
	}

	public int getShields() {
		return shields;
	}

	/**
	 * No clamping here; callers decide the range.
	 */
	public void setShields(final int shields) {
		this.shields = shields;
	}

	public int getSmartBombs() {
		return smartBombs;
	}

	public int getPower() {
		return power;
	}

	public int getShootyPets() {
		return shootyPets;
	}

	public int getLaserPets() {
		return laserPets;
	}

	public int getRocketPets() {
		return rocketPets;
	}

	public void addShootyPet() {
		// The first pet of a type creates and assigns it; each later one buffs the existing
		// instance.
		shootyPets++;
		if (shootyPets == 1) {
			initShootyPet();
		} else {
			shootyPet.buff();
		}
	}

	public void addLaserPet() {
		laserPets++;
		if (laserPets == 1) {
			initLaserPet();
		} else {
			laserPet.buff();
		}
	}

	public void addRocketPet() {
		rocketPets++;
		if (rocketPets == 1) {
			initRocketPet();
		} else {
			rocketPet.buff();
		}
	}

	public void onMissedFruit() {
		consecutiveCollectedFruit = 0;
	}

	public void onDetonatedBombFruit() {
		detonatedBombFruit++;
		if (detonatedBombFruit == 10) {
			awardMedal("bomb_fruit");
		}
	}

	public void addCollectedFruit() {
		collectedFruit++;
	}

	public void onCollectedFruitRemoved() {
		collectedFruit--;
		assert collectedFruit >= 0;
	}

	public int getMoney() {
		return money;
	}

	public void addMoney(final int n) {
		// Money never goes below 0. Smart bombs stay within 0 to 3. Power stays within 0 and
		// BulletFeature.getMaxPower(), and any positive n levels player 1 up even when the clamp
		// holds power where it was.
		money = Math.max(0, money + n);
	}

	public void addSmartBombs(final int n) {
		smartBombs = Math.max(0, Math.min(MAX_SMARTBOMBS, smartBombs + n));
	}

	public void addPower(final int n) {
		power = Math.max(0, Math.min(BulletFeature.getMaxPower(), power + n));
		if (n > 0) {
			player1.levelUp();
		}
	}

	public void onFruitSpawned() {
		// Fruit counts as a gidrah, so a level is not clear while fruit is on screen; the first
		// fruit also prints a hint.
		numGidrahs++;
		hint("Collect fruit for megabonus");
	}

	public void onFruitRemoved() {
		numGidrahs--;
		assert numGidrahs >= 0;
	}

	public void onDotSpawned() {
		numDots++;
	}

	public void onDotRemoved() {
		numDots--;
		assert numDots >= 0;
	}

	/**
	 * petRange must stay below MAX_PET_RANGE, because it indexes PET_RANGE directly.
	 */
	public float getPetRangeRadius() {
		return PET_RANGE[petRange];
	}

	public Entity getClosestTargetInRange(final Entity e1, final boolean targetBullets) {
		// Scans gidrahs, turrets, saucers and, if asked, enemy bullets within pet range of e1. An
		// untargeted entity is preferred only if it was the nearest seen so far when it was
		// scanned, so the result depends on list order; otherwise the nearest is returned, or null
		// if none is in range.
		final float sx = e1.getCollisionX();
		final float sy = e1.getCollisionY();
		float distance = Float.MAX_VALUE;
		Entity closestNotTargeted = null;
		Entity closest = null;
		for (Entity e2 : entities) {
			if (e2.isActive() && !e2.isRuined() && (
					e2 instanceof Gidrah ||
					e2 instanceof Turret ||
					e2 instanceof Saucer ||
					(e2 instanceof EnemyBullet && targetBullets)
					)) {
				final float newDistance = e2.getDistanceTo(sx, sy);
				if (newDistance <= PET_RANGE[petRange] && newDistance < distance) {
					distance = newDistance;
					closest = e2;
					if (!e2.getTargeted()) {
						closestNotTargeted = closest;
					}
				}
			}
		}
		return closestNotTargeted != null ? closestNotTargeted : closest;
	}

	public List<Entity> getEntitiesTouchingLine(final float sx, final float sy, final float tx, final float ty) {
		// Collects collidable entities whose collision circle touches the segment. A distance of
		// -1 means the point lies beyond the segment's ends, so only the end points are compared
		// with the radius.
		final List<Entity> ret = new ArrayList<>();
		for (Entity e : entities) {
			if (e.isActive() && e.canCollide()) {
				final double distance = Util.distanceFromLineToPoint(sx, sy, tx, ty, e.getCollisionX(), e.getCollisionY());
				if (distance == -1) {
					// Not alongside the segment, so check the end points
					if (e.getDistanceTo(sx, sy) <= e.getRadius() || e.getDistanceTo(tx, ty) <= e.getRadius()) {
						ret.add(e);
					}
					continue;
				}
				if (distance <= e.getRadius()) {
					ret.add(e);
				}
			}
		}
		return ret;
	}

	public Entity getLaserTarget() {
		// Prefer the target with the highest hitpoints squared over distance
		float maxFactor = 0;
		Entity targetNotTargeted = null;
		Entity target = null;
		final float sx = player1.getCollisionX();
		final float sy = player1.getCollisionY();
		for (Entity e : entities) {
			if (e.isActive() && !e.isRuined() && e.canCollide() && (e instanceof Gidrah || e instanceof Turret)) {
				final float distance = e.getDistanceTo(sx, sy);
				if (distance <= PET_RANGE[petRange]) {
					final int hitPoints = e instanceof Gidrah ? ((Gidrah) e).getFeature().getType().getHitPoints() : ((Turret) e).getHitPoints();
					final float factor = hitPoints * hitPoints / distance;
					if (factor > maxFactor) {
						maxFactor = factor;
						target = e;
						if (!e.getTargeted()) {
							targetNotTargeted = target;
						}
					}
				}
			}
		}
		return targetNotTargeted != null ? targetNotTargeted : target;
	}

	// Return optimal point for rocket pet to hit
	public Point2f getRocketTarget() {
		// Candidates are gidrahs and turrets farther than half and nearer than twice the pet range
		// from player 1, so 32 to 128 at petRange 0. The chosen point is the candidate with the
		// smallest sum of squared distances to all the others; null when none is found.
		final float sx = player1.getCollisionX();
		final float sy = player1.getCollisionY();
		final List<Point2f> points = new ArrayList<>();
		for (Entity e : entities) {
			if (e.isActive() && !e.isRuined() && e.canCollide() && (e instanceof Gidrah || e instanceof Turret)) {
				final float d = e.getDistanceTo(sx, sy);
				// Is it in threat range?
				if (d > PET_RANGE[petRange] * 0.5f && d < PET_RANGE[petRange] * 2) {
					points.add(new Point2f(e.getCollisionX(), e.getCollisionY()));
				}
			}
		}

		if (points.size() == 0) {
			return null;
		}

		// A new Point2f is returned with the winner's coordinates copied into it.
		final Point2f target = new Point2f();
		float smallest = Float.MAX_VALUE;
		// Pick the threat with the smallest summed squared distance to all the others
		for (Point2f p : points) {
			float sum = 0;
			for (Point2f q : points) {
				final float dx = p.getX() - q.getX();
				final float dy = p.getY() - q.getY();
				sum += dx * dx + dy * dy;
			}
			if (sum < smallest) {
				smallest = sum;
				target.setLocation(p);
			}
		}

		return target;
	}

	public Shop getShop() {
		return shop;
	}

	public int getPetRange() {
		return petRange;
	}

	public void addPetRange() {
		// Not capped here; the shop has to stop at MAX_PET_RANGE - 1. Player 1 is levelled up on
		// every purchase.
		petRange++;
		player1.levelUp();
	}

	public void hint(final String hint) {
		// Each distinct hint text is printed at most once per game state.
		if (hints.contains(hint)) {
			return;
		}
		Console.writeln(hint);
		hints.add(hint);
	}
	
	public void addCollected(final int amount) {
		this.collected += amount;
	}

	public void addPotential(final int amount) {
		this.potential += amount;
	}

	public void addSaucers(final int n) {
		this.numSaucers += n;
		assert this.numSaucers >= 0 : this.numSaucers;
	}

	public static boolean isPrizeCheckpointReached() {
		// True once the prize counter has been bumped three times. setPrizeCheckpointReached
		// increments it and flushes at once.
		if (Game.getRoamingPreferences().getInt("prizeCheckpoint", 0) > 2) {
			return true;
		}
		return false;
	}

	private static void setPrizeCheckpointReached() {
		Game.getRoamingPreferences().putInt("prizeCheckpoint", Game.getRoamingPreferences().getInt("prizeCheckpoint", 0) + 1);
		Game.flushPrefs();
	}

	public static int getMaxCheckpointWorld() {
		// Turns the best checkpoint level into a world number, so 21 gives 2 and 9 gives 0.
		return Game.getRoamingPreferences().getInt("checkpoint", 0) / 10;
	}


	public static int getMaxCheckpoint() {
		return MAX_CHECKPOINTS;
	}
	
	/**
	 * Checkpoints are written only up to level 120.
	 */
	public static int getMaxCheckpointLevel() {
		return MAX_CHECKPOINTS * 10;
	}

	public boolean isAnyPetUnlocked() {
		if (!isShootyPetUnlocked() && !isLaserPetUnlocked() && !isRocketPetUnlocked()) {
			return false;
		}
		return true;
	}

	public boolean isAnyPetActive() {
		if (getRocketPets() + getLaserPets() + getShootyPets() > 0) {
			return true;
		}
		return false;
	}

	public boolean isShootyPetLevelLocked() {
		if (level < SHOOTY_PET_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getShootyPetLevelLock() {
		return SHOOTY_PET_LEVEL_LOCK;
	}

	public boolean isShootyPetUnlocked() {
		return shootyPetUnlock;
	}

	/**
	 * A one-shot check: it returns true only on the call that first unlocks the item once its
	 * level lock has passed, and false ever after. The other check*Unlock methods follow the same
	 * pattern with their own conditions.
	 */
	public boolean checkShootyPetUnlock() {
		if (!shootyPetUnlock && !isShootyPetLevelLocked()) {
			shootyPetUnlock = true;
			return true;
		}
		return false;
	}

	public boolean isLaserPetLevelLocked() {
		if (level < LASER_PET_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getLaserPetLevelLock() {
		return LASER_PET_LEVEL_LOCK;
	}

	public boolean isLaserPetUnlocked() {
		return laserPetUnlock;
	}

	public boolean checkLaserPetUnlock() {
		if (!laserPetUnlock && !isLaserPetLevelLocked()) {
			laserPetUnlock = true;
			return true;
		}
		return false;
	}

	public boolean isRocketPetLevelLocked() {
		if (level < ROCKET_PET_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getRocketPetLevelLock() {
		return ROCKET_PET_LEVEL_LOCK;
	}

	public boolean isRocketPetUnlocked() {
		return rocketPetUnlock;
	}

	public boolean checkRocketPetUnlock() {
		if (!rocketPetUnlock && !isRocketPetLevelLocked()) {
			rocketPetUnlock = true;
			return true;
		}
		return false;
	}

	// SHOCK SYSTEM
	private static final float[] SHOCK_SYSTEM_RADIUS = new float[] { 0, 64, 96, 128, 160 };
	/**
	 * Tables indexed by shockSystem; level 0 has zero radius and duration, so the effect needs at
	 * least one purchase.
	 */
	private static final int[] SHOCK_SYSTEM_DURATION = new int[] { 0, 250, 300, 350, 400 };
	public static final int MAX_SHOCK_SYSTEM = SHOCK_SYSTEM_RADIUS.length;
	public static final int SHOCK_SYSTEM_LEVEL_LOCK = 10;

	public int getShockSystem() {
		return shockSystem;
	}

	public float getShockSystemRadius() {
		return SHOCK_SYSTEM_RADIUS[shockSystem];
	}

	public int getShockSystemDuration() {
		return SHOCK_SYSTEM_DURATION[shockSystem];
	}

	public void addShockSystem() {
		shockSystem++;
	}

	public boolean isShockSystemLevelLocked() {
		if (level < SHOCK_SYSTEM_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getShockSystemLevelLock() {
		return SHOCK_SYSTEM_LEVEL_LOCK;
	}

	public boolean isShockSystemUnlocked() {
		return shockSystemUnlock;
	}

	/**
	 * Unlocks once the level reaches 10.
	 */
	public boolean checkShockSystemUnlock() {
		if (!shockSystemUnlock && !isShockSystemLevelLocked()) {
			shockSystemUnlock = true;
			return true;
		}
		return false;
	}

	// SLURP RANGE
	private static final float[] SLURP_RANGE = new float[] { 32, 48, 64, 80, 96 };
	/**
	 * Range and pull speed indexed by slurpRange, from 32 and 16 at level 0 up to 96 and 32 at
	 * level 4.
	 */
	private static final float[] SLURP_SPEED = new float[] { 16, 20, 24, 28, 32 };
	public static final int MAX_SLURP_RANGE = SLURP_RANGE.length;
	public static final int SLURP_RANGE_LEVEL_LOCK = 3;

	public int getSlurpRange() {
		return slurpRange;
	}

	public float getSlurpRangeRadius() {
		return SLURP_RANGE[slurpRange];
	}

	public float getSlurpSpeed() {
		return SLURP_SPEED[slurpRange];
	}

	public void addSlurpRange() {
		slurpRange++;
	}

	public boolean isSlurpRangeLevelLocked() {
		if (level < SLURP_RANGE_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getSlurpRangeLevelLock() {
		return SLURP_RANGE_LEVEL_LOCK;
	}

	public boolean isSlurpRangeUnlocked() {
		return slurpRangeUnlock;
	}

	public boolean checkSlurpRangeUnlock() {
		if (!slurpRangeUnlock && !isSlurpRangeLevelLocked()) {
			slurpRangeUnlock = true;
			return true;
		}
		return false;
	}

	// SMART DRONES
	private static final int[] SMART_DRONES_FIRE_DELAY = new int[] { 50, 40, 30, 20 };
	/**
	 * The table has four entries, so smartDrones must stay at 3 or below for
	 * getSmartDronesFireDelay.
	 */
	public static final int MAX_SMART_DRONES = 4;
	public static final int SMART_DRONES_LEVEL_LOCK = 5;

	public int getSmartDrones() {
		return smartDrones;
	}

	public int getSmartDronesFireDelay() {
		return SMART_DRONES_FIRE_DELAY[smartDrones];
	}

	public void addSmartDrones() {
		smartDrones++;
	}

	public boolean isSmartDronesLevelLocked() {
		if (level < SMART_DRONES_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getSmartDronesLevelLock() {
		return SMART_DRONES_LEVEL_LOCK;
	}

	public boolean isSmartDronesUnlocked() {
		return smartDronesUnlock;
	}

	public boolean checkSmartDronesUnlock() {
		if (!smartDronesUnlock && !isSmartDronesLevelLocked()) {
			smartDronesUnlock = true;
			return true;
		}
		return false;
	}

	// TURBO POWER
	private static final float[] TURBO_POWER = new float[] { 0, 150, 175, 200, 225 };
	/**
	 * Turbo tables indexed by turboPower; entry 0 is all zeros, so turbo does nothing until
	 * bought.
	 */
	private static final float[] TURBO_SPEED = new float[] { 0, 2.5f, 3, 3.5f, 4 };
	private static final float[] TURBO_ACC = new float[] { 0, 0.25f, 0.5f, 0.75f, 1 };
	private static final float[] TURBO_DEC = new float[] { 0, 0.035f, 0.03f, 0.025f, 0.02f };
	private static final float[] TURBO_TRAIL_ALPHA = new float[] { 0, 60, 70, 80, 90 };
	public static final int MAX_TURBO_POWER = TURBO_POWER.length;
	public static final int TURBO_POWER_LEVEL_LOCK = 5;

	public int getTurboPower() {
		return turboPower;
	}

	public float getTurboPowerMax() {
		return TURBO_POWER[turboPower];
	}

	public float getTurboSpeed() {
		return TURBO_SPEED[turboPower];
	}

	public float getTurboAcceleration() {
		return TURBO_ACC[turboPower];
	}

	public float getTurboDeceleration() {
		return TURBO_DEC[turboPower];
	}

	public float getTurboTrailAlpha() {
		return TURBO_TRAIL_ALPHA[turboPower];
	}

	/**
	 * Buying turbo power also refills player 1's turbo battery for the new level.
	 */
	public void addTurboPower() {
		turboPower++;
		player1.resetTurboBattery();
	}

	public boolean isTurboPowerLevelLocked() {
		if (level < TURBO_POWER_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getTurboPowerLevelLock() {
		return TURBO_POWER_LEVEL_LOCK;
	}

	public boolean isTurboPowerUnlocked() {
		return turboPowerUnlock;
	}

	public boolean checkTurboPowerUnlock() {
		if (!turboPowerUnlock && !isTurboPowerLevelLocked()) {
			turboPowerUnlock = true;
			return true;
		}
		return false;
	}

	// TURBO RECHARGE
	private static final int[] TURBO_RECHARGE = new int[] { 1, 2, 3, 4, 5 };
	/**
	 * Recharge rate is TURBO_RECHARGE[turboRecharge], from 1 up to 5.
	 */
	public static final int MAX_TURBO_RECHARGE = TURBO_RECHARGE.length;

	public int getTurboRecharge() {
		return turboRecharge;
	}

	public float getTurboRechargeRate() {
		return TURBO_RECHARGE[turboRecharge];
	}

	public void addTurboRecharge() {
		turboRecharge++;
	}

	/**
	 * Turbo recharge stays locked until turbo power has been bought.
	 */
	public boolean isTurboRechargeLocked() {
		if (turboPower == 0) {
			return true;
		}
		return false;
	}

	public boolean isTurboRechargeUnlocked() {
		return turboRechargeUnlock;
	}

	public boolean checkTurboRechargeUnlock() {
		if (!turboRechargeUnlock && !isTurboRechargeLocked()) {
			turboRechargeUnlock = true;
			return true;
		}
		return false;
	}

	// QUANTUM SHIFT
	public static final int QUANTUM_SHIFT_LEVEL_LOCK = 10;

	public boolean getQuantumShift() {
		return quantumShift;
	}

	public void addQuantumShift() {
		quantumShift = true;
	}

	/**
	 * Quantum shift needs both turbo power and level 10.
	 */
	public boolean isQuantumShiftLocked() {
		if (turboPower == 0 || isQuantumShiftLevelLocked()) {
			return true;
		}
		return false;
	}

	public boolean isQuantumShiftLevelLocked() {
		if (level < QUANTUM_SHIFT_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getQuantumShiftLevelLock() {
		return QUANTUM_SHIFT_LEVEL_LOCK;
	}

	public boolean isQuantumShiftUnlocked() {
		return quantumShiftUnlock;
	}

	public boolean checkQuantumShiftUnlock() {
		if (!quantumShiftUnlock && !isQuantumShiftLocked()) {
			quantumShiftUnlock = true;
			return true;
		}
		return false;
	}

	// AUTO SMARTS
	public static final int AUTO_SMARTS_LEVEL_LOCK = 3;

	public boolean getAutoSmarts() {
		return autoSmarts;
	}

	public void addAutoSmarts() {
		autoSmarts = true;
	}

	public boolean isAutoSmartsLevelLocked() {
		if (level < AUTO_SMARTS_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getAutoSmartsLevelLock() {
		return AUTO_SMARTS_LEVEL_LOCK;
	}

	public boolean isAutoSmartsUnlocked() {
		return autoSmartsUnlock;
	}

	public boolean checkAutoSmartsUnlock() {
		if (!autoSmartsUnlock && !isAutoSmartsLevelLocked()) {
			autoSmartsUnlock = true;
			return true;
		}
		return false;
	}

	// PLASMA GRENADES
	private static final int[] PLASMA_GRENADES_POWER = new int[] { 0, 5, 10, 15, 20 };
	/**
	 * Grenade tables indexed by plasmaGrenades; power is 0 at level 0, which hasPlasmaGrenades
	 * treats as not owned.
	 */
	private static final float[] PLASMA_GRENADES_RADIUS = new float[] { 1.5f, 1.75f, 2, 2.25f, 2.5f };
	private static final float[] PLASMA_GRENADES_CHARGE_RATE = new float[] { 2, 1.8f, 1.6f, 1.4f, 1.2f };
	public static final int MAX_PLASMA_GRENADES = PLASMA_GRENADES_POWER.length;
	public static final int PLASMA_GRENADES_LEVEL_LOCK = 15;

	public int getPlasmaGrenades() {
		return plasmaGrenades;
	}

	public boolean hasPlasmaGrenades() {
		if (plasmaGrenades > 0) {
			return true;
		}
		return false;
	}

	public int getPlasmaGrenadesPower() {
		return PLASMA_GRENADES_POWER[plasmaGrenades];
	}

	public float getPlasmaGrenadesRadius() {
		return PLASMA_GRENADES_RADIUS[plasmaGrenades];
	}

	public float getPlasmaGrenadesChargeRate() {
		return PLASMA_GRENADES_CHARGE_RATE[plasmaGrenades];
	}

	public void addPlasmaGrenades() {
		plasmaGrenades++;
	}

	public boolean isPlasmaGrenadesLevelLocked() {
		if (level < PLASMA_GRENADES_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getPlasmaGrenadesLevelLock() {
		return PLASMA_GRENADES_LEVEL_LOCK;
	}

	public boolean isPlasmaGrenadesUnlocked() {
		return plasmaGrenadesUnlock;
	}

	public boolean checkPlasmaGrenadesUnlock() {
		if (!plasmaGrenadesUnlock && !isPlasmaGrenadesLevelLocked()) {
			plasmaGrenadesUnlock = true;
			return true;
		}
		return false;
	}

	// CONTACT GRENADES
	public static final int CONTACT_GRENADES_LEVEL_LOCK = 20;

	public boolean getContactGrenades() {
		return contactGrenades;
	}

	public void addContactGrenades() {
		contactGrenades = true;
	}

	public boolean isContactGrenadesLevelLocked() {
		if (level < CONTACT_GRENADES_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getContactGrenadesLevelLock() {
		return CONTACT_GRENADES_LEVEL_LOCK;
	}

	/**
	 * Contact grenades need plasma grenades, and checkContactGrenadesUnlock also needs level 20.
	 */
	public boolean isContactGrenadesLocked() {
		if (plasmaGrenades == 0) {
			return true;
		}
		return false;
	}

	public boolean isContactGrenadesUnlocked() {
		return contactGrenadesUnlock;
	}

	public boolean checkContactGrenadesUnlock() {
		if (!contactGrenadesUnlock && !isContactGrenadesLevelLocked() && !isContactGrenadesLocked()) {
			contactGrenadesUnlock = true;
			return true;
		}
		return false;
	}

	// DRONE REPAIR
	public static final int DRONE_REPAIR_LEVEL_LOCK = 5;

	public boolean getDroneRepair() {
		return droneRepair;
	}

	public void addDroneRepair() {
		droneRepair = true;
	}

	public boolean isDroneRepairLevelLocked() {
		if (level < DRONE_REPAIR_LEVEL_LOCK) {
			return true;
		}
		return false;
	}

	public int getDroneRepairLevelLock() {
		return DRONE_REPAIR_LEVEL_LOCK;
	}

	public boolean isDroneRepairUnlocked() {
		return droneRepairUnlock;
	}

	public boolean checkDroneRepairUnlock() {
		if (!droneRepairUnlock && !isDroneRepairLevelLocked()) {
			droneRepairUnlock = true;
			return true;
		}
		return false;
	}

	public boolean isPetRangeUnlocked() {
		return petRangeUnlock;
	}

	/**
	 * Pet range unlocks once any pet exists or smart drones have been bought.
	 */
	public boolean checkPetRangeUnlock() {
		if (!petRangeUnlock && (isAnyPetActive() || smartDrones > 0)) {
			petRangeUnlock = true;
			return true;
		}
		return false;
	}

	public boolean getPetLevelup() {
		return petLevelup;
	}

	public void addPetLevelup() {
		petLevelup = true;
	}

	public boolean isPetLevelupUnlocked() {
		return petLevelupUnlock;
	}

	public boolean checkPetLevelupUnlock() {
		if (!petLevelupUnlock && isAnyPetActive()) {
			petLevelupUnlock = true;
			return true;
		}
		return false;
	}

	public boolean getBombFruit() {
		return bombFruit;
	}

	/**
	 * Bomb fruit stays locked until quantum shift is owned.
	 */
	public boolean isBombFruitLocked() {
		return !getQuantumShift();
	}

	public void addBombFruit() {
		bombFruit = true;
	}

	public boolean isBombFruitUnlocked() {
		return bombFruitUnlock;
	}

	public boolean checkBombFruitUnlock() {
		if (!bombFruitUnlock && !isBombFruitLocked()) {
			bombFruitUnlock = true;
			return true;
		}
		return false;
	}

	// PLASMA RECHARGING
	private static final float[] PLASMA_RECHARGE = new float[] { 300, 250, 200, 150, 100 };
	/**
	 * Recharge power falls from 300 to 100 as plasmaRecharge rises. It is locked until plasma
	 * grenades are owned.
	 */
	public static final int MAX_PLASMA_RECHARGE = PLASMA_RECHARGE.length;

	public int getPlasmaRecharge() {
		return plasmaRecharge;
	}

	public float getPlasmaRechargePower() {
		return PLASMA_RECHARGE[plasmaRecharge];
	}

	public boolean isPlasmaRechargeLocked() {
		if (plasmaGrenades == 0) {
			return true;
		}
		return false;
	}

	public void addPlasmaRecharge() {
		plasmaRecharge++;
	}

	public boolean isPlasmaRechargeUnlocked() {
		return plasmaRechargeUnlock;
	}

	public boolean checkPlasmaRechargeUnlock() {
		if (!plasmaRechargeUnlock && !isPlasmaRechargeLocked()) {
			plasmaRechargeUnlock = true;
			return true;
		}
		return false;
	}

	public Pet getShootyPet() {
		return shootyPet;
	}

	public Pet getLaserPet() {
		return laserPet;
	}

	public Pet getRocketPet() {
		return rocketPet;
	}

	/**
	 * Calls repairDrone on each active defence drone and logs how many of them reported a repair.
	 */
	private void repairDrones() {
		int drones = 0;
		int dronesRepaired = 0;
		for (Entity e : entities) {
			if (e.isActive() && e instanceof DefenceDrone) {
				drones++;
				if (((DefenceDrone) e).repairDrone()) {
					dronesRepaired++;
				}
			}
		}
		System.out.println(dronesRepaired + " of " + drones + " drones repaired");
	}

	public Entity getGidrahTargetEntity() {
		// With a 0.8 chance a player is the target, chosen by coin flip in a two-player game.
		// Otherwise a random active defence drone is picked by counting down, so c = 1 picks the
		// second drone found.
		if (Util.random() < 0.8f) {
			if (player2 == null) {
				return player1;
			}
			if (Util.random() >= 0.5f) {
				return player1;
			}
			return player2;
		}
		int c = Util.random(0, getDefenceDrones());
		for (Entity e : entities) {
			if (e.isActive() && e instanceof DefenceDrone) {
				if (--c < 0) {
					return e;
				}
			}
		}
		// When no drone matched, for example with none active, the choice falls back to a player.
		if (player2 == null) {
			return player1;
		}
		if (Util.random() >= 0.5f) {
			return player1;
		}
		return player2;
	}

	/**
	 * Drones add themselves here when spawned, which is what lets loadCheckpoint zero the count
	 * and rebuild it.
	 */
	public void addDefenceDrones(final int n) {
		defenceDrones += n;
	}

	public int getDefenceDrones() {
		return defenceDrones;
	}

	public void incTotalDefenceDrones() {
		totalDefenceDrones++;
	}

	public int getTotalDefenceDrones() {
		return totalDefenceDrones;
	}

	/**
	 * Reports whether init or reinit has run since the last deinit.
	 */
	public boolean isInited() {
		return inited;
	}

	public void deinit() {
		inited = false;
	}

	public float getTwoPlayerHealthFactor() {
		return TWO_PLAYER_HEALTH_FACTOR;
	}
}
