/*
 * Runs the ship the player steers. Each tick, doTick dispatches on a phase field to the spawning,
 * alive, dead or down handler, then counts down the buff timers and the HUD, while update moves
 * the attached shadow, glow, scanner, range rings and afterimage trail sprites to follow the ship.
 * The alive handler reads keyboard, mouse or a game controller to move on an eight-direction grid,
 * fire bullets, charge and release plasma grenades, trigger turbo and fire smart bombs. Every
 * hazard callback ends in damage, which spends shields from the shared game state and, in
 * two-player mode, can put the ship into a down state that the partner must touch to rezz.
 * Collected pets and drones ride behind the ship along a ring buffer of recent positions.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.MiniGame;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;
import net.puppygames.applet.effects.LabelEffect;
import net.puppygames.applet.effects.StrobeEffect;
import net.puppygames.applet.effects.distortions.DistortionEffects;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.vector.Vector2f;

import lorlenex.Collectable;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;
import lorlenex.SimpleThingWithLayers;
import lorlenex.effects.RangeEffect;
import lorlenex.features.BulletFeature;
import lorlenex.features.LayersFeature;

/**
 * The player
 */
public class Player extends Entity {
	private static final long serialVersionUID = 1L;

	/** Controller dead zone */
	private static final float DEAD_ZONE = 0.25f;

	/** Directions */
	private static final int[] DX = new int[] {
		1,  1,  0, -1,
		-1, -1, 0,  1,
	};
	/**
	 * Paired with DX by index: slot 0 is right, 2 is up (positive y), 4 is left and 6 is down,
	 * with the odd slots as the diagonals between them; doAliveTick computes the index from the
	 * stick angle.
	 */
	private static final int[] DY = new int[] {
		0,  1,  1,  1,
		0, -1, -1, -1,
	};
	
	/** Bonus money awarded for each collected fruit */
	private static final int BONUS_AMOUNT = 250;

	/** Ticks per bullet in slow gun mode */
	private static final int SLOW_FIRE_RATE = 12;

	/** Ticks per bullet */
	private static final int FIRE_RATE = 6;

	/** Ticks per bullet in rapid fire mode */
	private static final int RAPID_FIRE_RATE = 4;

	/** Ticks per bullet in bezerk mode */
	private static final int BEZERK_FIRE_RATE = 2;

	/** Buff ticks granted for each gotten power up */
	private static final int BUFF_AMOUNT = 300;

	/** Temporary buff duration */
	private static final int TEMPORARY_BUFF_TIME = 15 * 60;

	/** Invulnerability time */
	private static final int INVULNERABILITY_TIME = 60 * 15;

	/** Respawn invulnerability */
	private static final int RESPAWN_INVULNERABILITY = 120;
	
	/** Ticks between down sounds */
	private static final int DOWN_SOUND_REPEAT = 60;

	/* Phases */
	private int phase;

	/**
	 * doTick dispatches on these values: spawning falls through into alive handling, dead counts
	 * down to game over, and down waits for the other player to rezz.
	 */
	private static final int PHASE_SPAWNING = 0;
	private static final int PHASE_ALIVE = 1;
	private static final int PHASE_DEAD = 2;
	private static final int PHASE_DOWN = 3;

	/**
	 * The blast values below are used only by collectBonus, which draws one short ring effect at
	 * each fruit it pays for.
	 */
	private static final int BLAST_ALPHA = 64;

	private static final float BLAST_RADIUS = 48f;

	private static final float BLAST_WIDTH = 16f;

	private static final int BLAST_DURATION = 5; // how long the blast effect lasts in ticks

	private static final int FADE_DURATION = 5; // how long the blast effect fades in ticks

	/** Default player radius */
	public static final float DEFAULT_RADIUS = 7;

	/** Radius of shield */
	private static final float SHIELD_RADIUS = 18;

	/** Shadow y offset */
	private static final float SHADOW_OFFSET = 0;

	/** Shadow scale */
	private static final float SHADOW_SCALE = 0.5f;

	/** Shield offset */
	private static final float SHIELD_OFFSET = 6;
	
	/**
	 * Each carried item sits TRAIL_GAP slots behind the one before it, and the first one sits an
	 * extra TRAIL_START_GAP behind the ship, so items trail 3, 5, 7 and so on slots back.
	 */
	private static final int TRAIL_GAP = 2;
	
	private static final int TRAIL_START_GAP = 1;

	private static final int MAX_COLLECTED = 16;
	
	/**
	 * With MAX_COLLECTED at 16 and a gap of 2, this gives 33 slots in the ring that moveTrail
	 * writes and updateCapturedPositions reads back with wraparound.
	 */
	private static final int TRAIL_LENGTH = MAX_COLLECTED * TRAIL_GAP + 1;
	
	/** Positions for collected thingos */
	private final Vector2f trail[] = new Vector2f[TRAIL_LENGTH];
	
	/** Stuff we collected in our tail */
	private final List<Collectable> collected;
	
	/** The current index into our trail */
	private int trailIndex;
	
	/** A tick */
	private int tick;

	/** Which way we are facing */
	private int facing;

	/** How long until we can next fire */
	private int bulletTick;
	
	/** Shots fired in total */
	private int shotsFired;
	
	/** Shots fired this level */
	private int levelShotsFired;
	
	/** True if we're moving */
	private boolean moving;
	
	/** HUD */
	private final HUD hud;

	/** True if bullet hit enemy this tick */
	private boolean bulletHitEnemy;
	
	/** Range effect */
	private transient RangeEffect rangeEffect;
	
	/** Rocket pet range effect */
	private transient RangeEffect rocketPetRangeEffect;
	
	/** True if we're going fast, false otherwise */
	private transient boolean fastMovement;

	/** Current speed */
	private transient float currentSpeed;
	
	/** Drain per tick for turbo mode */
	private static final int TURBO_DRAIN = 10;
	
	/** Turbo battery charge */
	private transient float turboBattery;
	
	/** True if currently immune due to quantum shift */
	private transient boolean quantumShift;
	
	/** True to flash the avatar, to indicate whether the quantum shift is changing or not */
	private transient boolean quantumShiftImmuneFlash;
	
	/** Last position */
	private float lastX, lastY;
	
	/** Sound for turbo mode */
	private transient SoundEffect turboSound;
	
	/** Charge levels of the plasma grenades */
	private float grenadesBattery;
	
	/** Last position fired at */
	private float lastFx, lastFy;
	
	/** Discharge rate of grenades */
	private float grenadesBatteryDischarge;
	
	/** Ready sound effect */
	private transient SoundEffect plasmaReadySound;
	
	/** Number of shields lost this level */
	private int shieldsLostThisLevel;

	/** Kill count */
	private int killCount;
	
	/** Bomb kill count */
	private int bombKillCount;
	
	/** The number of levels with a pet held */
	private int heldPetsForLevels;
	
	/** True if we've dropped pets this level */
	private boolean droppedPetsThisLevel;
	
	/** Levels survived since a defence drone was destroyed */
	private int levelsSinceDroneDeath = 0;

	/** True if this player is using a controller */
	private boolean useController;
	
	/** True if this player is player 2 */
	private boolean playerTwo = false;

	/** Player number */
	private int playerNumber = 1;
	
	/** The controller index of our controller, if any */
	private int controllerIndex = -1;
	
	/** true if we're down after having lost all our shields in two player mode */
	private boolean isDown = false;
	
	/** smoke emitter for when we are down, i.e. need a rezz by our buddy */
	private transient Emitter downSmokeEmitter = null;

	/** sparks emitter for when we are down, i.e. need a rezz by our buddy */
	private transient Emitter downSparksEmitter = null;
	
	/** Animation for when down */
	private transient SimpleThingWithLayers downEffect;
	
	/** Label for when down */
	private transient LabelEffect downLabel;
	
	/** Ticker for the rezz */
	private int rezzedTick = 0;
	
	/** Repair sound */
	private ALBuffer repairSound;
	
	/** Current fall-down rotation, in radians */
	private float currentFallDown = 0;
	
	/** current target angle for down */
	private float targetFallDown = 0;
	
	/** Countdown before we die for good unless rezzed by the other player */
	private float downCountdown;
	
	/** Normal radius (not changed by invulnerability) */
	private float normalRadius;
	
	/** Starting value of the down countdown, once player hp reaches zero */
	private static int DOWN_TIMEOUT = 10;
	
	/** Number of ticks the other player must touch us before we are rezzed */
	private static int REZZED_TIME = 45 + 90;

	/** The buffs */
	private final BuffInstance[] buffs;
	
	/**
	 * Holds the timer, stack count and optional visuals and sound for one buff. The player keeps
	 * one of these per Buff constant, indexed by ordinal. As an inner class it reads the player's
	 * bulletHitEnemy flag, phase and position directly.
	 */
	private class BuffInstance implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The Buff */
		final Buff buff;
		
		/** Total ticks granted when last set */
		int duration;
		
		/** Ticks remaining (countdown) */
		int buffTick;
		
		/** The count */
		int count;
		
		/** Layers */
		transient SimpleThingWithLayers layers;
		
		/** Sound */
		transient SoundEffect sound;
		
		/**
		 * Constructor for BuffInstance
		 */
		BuffInstance(Buff buff) {
			super();
			this.buff = buff;
		}
		
		/**
		 * Ticker
		 */
		void tick() {
			// Temporary buffs lose a tick every game tick. The other buffs drain only on ticks
			// where a bullet hit an enemy, because doTick runs this method before it clears
			// bulletHitEnemy.
			if (buffTick > 0 && (buff.isTemporary() || bulletHitEnemy)) {
				buffTick--;
				
				if (buffTick == 0) {
					cancel();
				} else if (buff.isTemporary() && buffTick < 120) {
					// During the last 120 ticks of a temporary buff, bit 4 of the remaining count
					// flips every 4 ticks. This blinks the layers and mutes the sound in step: at
					// 119 to 116 they are hidden or silent, and at 115 to 112 they are shown at
					// full gain.
					if (layers != null) {
						layers.setVisible((buffTick & 4) == 0);
					}

					if (sound != null) {
						sound.setGain((buffTick & 4) == 0 ? Game.getSFXVolume() * buff.getSound().getGain() : 0.0f, Game.class);
					}
				}
				
			}
		}
		
		/**
		 * Update
		 */
		void update() {
			// Keeps the buff visuals on the ship using the shared sprite offset. It hides them
			// outside the alive phase, so they vanish while spawning, down or dead without being
			// released.
			if (layers != null) {
				ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
				float xx = getX() + spriteOffset.getX();
				float yy = getY() + spriteOffset.getY();
				layers.setLocation(xx, yy, 0);
				layers.setVisible(phase == PHASE_ALIVE);
			}
		}
		
		/**
		 * The ticker was blocked, so squelch our sound
		 */
		public void onBlocked() {
			// While an overlay blocks the game, the buff loop plays at one eighth of its normal
			// gain; onUnblocked restores the full gain.
			if (sound != null) {
				sound.setGain(Game.getSFXVolume() * buff.getSound().getGain() * 0.125f, Game.class);
			}
		}

		/**
		 * The ticker was unblocked, so undo squelch
		 */
		public void onUnblocked() {
			if (sound != null) {
				sound.setGain(Game.getSFXVolume() * buff.getSound().getGain(), Game.class);
			}
		}

		/**
		 * @return true if active
		 */
		boolean isActive() {
			// Any positive remaining tick count means active. isBuffed and every buff-dependent
			// rule in the player rely on this test.
			if (buffTick > 0) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * @return Returns the duration.
		 */
		int getDuration() {
			return duration;
		}
		/**
		 * @return Returns the tick.
		 */
		int getTick() {
			return buffTick;
		}
		
		/**
		 * Cancel the buff
		 */
		void cancel() {
			// Resetting count matters because set only calls init when count reaches 1. Without
			// this reset, a later pickup would not recreate the layers and sound.
			buffTick = 0;
			count = 0;
			if (sound != null) {
				sound.stop(Game.class);
				sound = null;
			}
			if (layers != null) {
				layers.remove();
				layers = null;
			}
		}
		
		/**
		 * Init
		 */
		void init() {
			// Allocates layers and sound only while time remains. doRespawn calls this for every
			// buff, and inactive buffs get nothing.
			if (buffTick > 0) {
				LayersFeature lf = buff.getLayers();
				if (lf != null) {
					layers = new SimpleThingWithLayers(GameScreen.getInstance());
					layers.requestSetAppearance(lf);
				}
				ALBuffer alb = buff.getSound();
				if (alb != null) {
					sound = Game.allocateSound(alb);
				}
			}
		}
		
		/**
		 * Give buff
		 */
		void set() {
			// Each pickup adds time instead of replacing it. For example, two temporary pickups
			// give 900 plus 900, which is 1800 ticks. duration records that total so
			// getBuffDuration and getBuffTimer can express how much remains.
			buffTick += buff.isTemporary() ? TEMPORARY_BUFF_TIME : BUFF_AMOUNT;
			duration = buffTick;
			count++;
			buff.onSet(Player.this);
			// Only the first stacked pickup allocates the visuals and sound; later pickups just
			// extend the timer.
			if (count == 1) {
				init();
			}
		}
	}
	
	/**
	 * Constructor for Player
	 */
	public Player() {
		// Every trail vector is created up front so moveTrail can overwrite them in place.
		for (int i = 0; i < trail.length; i ++) {
			trail[i] = new Vector2f();
		}
		collected = new ArrayList<>(TRAIL_LENGTH);
		facing = 1;
		bulletTick = 0;
		shotsFired = 0;
		levelShotsFired = 0;
		hud = new HUD();
		grenadesBattery = 0;
		grenadesBatteryDischarge = 0.5f;
		levelsSinceDroneDeath = 0;
		useController = false;
		playerTwo = false;
		playerNumber = 1;
		controllerIndex = -1;
		isDown = false;
		downSmokeEmitter = null;
		downSparksEmitter = null;
		rezzedTick = 0;
		currentFallDown = 0;
		targetFallDown = 0;
		
		// Indexing by ordinal turns isBuffed, setBuff, cancelBuff and the timer getters into
		// single array lookups.
		buffs = new BuffInstance[Buff.values().length];
		for (Buff buffType: Buff.values()) {
			buffs[buffType.ordinal()] = new BuffInstance(buffType);
		}
		// 10 afterimage steps by 3 layers (scanner, body, glow); doSpawn allocates the sprites
		// themselves.
		trailSprite = new Sprite[10][3];
		playerTwo = false;
		controllerIndex = -1;
	}

	/**
	 * Constructor for Player - NOT THE SAME AS THE OTHER CONSTRUCTOR!
	 * @param playerTwo True if this is player two
	 */
	public Player(boolean playerTwo) {
		// Runs the same initialisation as the no-argument constructor. The argument then selects
		// the second player's number, resource prefix, controller slot and input rules.
		for (int i = 0; i < trail.length; i ++) {
			trail[i] = new Vector2f();
		}
		collected = new ArrayList<>(TRAIL_LENGTH);
		facing = 1;
		bulletTick = 0;
		shotsFired = 0;
		levelShotsFired = 0;
		hud = new HUD();
		grenadesBattery = 0;
		grenadesBatteryDischarge = 0.5f;
		levelsSinceDroneDeath = 0;
		useController = false;
		this.playerTwo = false;
		playerNumber = 1;
		controllerIndex = -1;
		isDown = false;
		downSmokeEmitter = null;
		downSparksEmitter = null;
		rezzedTick = 0;
		currentFallDown = 0;
		targetFallDown = 0;

		buffs = new BuffInstance[Buff.values().length];
		for (Buff buffType: Buff.values()) {
			buffs[buffType.ordinal()] = new BuffInstance(buffType);
		}
		trailSprite = new Sprite[10][3];
		this.playerTwo = playerTwo;
		// playerNumber is passed to collectables as their owner, and damage compares against it
		// when releasing pets.
		playerNumber = this.playerTwo ? 2 : 1;
		controllerIndex = -1;
	}
	
	/**
	 * @return true if this is PLAYER_2, false otherwise
	 */
	public boolean isPlayerTwo() {
		return playerTwo;
	}
	
	/** 
	 * @return true if we're currently in the down state, i.e. need another player to rezz us
	 */
	public boolean isDown() {
		return isDown;
	}
	
    /**
     * Places the ship at half the game scale on both axes and resets the per-life counters. It
     * allocates the shadow, scanner and glow sprites plus 30 trail sprites, which update,
     * doAliveTick and doRemove use afterwards. doAliveTick and the trail loop in update touch some
     * of them without null checks, so this must run first.
     */
    protected void doSpawn() {
        setLocation(Game.getScale()/2, Game.getScale()/2);
        setVisible(true);
        phase = PHASE_SPAWNING;
        tick = 0;
        facing = 1;
        // Treats the bomb button as already held, so a button still pressed at spawn does not fire
        // a smart bomb until it is released and pressed again.
        smartBombWasDown = true;
        shadowSprite = GameScreen.getInstance().allocateSprite(this);
        shadowSprite.setAppearance(Res.getShadow());
        // The shadow is drawn at half size on layer -1, beneath the ship.
        shadowSprite.setScale(FPMath.fpValue(SHADOW_SCALE));
        shadowSprite.setLayer(-1);
        scannerSprite = GameScreen.getInstance().allocateSprite(this);
        scannerSprite.setLayer(0);
        scannerSprite.setSubLayer(-1);
        glowSprite = GameScreen.getInstance().allocateSprite(this);
        glowSprite.setLayer(0);
        glowSprite.setSubLayer(1);
        
        for ( int i = 0; i < 10; i++ ) {
        	for ( int j = 0; j < 3; j++ ) {
        		trailSprite[i][j] = GameScreen.getInstance().allocateSprite(this);
        		trailSprite[i][j].setLayer(0);
        		// Sublayers -1, 0 and 1 match the scanner, body and glow order used when update
        		// copies images into the head step.
        		trailSprite[i][j].setSubLayer(j-1);
        		trailSprite[i][j].setScale(FPMath.HALF);
        	}
        }
        
        createRangeEffects();
        // The HUD is told which player it shows before it spawns.
        hud.setPlayer(playerTwo ? 2 : 1);
        hud.spawn();
        resetTurboBattery();
        updateAppearance();
        levelShotsFired = 0;
        shotsFired = 0;
        killCount = 0;
        bombKillCount = 0;
		heldPetsForLevels = 0;
		droppedPetsThisLevel = false;
    }
    
    /**
     * Looks up animations by names built from the player prefix and the current power or pet range
     * level. For example, player two at power 3 gets p2.player.3.animation. The ship ends up
     * paused until doAliveTick unpauses it on movement.
     */
    private void updateAppearance() {
    	setPaused(false);
    	setAppearance((Appearance) Resources.get((playerTwo?"p2.":"")+"player."+Lorlenex.getGameState().getPower()+".animation"));
        scannerSprite.setAppearance((Appearance) Resources.get((playerTwo?"p2.":"")+"scanner." + Lorlenex.getGameState().getPetRange() + ".animation"));
        glowSprite.setAppearance((Appearance) Resources.get((playerTwo?"p2.":"")+"glow." + Lorlenex.getGameState().getPower() + ".animation"));
        setPaused(true);
    }

    /**
     * Re-resolves the body, scanner and glow animations after the power or pet range level
     * changes.
     */
    public void levelUp() {
    	updateAppearance();
    }
    
    
    /**
     * Rebuilds the transient pieces: 120 ticks of respawn immunity, buff visuals and sounds for
     * buffs still running, a full turbo battery and the range rings.
     */
    protected void doRespawn() {
        /* Grant ourselves a little respawn invulnerability */
        immune = RESPAWN_INVULNERABILITY;
        for (int i = 0; i < buffs.length; i++) {
            buffs[i].init();
        }
        
        resetTurboBattery();
        createRangeEffects();
    }
    
    /**
     * Releases what doSpawn, damage and setTurbo allocated. Each reference is nulled so that the
     * null checks in update and the trail loops skip it.
     */
    protected void doRemove() {
        for (int i = 0; i < buffs.length; i++) {
            buffs[i].cancel();
        }
        if (shadowSprite != null) {
            shadowSprite.deallocate();
            shadowSprite = null;
        }
        if (glowSprite != null) {
            glowSprite.deallocate();
            glowSprite = null;
        }
        if (scannerSprite != null) {
            scannerSprite.deallocate();
            scannerSprite = null;
        }
        if (rangeEffect != null) {
            rangeEffect.remove();
            rangeEffect = null;
        }
        if (rocketPetRangeEffect != null) {
            rocketPetRangeEffect.remove();
            rocketPetRangeEffect = null;
        }
        
        for ( int i = 0; i < 10; i++ ) {
        	for ( int j = 0; j < 3; j++ ) {
        		if (trailSprite[i][j] != null) {
        			trailSprite[i][j].deallocate();
        			trailSprite[i][j] = null;
        	    }
        	}
        }
        
        if ( turboSound != null ) {
        	turboSound.stop(Game.class);
        	turboSound = null;
        }
        if ( plasmaReadySound != null ) {
        	plasmaReadySound.stop(Game.class);
        	plasmaReadySound = null;
        }
        
        if ( downSmokeEmitter != null ) {
        	downSmokeEmitter.remove();
        	downSmokeEmitter = null;
        }
        if ( downSparksEmitter != null ) {
        	downSparksEmitter.remove();
        	downSparksEmitter = null;
        }
        if ( downEffect != null ) {
        	downEffect.remove();
        	downEffect = null;
        }
        if ( downLabel != null ) {
        	downLabel.remove();
        	downLabel = null;
        }
        
        hud.remove();
    }
    
    /**
     * The order here matters. Phase handlers run first, then the buff timers see this tick's
     * bulletHitEnemy, and only then is the flag cleared for the next tick.
     */
    protected void doTick() {
        moving = false;

        /* Blocked basically means an overlay is on top */
        if (GameScreen.getInstance().isBlocked()) {
        	// Entry into the blocked state is handled once, pausing the animation, dropping the
        	// fire flag and quieting the buff sounds. Later blocked ticks return immediately, so
        	// nothing moves, fires or counts down.
        	if (gameWasBlocked ) return;

        	/* We were just blocked! Noooo... */
        	gameWasBlocked = true;
        	fireWasDown = false;
        	setPaused(true);

        	for (int i = 0; i < buffs.length; i++) {
        		buffs[i].onBlocked();
        	}
        	return;
        }

        /* We were just unblocked! */
        if (gameWasBlocked) {
        	// On the first tick after the overlay goes away, buff sounds return to full gain
        	// before normal processing resumes.
        	gameWasBlocked = false;
            for (int i = 0; i < buffs.length; i++) {
                buffs[i].onUnblocked();
            }
        }

        switch (phase) {
            // Spawning falls through, so the ship can already move and fire while it blinks in.
            case PHASE_SPAWNING:
            	doSpawnTick();

                /*FALLTHROUGH*/
            case PHASE_ALIVE:
                doAliveTick();
                break;
                
            case PHASE_DEAD:
                doDeadTick();
                break;
                
            case PHASE_DOWN:
            	doDownTick();
            	break;
            	
            default: break;
        }
        
        for (int i = 0; i < buffs.length; i++) {
            buffs[i].tick();
        }
        hud.tick();
        
        bulletHitEnemy = false;
    }
    
    /**
     * Runs per frame after the tick logic. It places every attached sprite at the ship's position
     * plus the shared screen offset and matches their visibility to the ship.
     */
    public void update() {
        super.update();
        
        ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
        LorlenexGameState gameState = Lorlenex.getGameState();

        float xx = getX() + spriteOffset.getX();
        float yy = getY() + spriteOffset.getY();
        
        for (int i = 0; i < buffs.length; i++) {
            buffs[i].update();
        }
        
        hud.update();
        
        if (shadowSprite != null) {
            shadowSprite.setVisible(isVisible());
            shadowSprite.setLocation(xx, yy + SHADOW_OFFSET);
        }
        if (glowSprite != null) {
            glowSprite.setVisible(isVisible());
            glowSprite.setLocation(xx, yy);
        }
        if (scannerSprite != null) {
            scannerSprite.setVisible(isVisible());
            scannerSprite.setLocation(xx, yy);
        }
        if (rangeEffect != null) {
        	// The inner ring shows pet range once any pet type is owned. The outer ring, at twice
        	// the radius, appears only with rocket pets.
        	rangeEffect.setLocation(getCollisionX(), getCollisionY());
        	rangeEffect.setRadius(gameState.getPetRangeRadius());
        	rangeEffect.setVisible(gameState.getShootyPets() + gameState.getLaserPets() + gameState.getRocketPets() > 0);
        }
        if (rocketPetRangeEffect != null) {
        	rocketPetRangeEffect.setLocation(getCollisionX(), getCollisionY());
        	rocketPetRangeEffect.setRadius(gameState.getPetRangeRadius() * 2);
        	rocketPetRangeEffect.setVisible(gameState.getRocketPets() > 0);
        }
        
        // trail sprites
        float trailAlpha = Lorlenex.getGameState().getTurboTrailAlpha();
        // Trail brightness scales with how far speed has climbed above SPEED toward turbo speed.
        // For example, halfway there gives a ratio of 0.5, so with a trail alpha of 200 the head
        // gets 100 while turbo is on, or 50 while it is slowing down.
        float ratio = (currentSpeed - SPEED) / (Lorlenex.getGameState().getTurboSpeed() - SPEED);
        int headAlpha = currentSpeed > SPEED ? Math.max(0, (int) (ratio * (fastMovement ? trailAlpha : trailAlpha * 0.5f))) : 0;
        // The head step sits at the position from before the last move, so it lags one step behind
        // the ship.
        float trailX = lastX + spriteOffset.getX();
        float trailY = lastY + spriteOffset.getY();
        
        // Walks from the tail toward the head so that each step copies its predecessor's image,
        // location and alpha before the predecessor is overwritten, shifting the afterimage one
        // step per frame. Each step fades by a tenth of the trail alpha in turbo, or a fifth
        // otherwise: from a head of 200 with trail alpha 200, turbo gives 180, 160 and so on.
        // Location comes from the predecessor's scanner sprite for all three layers.
        for ( int i = 9; i >= 0; i-- ) {
        	Vector2f prevTrailLocation = null;
        	int prevTrailAlpha = 0;
        	if (i > 0) {
        		prevTrailLocation = trailSprite[i-1][0].getLocation(null);
        		prevTrailAlpha = Math.max(0, trailSprite[i-1][0].getAlpha() - (int) (fastMovement ? trailAlpha * 0.1f : trailAlpha * 0.2f));
        	}
        	for ( int j = 0; j < 3; j++ ) {
        		if (trailSprite[i][j] != null) {
        			if ( i == 0 ) {
        				switch (j) {
        				// The head takes the current frame of the scanner, body and glow, so the
        				// afterimage shows what the ship looked like.
        				case 0:	trailSprite[i][j].setImage(scannerSprite.getImage()); break;
        				case 1:	trailSprite[i][j].setImage(getCurrentSprite()); break;
        				case 2:	trailSprite[i][j].setImage(glowSprite.getImage()); break;
        				}
        				trailSprite[i][j].setLocation(trailX, trailY);
        				trailSprite[i][j].setAlpha(headAlpha);
        			} else {
        				trailSprite[i][j].setImage(trailSprite[i-1][j].getImage());
        				trailSprite[i][j].setLocation(prevTrailLocation);
        				trailSprite[i][j].setAlpha(prevTrailAlpha);
        			}
        			trailSprite[i][j].setVisible(isVisible());
        			trailSprite[i][j].setMirrored(facing == -1);
        		}
        	}
        }
    }

    /**
     * Blinks for SPAWN_DURATION ticks, visible while bit 4 of the tick is clear (ticks 1 to 3
     * shown, 4 to 7 hidden, and so on), then switches to alive and stays visible.
     */
    private void doSpawnTick() {
    	tick ++;
    	if (tick > SPAWN_DURATION) {
    		tick = 0;
    		phase = PHASE_ALIVE;
    		setVisible(true);
    	} else {
    		setVisible((tick & 4) == 0);
    	}
    }
    
    /**
     * Handle user controls
     */
    private void doAliveTick() {
    	// Each tick this reads every input source, moves the ship, manages turbo and grenade
    	// charge, fires bullets and smart bombs, and counts down immunity.
    	LorlenexGameState gameState = Lorlenex.getGameState();
    	GameScreen gameScreen = GameScreen.getInstance();

    	// Handle rotate down
    	if (currentFallDown > targetFallDown) {
    		currentFallDown = Math.max(0, currentFallDown - 0.05f);
    		
    		setAngle(FPMath.fpYaklyDegrees(currentFallDown));
            glowSprite.setAngle(FPMath.fpYaklyDegrees(currentFallDown));
            scannerSprite.setAngle(FPMath.fpYaklyDegrees(currentFallDown));
    	}
    	
    	float vx = 0;
    	float vy = 0;

    	// While turbo is on, speed climbs toward the turbo speed and the battery drains by 10 per
    	// tick, and an empty battery ends turbo. With quantum shift, the ship's flash also flips
    	// every tick.
    	if (fastMovement) {
    		if (quantumShift) {
    			quantumShiftImmuneFlash = !quantumShiftImmuneFlash;
    			setFlash(quantumShiftImmuneFlash);
    		}
    		currentSpeed = Math.min(gameState.getTurboSpeed(), currentSpeed + gameState.getTurboAcceleration());
    		turboBattery = Math.max(0, turboBattery - TURBO_DRAIN);
    		if (turboBattery <= 0) {
    			setTurbo(false);
    		}
    	} else {
    		// Otherwise the battery recharges up to the maximum, and on the tick it becomes full
    		// the turbo-ready sound is allocated into plasmaReadySound.
    		if (turboBattery < gameState.getTurboPowerMax()) {
    			turboBattery = Math.min(gameState.getTurboPowerMax(), turboBattery + gameState.getTurboRechargeRate());
    			if (turboBattery >= gameState.getTurboPowerMax()) {
    				// play the warning sound		    		
    				plasmaReadySound = Game.allocateSound(Res.getTurboReadySound());
    			}
        	}
    	}
    	
    	// After turbo ends, speed falls back toward SPEED by the deceleration step instead of
    	// snapping down.
    	if ( !fastMovement && currentSpeed > SPEED ) {
			currentSpeed = Math.max(SPEED, currentSpeed - gameState.getTurboDeceleration()); 
		}
    	

    	Controller controller = null;

    	// Controller?
    	if (controllerIndex == -1) {
    		// A value of -1 means no controller is assigned yet. The game is asked for this
    		// player's controller each tick until one is found.
    		controllerIndex = Game.getMyControllerIndex(playerTwo ? 2 : 1);
    	}
    	if ( controllerIndex != -1 ) {
    		controller = Game.getController(controllerIndex);
    	}
    	// With no controller present, this player's slot is checked again, and if one has
    	// appeared, input switches to it from this tick on, including turning off keyboard
    	// movement and fire for player one.
    	if (controller == null) {
    		// Swap over to a controller if one has become available for this player
    		if (!playerTwo) {
    			int i = Game.getMyControllerIndex(1);
    			if (i != -1) {
    				useController = true;
    				controllerIndex = i;
    				controller = Game.getController(controllerIndex);    				
    			}
    		} else {
    			int i = Game.getMyControllerIndex(2);
    			if (i != -1) {
    				useController = true;
    				controllerIndex = i;
    				controller = Game.getController(controllerIndex);    				
    			}
    		}
    	} else {

			float dx = Lorlenex.getControllerMoveAxisX(controller);
			float dy = Lorlenex.getControllerMoveAxisY(controller);

			// This is the squared stick length compared with the 0.25 dead zone, so movement needs
			// the stick past half of its travel.
			float dist = dx * dx + dy * dy;

			if (dist > getDeadZone()) {
				useController = true;
				double angle = Math.atan2(dy, dx);
				if (angle < 0.0) {
					// Moves the angle into the range 0 to 2 pi so the slot computation below never
					// sees a negative value.
					angle += 6.283185307179586476925286766559;
				}

				angle += Math.PI / 8.0;
				angle /= Math.PI / 4.0;

				// Converts the stick angle into one of eight direction slots. Each slot is 45
				// degrees wide and centred on its direction, so the angle is first shifted by 22.5
				// degrees and then divided by 45 degrees. The mask wraps slot 8 back to 0. For
				// example, a stick pushed straight up reads -1, which getControllerMoveAxisY turns
				// into dy = 1, so the angle is pi/2. Adding pi/8 makes it 5pi/8, and dividing by
				// pi/4 gives 2.5. That becomes slot 2, which is DX 0 and DY 1, up as with the up key.
				int direction = (int) angle & 7;

				vx = DX[direction] * currentSpeed;
				vy = DY[direction] * currentSpeed;
			}
		}
    	
    	// Handle keyboard
    	if ( !useController && !playerTwo ) {
    		if (Keyboard.isCreated()) {
    			if (Keyboard.isKeyDown(Lorlenex.getPlayerUpKey(1)) || Keyboard.isKeyDown(Lorlenex.getPlayerUpKey(2))) {
    				vy = currentSpeed;
    			} else {
    				if (Keyboard.isKeyDown(Lorlenex.getPlayerDownKey())) {
    					vy = -currentSpeed;
    				} else {
    					vy = 0;
    				}
    			}
    			if (Keyboard.isKeyDown(Lorlenex.getPlayerLeftKey(1)) || Keyboard.isKeyDown(Lorlenex.getPlayerLeftKey(2))) {
    				vx = -currentSpeed;
    			} else {
    				if (Keyboard.isKeyDown(Lorlenex.getPlayerRightKey())) {
    					vx = currentSpeed;
    				} else {
    					vx = 0;
    				}
    			}
    		}
    	}
    	// Each step covers three times the current speed. Diagonals are scaled by about 1 over
    	// root 2 so they cover the same distance: speed 2 gives 6 pixels straight, or about 4.24
    	// on each axis diagonally.
    	vx *= 3;
    	vy *= 3;

    	if (vx != 0 && vy != 0) {
    		vx *= 0.707f;
    		vy *= 0.707f;
    	}

    	// Each axis is cancelled on its own when the step would take the collision point outside
    	// DEFAULT_RADIUS to Game.getScale() minus that radius. This lets the ship slide along an
    	// edge instead of sticking to it.
    	if (getCollisionX() + vx < DEFAULT_RADIUS || getCollisionX() + vx >= Game.getScale() - DEFAULT_RADIUS) {
    		vx = 0;
    	}
    	if (getCollisionY() + vy < DEFAULT_RADIUS || getCollisionY() + vy >= Game.getScale() - DEFAULT_RADIUS) {
    		vy = 0;
    	}

    	// Only horizontal input changes facing, so purely vertical movement keeps the last left or
    	// right facing. Mirroring is reapplied only when facing actually changes.
    	if (vx != 0 || vy != 0) {
    		moving = true;
    		int oldFacing = facing;
    		if (vx < 0) {
    			facing = -1;
    		} else if (vx > 0) {
    			facing = 1;
    		}
    		if (facing != oldFacing) {
    			setMirrored(facing == -1);
    			scannerSprite.setMirrored(facing == -1);
    			glowSprite.setMirrored(facing == -1);
    		}
    	}
    	
    	// Without turbo, the ship moves once and then waits two ticks, so it steps every third
    	// tick: 6 pixels per step averages 2 per tick. Turbo skips the wait. moving was already
    	// set from the input, so the waiting ticks do not reset currentSpeed below.
    	if (moveDelay > 0) {
    		moveDelay--;
    		vx = 0;
    		vy = 0;
    	} else {
	    	// The position before the move is kept for the trail head drawn in update.
	    	lastX = getX();
	    	lastY = getY();
	    	setLocation(getX() + vx, getY() + vy);
	    	if (vx == 0 && vy == 0) {
	    		setPaused(true);
	    		moveDelay = 0;
	    	} else {
	    		if ( !fastMovement) moveDelay = 2;
	    		// The ring of trail positions advances only on real moves, so carried items stay
	    		// still while the ship waits or stands.
	    		moveTrail();
	    		setPaused(false);
	    	}
    	}
    	
    	// Standing still drops any leftover turbo speed at once.
    	if ( !moving ) currentSpeed = SPEED;
    			
    	// Turbo: left shift, right mouse button or controller shoulder buttons
    	if (((!playerTwo) && (Keyboard.isCreated() && Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)))
    			|| ((!playerTwo) && (Mouse.getButtonCount() > 0 && Mouse.isButtonDown(1)))
    			|| (controller != null && (controller.isButtonPressed(4) || controller.isButtonPressed(5)) )) {
    		// Turbo starts only from a completely full battery, while moving and with turbo power
    		// above zero. Releasing every turbo input ends it early.
    		if ( turboBattery == gameState.getTurboPowerMax() && !fastMovement && gameState.getTurboPowerMax() > 0 && moving) {
    			setTurbo(true);
    		} 
    	} else if ( fastMovement ) {
    		setTurbo(false);
    	}
    	
    	ReadablePoint spriteOffset = GameScreen.getSpriteOffset();
        int mouseX = gameScreen.getMouseX();
        int mouseY = gameScreen.getMouseY();

        // fireWasDown is rebuilt each tick. onCollisionWithDefenceDrone reads it and refuses a
        // pickup while fire is held.
        fireWasDown = false;
        boolean fire = false;
        // Keyboard fire aims 160 pixels away in the pressed direction, and one vertical key plus
        // one horizontal key gives a diagonal. A held left mouse button overrides this with the
        // cursor position, with the screen offset removed.
        float fx = getX(), fy = getY();
        if (!useController && !playerTwo) {
        	if (Keyboard.isCreated()) {
        		if (Keyboard.isKeyDown(Lorlenex.getPlayerFireUpKey(1))  || Keyboard.isKeyDown(Lorlenex.getPlayerFireUpKey(2))) {
        			fire = true;
        			fy = getY() + 160;
        		} else if (Keyboard.isKeyDown(Lorlenex.getPlayerFireDownKey())) {
        			fire = true;
        			fy = getY() - 160;
        		}
        		if (Keyboard.isKeyDown(Lorlenex.getPlayerFireLeftKey(1))  || Keyboard.isKeyDown(Lorlenex.getPlayerFireLeftKey(2))) {
        			fire = true;
        			fx = getX() - 160;
        		} else if (Keyboard.isKeyDown(Lorlenex.getPlayerFireRightKey())) {
        			fire = true;
        			fx = getX() + 160;
        		}
        	}
        	float newX = (float) mouseX - spriteOffset.getX();
        	float newY = (float) mouseY - spriteOffset.getY();
        	if (Mouse.isCreated() && Mouse.getButtonCount() > 0 && Mouse.isButtonDown(0)) {
        		fx = newX;
        		fy = newY;
        		fire = true;
        	}
        }

        // The controller's fire stick is used only when keyboard and mouse are not firing. Its
        // target lies 100 pixels along the stick with y inverted, and aiming this way sets
        // boostRate, which shortens the fire interval by one tick.
        if ( controller != null && !fire ) {        
        	// Figure out controller stick directions
        	float fireXaxis = Lorlenex.getControllerFireAxisX(controller);
        	float fireYaxis = Lorlenex.getControllerFireAxisY(controller);
        	// Here the true stick length is compared with 0.25, so the fire stick triggers at a
        	// quarter of its travel, while movement needs half.
        	double dist = Math.sqrt(fireXaxis * fireXaxis + fireYaxis * fireYaxis);
        	if ( dist > getDeadZone() ) {
        		// target is 100 pixels away in the view from this direction
        		fire = true;
        		fx = fireXaxis * 100f + getCollisionX();
        		fy = fireYaxis * -100f + getCollisionY();
        		boostRate = true;
        	} else {
        		boostRate = false;
        	}
        } else {
        	boostRate = false;
        }
        
        if ( fire ) {
        	fireWasDown = true;
        	// The angle is measured from the collision point. Firing while carrying a defence
        	// drone drops it where it is.
        	fireAngle = Math.atan2(fy - getCollisionY(), fx - getCollisionX());
        	if (collectedDefenceDrone != null) {
        		dropDefenceDrone();
        	}
        } else {
        	// releasing fire with a charged plasma grenade battery launches a grenade
        	if (gameState.hasPlasmaGrenades()) {
        		float batteryMax = gameState.getPlasmaRechargePower();
        		if ( grenadesBattery >= batteryMax) {
        			firePlasmaGrenade();
        		}
        	}
        }
        
        // bulletTick only counts down while it is positive, so with fire held a shot comes on the
        // tick after it reaches zero. FIRE_RATE 6 therefore gives one bullet every 7 ticks.
        if ( bulletTick > 0 ) {
            bulletTick--;
        } else {
            if (fire) {
            	fire(fx, fy);
            	lastFx = fx;
            	lastFy = fy;
            }
        }

        // Holding fire charges the grenade battery and resets the discharge step, and reaching
        // full plays the ready sound once. Releasing fire drains the battery by an increasing
        // amount, 0.5 then 1.5 then 2.5 per tick, so a partial charge leaks away quickly.
        if ( fire ) {
        	if (gameState.hasPlasmaGrenades()) {
        		float batteryMax = gameState.getPlasmaRechargePower();
        		if ( grenadesBattery < batteryMax) {        			
        			grenadesBatteryDischarge = 0.5f;
        			grenadesBattery = Math.min(grenadesBattery + gameState.getPlasmaGrenadesChargeRate(), batteryMax);
        			if ( grenadesBattery >= batteryMax ) {
        				// play the warning sound		    		
        				plasmaReadySound = Game.allocateSound(Res.getPlasmaReadySound());
        			}
        		}
        	}
        } else {
        	if ( grenadesBattery > 0 ) {
        		grenadesBattery -= grenadesBatteryDischarge;
        		grenadesBatteryDischarge += 1;
        	}
        }

        // A smart bomb fires only when the button goes from up to down: space, controller button
        // 0, or a mouse event button above 1. Holding the button does not repeat it.
        boolean smartBombDown = (Keyboard.isCreated() && Keyboard.isKeyDown(Keyboard.KEY_SPACE)) || (controller != null && controller.isButtonPressed(0)) || Mouse.getEventButton() > 1;
        if (smartBombDown) {
            if (!smartBombWasDown) {
            	fireSmartBomb();
            }
            smartBombWasDown = true;
        } else {
            smartBombWasDown = false;
        }
    
        // Immunity blinks the ship on bit 2 of the remaining count, toggling every 2 ticks.
        if (immune > 0) {
            immune--;
            setFlash((immune & 2) == 2);
        }
    }
    
    /**
     * Handle being rezzed by the other player, and the down sound
     */
    private void doDownTick() {
    	// Runs while the ship waits to be rezzed: it tilts the ship over, tracks how long the
    	// partner has been touching it, and counts down to the loss of both players.
    	LorlenexGameState gameState = Lorlenex.getGameState();
    	
    	// Handle rotate down    	
    	if (currentFallDown < targetFallDown) {
    		// Tilts the ship toward the pi/2 target set by damage at 0.1 radians per tick, about
    		// 16 ticks.
    		currentFallDown = Math.max(0, currentFallDown + 0.1f);
    		
    		setAngle(FPMath.fpYaklyDegrees(currentFallDown));
            glowSprite.setAngle(FPMath.fpYaklyDegrees(currentFallDown));
            scannerSprite.setAngle(FPMath.fpYaklyDegrees(currentFallDown));
    	}
    	
    	// The partner rezzes this ship by touching a point half a radius to the left of it.
    	// rezzedTick starts at REZZED_TIME, 135. The first touching tick swaps in the rez
    	// animation and repair sound, and contact must then continue until the count reaches zero.
    	Player other = gameState.getPlayer(playerTwo ? 1 : 2);
    	if ( other.isTouching(getX() - getRadius() * 0.5f, getY(), getRadius()) ) {
			if (rezzedTick <= 0) {
				
				// A finished rezz removes the down effects, returns the ship to the alive phase
				// and, with the shock system upgrade outside a nerf challenge, releases an EMP
				// shock at the ship.
				isDown = false;
				targetFallDown = 0;
	        	Game.allocateSound((ALBuffer) Resources.get("playerReboot.buffer"));
	            downSmokeEmitter.remove();
	            downSmokeEmitter = null;
	            downSparksEmitter.remove();
	            downSparksEmitter = null;
	            downEffect.remove();
	            downEffect = null;
	            downLabel.remove();
	            downLabel = null;

				phase = PHASE_ALIVE;
				
                if ( gameState.getShockSystem() > 0 && !gameState.isNerfChallengePhase() ) {
                    // make a shock at this location
                    EMPShock shock = new EMPShock(getCollisionX(), getCollisionY(), 20, gameState.getShockSystemDuration(), gameState.getShockSystemRadius(), 64);
                    shock.setPlayerEMP(true);
                    shock.spawn(GameScreen.getInstance());
                }
			} else if ( rezzedTick == REZZED_TIME ) {
				rezzedTick--;
				
				downEffect.requestSetAppearance((LayersFeature) Resources.get("player.rez.layers"));
				downEffect.setLocation(getX() + GameScreen.getSpriteOffset().getX() - 6, getY() + GameScreen.getSpriteOffset().getY() - 1, 0);
				
				if ( repairSound == null ) {
					repairSound = (ALBuffer) Resources.get("playerRepair.buffer");
				}
	        	Game.allocateSound(repairSound);
			} else {
				rezzedTick--;
			}
    	} else {
    		// Losing contact resets rezz progress to the full 135 ticks and restores the down
    		// animation. That tick does not advance the countdown.
    		if ( rezzedTick != REZZED_TIME ) {
    			rezzedTick = REZZED_TIME;
    			
    			downEffect.requestSetAppearance((LayersFeature) Resources.get("player.down.layers"));
    			downEffect.setLocation(getX() + GameScreen.getSpriteOffset().getX() - 6, getY() + GameScreen.getSpriteOffset().getY() - 1, 0);
    		} else if ( downCountdown > 0 ) {
    			// The countdown falls by 0.02 per tick, so the starting 10 lasts 500 ticks without
    			// contact, and the label shows its whole-number part. When it runs out, both
    			// players are killed.
    			downCountdown -= 0.02f;
    			downLabel.setText(String.valueOf((int) downCountdown));
    		} else {
    			other.kill();
    			kill();
    		}
    	}
    	
		// The down sound repeats each time tick passes DOWN_SOUND_REPEAT, that is, every 61 ticks.
		tick++;
		if ( tick > DOWN_SOUND_REPEAT ) {
			tick = 0;
        	Game.allocateSound((ALBuffer) Resources.get("playerDown.buffer"));
		}
    }
    
    /**
     * Get the controller that is handling the player
     * @return the index
     */
    public int getControllerIndex() {
        return controllerIndex;
    }
    
	/**
	 * @return Returns the deadZone.
	 */
	private float getDeadZone() {
		return DEAD_ZONE;
	}
    
    /**
     * @return Returns the moving.
     */
    public boolean isMoving() {
        return moving;
    }
    
    /**
     * Moves a collected trail
     */
    private void moveTrail() {
    	// Advances the ring index with wraparound, records the current collision point in that
    	// slot, then repositions every carried item behind it.
    	trailIndex ++;
    	if (trailIndex == trail.length) {
    		trailIndex = 0;
    	}
    	trail[trailIndex].set(getCollisionX(), getCollisionY());
    	updateCapturedPositions();
    }

    /**
     * Walks backward from the newest slot. With trailIndex 1, the first item uses slot 1 minus 3,
     * which is -2 and wraps to 31; the second uses 29 and the third 27.
     */
    private void updateCapturedPositions() {
    	int n = collected.size();
    	int pos = trailIndex;
    	for (int i = 0; i < n; i ++) {
    		pos -= TRAIL_GAP + (i == 0 ? TRAIL_START_GAP : 0);
    		if (pos < 0) {
    			pos += trail.length;
    		}
    		Collectable collectable = collected.get(i);
    		collectable.setLocation(trail[pos].getX(), trail[pos].getY());
    	}
    }
    
    /**
     * Collects something
     * @param collectable the Collectable to collect
     */
    public void collect(Collectable collectable) {
        // Items follow in the order they were collected, the first one nearest the ship.
        collected.add(collectable);
        collectable.setCollected(true, playerNumber);
        updateCapturedPositions();
    }
    
    /**
     * Un-collects something
     * @param entity the Entity to uncollect
     */
    public void uncollect(Collectable entity) {
        // Matches by identity and removes only the first match. The item is dropped at its
        // collision point shifted by its drop offset, and an item not in the list is ignored.
        if (collected.size() == 0) {
            return;
        }
        for (int i = 0; i < collected.size(); i++) {
            if (collected.get(i) == entity) {
            	Collectable collectable = collected.remove(i);
                collectable.setCollected(false, playerNumber);
                collectable.setLocation(collectable.getCollisionX(), collectable.getCollisionY() + collectable.getDropOffset());
                updateCapturedPositions();
                return;
            } 
        }
    }
    
    /**
     * Award collect bonus
     */
    public void collectBonus() {
        // Pays BONUS_AMOUNT for each fruit being carried, so three fruits give 750, with a rising
        // label and a blast ring at each fruit. Items stay in the list, and money is added once at
        // the end only when something qualified.
        int bonus = 0;
        
        for ( int i = 0; i < collected.size(); ) {
        	Collectable c = collected.get(i);
        	if (c.isFruit()) {
        		bonus += BONUS_AMOUNT;
        		LabelEffect le = new LabelEffect(Res.getMessageFont(), "$" + BONUS_AMOUNT, ReadableColor.YELLOW, ReadableColor.RED, 50, 25);
        		le.setSound((ALBuffer) Resources.get("dot.buffer"));
        		le.setVelocity(0.0f, 1.0f);
        		le.setAcceleration(0.0f, -1 / 80f);
        		le.setLocation(c.getCollisionX(), c.getCollisionY());
        		le.setVisible(true);
        		le.spawn(GameScreen.getInstance());
        		
        		BlastEffect blastEffect = new BlastEffect(c.getCollisionX(), c.getCollisionY(), BLAST_DURATION, FADE_DURATION, BLAST_RADIUS, BLAST_WIDTH, Res.getSmartBombTexture());
        		blastEffect.setFadeWhenExpanding(true);
        		blastEffect.setAlpha(BLAST_ALPHA);
        		blastEffect.spawn(GameScreen.getInstance());
        		i ++;
        	} else {
        		i ++;
        	}
        }
        if (bonus > 0) {
            Lorlenex.getGameState().addMoney(bonus);
        }
    }
    
    /**
     * Fire a bullet
     */
    private void fire(float tx, float ty) {
        // Medals are checked for exact equality on each shot, so each threshold fires once per
        // life, because doSpawn zeroes the count.
        shotsFired ++;
        levelShotsFired ++;
        if (shotsFired == 1000) {
        	Lorlenex.getGameState().awardMedal("shots_fired1");
        } else if (shotsFired == 10000) {
        	Lorlenex.getGameState().awardMedal("shots_fired2");
        } else if (shotsFired == 100000) {
        	Lorlenex.getGameState().awardMedal("shots_fired3");
        }
        
        float sx = getCollisionX();
        float sy = getCollisionY();
        fire0(sx, sy, tx, ty);
        // Side shots go 45 degrees either side of the aim, 160 pixels out. Each passes through
        // fire0, so twin shot doubles them as well.
        if (isBuffed(Buff.THREEWAY)) {
            /* Three way shot, so fire at 45 degree angles */
            double dx = tx - sx;
            double dy = ty - sy;
            double angle = Math.atan2(dy, dx);
            fire0(sx, sy, (float) (sx + Math.cos(angle + Math.PI / 4) * 160), (float) (sy + Math.sin(angle + Math.PI / 4) * 160));
            fire0(sx, sy, (float) (sx + Math.cos(angle - Math.PI / 4) * 160), (float) (sy + Math.sin(angle - Math.PI / 4) * 160));
        }
        
        // Restarts the cooldown from the current buff set, so gaining or losing a buff changes the
        // rate from the next shot.
        bulletTick = getFireRateInTicks();
    }
    
    public boolean wasFireDown() {
        return fireWasDown;
    }
    
    public double getFireAngle() {
        return fireAngle;
    }

    /**
     * Bezerk overrides everything with 2. Otherwise the base rate is multiplied by 1.25 for each
     * of three way and twin shot, and the compound assignment truncates back to an int: 6 with
     * both gives 7 then 8, and aiming with the controller stick subtracts one more.
     */
    public int getFireRateInTicks() {
    	if (isBuffed(Buff.BEZERK)) {
    		return BEZERK_FIRE_RATE;
    	}
        int ret;
        if (isBuffed(Buff.RAPIDFIRE)) {
            ret = RAPID_FIRE_RATE;
        } else if (isBuffed(Buff.SLOWGUN)) {
            ret = SLOW_FIRE_RATE;
        } else {
            ret = FIRE_RATE;
        }
        if (isBuffed(Buff.THREEWAY)) {
            ret *= 1.25f;
        }
        if (isBuffed(Buff.TWINSHOT)) {
            ret *= 1.25f;
        }
        if ( boostRate )ret--;
        
        return ret;
    }
    
    public void resetFire() {
    	// Sets the cooldown to the bezerk rate, so the next shot waits two more ticks and then
    	// comes on the following tick.
    	bulletTick = BEZERK_FIRE_RATE;
    }
    
    private void fire0(float sx, float sy, float tx, float ty) {
        // Picks the bullet type by power: one level higher with power boost, capped at the
        // maximum, or the maximum under bezerk. Twin shot spawns two bullets offset perpendicular
        // to the aim by power times 0.5 plus 3 pixels, so 4.5 each side at power 3. Their targets
        // are shifted equally, so the two bullets fly parallel.
        BulletFeature bf;
        if (isBuffed(Buff.BEZERK)) {
        	bf = BulletFeature.getGun(BulletFeature.getMaxPower());
        } else {
	        bf = BulletFeature.getGun(Math.min(BulletFeature.getMaxPower(), Lorlenex.getGameState().getPower() + (isBuffed(Buff.POWERBOOST) ? 1 : 0)));
        }
        if (isBuffed(Buff.TWINSHOT)) {
            double dx = tx - sx;
            double dy = ty - sy;
            double angle = Math.atan2(dy, dx);

            double distanceApart = Lorlenex.getGameState().getPower() * 0.5 + 3;
            
            double dx_left = Math.cos(angle + Math.PI / 2) * distanceApart;
            double dy_left = Math.sin(angle + Math.PI / 2) * distanceApart;
            Bullet b_left = bf.spawn(this); 
            b_left.init((float) (sx + dx_left), (float) (sy + dy_left), (float) (tx + dx_left), (float) (ty + dy_left));
            
            double dx_right = Math.cos(angle - Math.PI / 2) * distanceApart;
            double dy_right = Math.sin(angle - Math.PI / 2) * distanceApart;
            Bullet b_right = bf.spawn(this);
            b_right.init((float) (sx + dx_right), (float) (sy + dy_right), (float) (tx + dx_right), (float) (ty + dy_right));
        } else {
            Bullet b = bf.spawn(this); 
            b.init(sx, sy, tx, ty);
        }
    }
    
    /**
     * Dead tick
     */
    private void doDeadTick() {
        // After DEAD_DURATION ticks, or on Escape, the player is removed and the mini-game is
        // ended.
        tick ++;
        if (tick > DEAD_DURATION || Game.wasKeyPressed(Keyboard.KEY_ESCAPE)) {
            remove();
            MiniGame.gameOver();
        }
    }
    
    public boolean canCollide() {
        // Returns true only in the alive phase, so this is false while spawning, down or dead.
        if (phase == PHASE_ALIVE) {
            return true;
        } else {
            return false;
        }
    }
    
    public float getCollisionY() {
        // The collision point sits 7 units above the sprite position on the y axis. Movement
        // bounds, aiming and most effects use this point instead of the sprite position.
        return getY() + 7f;
    }
    
    public float getRadius() {
    	// The radius grows to the shield size while down or invulnerable. The down size also
    	// widens the touch test the partner must pass in doDownTick.
    	return (isDown | isBuffed(Buff.INVULNERABLE)) ? SHIELD_RADIUS : DEFAULT_RADIUS;
    }
    
    public void onCollision(Entity entity) {
        entity.onCollisionWithPlayer(this);
    }
    
    public void onCollisionWithEnemyBullet(EnemyBullet enemyBullet) {
    	// Quantum shift is only on while turbo runs, and while it is on each of these hazards does
    	// nothing; damage applies the remaining immunity checks itself.
    	if (!quantumShift) {
    		damage(1);
    	}
    }
    
    public void onHitByBossLaser() {
    	if (!quantumShift) {
    		damage(1);
    	}		
	}
    
    public void onCollisionWithBomb(Bomb bomb) {
        // The player's own bombs never hurt it.
        if (bomb.isPlayerBomb()) {
            return;
        }
        if (!quantumShift) {
        	damage(1);
        } else {
            return;
        }
    }

    public void onCollisionWithEMP(EMPShock shock) {
        // Shocks that are not meant to hurt the player are ignored. A nerf bomb shock also cancels
        // every buff and shows a hint, even when damage itself is absorbed by immunity.
        if (!shock.damagePlayer()) {
            return;
        }
        if (!quantumShift) {
        	damage(1);
        	if (shock.isNerfBombEMP()) {
    			if (buffs.length > 0) {
    				cancelAllBuffs();
    				Lorlenex.getGameState().hint("Nerf bomb shock blast damage cancels all buffs!");
    			}
    		}
        } else {
            return;
        }
    }

    public void onCollisionWithMine(Mine mine) {
        if (!quantumShift) {
        	damage(1);
        }
    }
    
    public void onCollisionWithSaucer(Saucer saucer) {
        if (!quantumShift) {
        	damage(1);
        }
    }
    
    public void onCollisionWithBullet(Bullet bullet) {
        if (bullet.isDangerous()) {
            if (!quantumShift) {
            	damage(1);
            }
        }
    }
    
    public void onCollisionWithGidrah(Gidrah gidrah) {
        // Touching a dangerous boss during quantum shift awards a medal instead of causing damage.
        if (gidrah.isDangerous()) {
            if (quantumShift) {
                if (gidrah.isBoss()) {
                    Lorlenex.getGameState().awardMedal("boss_quantum_shift");
                }
                return;
            }
            damage(1);
        }
    }
    
    public void onCollisionWithFruit(Fruit fruit) {
        // Touching fruit grants a few ticks of immunity.
        immune = DOT_IMMUNITY;
    }
    
    public void onCollisionWithPet(Pet pet) {
    	if (!pet.isCollected()) {
    		collect(pet);
    		pet.setCollected(true, playerNumber);
    	}
    }
    
    public void onCollisionWithDefenceDrone(DefenceDrone defenceDrone) {
        // A drone is picked up only when fire is not held and no drone is already carried, because
        // firing drops a carried drone.
        if (fireWasDown || collectedDefenceDrone != null) {
            return;
        }
        collect(defenceDrone);
        collectedDefenceDrone = defenceDrone;
    }
    
    public void onCollisionWithDot(Dot dot) {
        // Exploding dots are ignored, and quantum shift passes through nerf dots. An invulnerable
        // ship deflects a nerf dot, an unprotected ship loses a shield to it, and ordinary dots
        // add their value to money and to the collected total.
        if (dot.isExploding() || (quantumShift && dot.isNerf())) {
            return;
        }
        LorlenexGameState gameState = Lorlenex.getGameState();
        int amount = dot.getValue();
        if (dot.isNerf() && isBuffed(Buff.INVULNERABLE)) {
        	Emitter e = Res.getDeflectEmitter().spawn(GameScreen.getInstance());
        	e.setLocation(getCollisionX(), getCollisionY());
        } else if (dot.isNerf()) {
        	damage(1);
            Game.allocateSound((ALBuffer) Resources.get("nerf.buffer"));
            DistortionEffects.setHorizontalNoiseEffect(new DistortionEffects.HorizontalNoiseEffect(15, 60, 0.5f));
        } else {
            gameState.addMoney(amount);
            gameState.addCollected(amount);
            // The sign is drawn before the dollar sign, so a value of -50 shows as -$50.
            LabelEffect le = new LabelEffect(Res.getMessageFont(), (amount < 0 ? "-" : "") + "$" + Math.abs(amount), dot.isNerf() ? ReadableColor.GREEN : ReadableColor.YELLOW, ReadableColor.RED, 50, 25);
            le.setSound((ALBuffer) Resources.get("dot.buffer"));
            le.setVelocity(0.0f, dot.isNerf() ? -1.0f : 1.0f);
            le.setAcceleration(0.0f, dot.isNerf() ? 0 : -1 / 80f);
            le.setLocation(getCollisionX(), getCollisionY());
            le.setVisible(true);
            le.spawn(GameScreen.getInstance());
        }
        // Every dot handled past the first check explodes, is counted as eaten and sets immunity
        // to DOT_IMMUNITY ticks.
        dot.explode();
        gameState.onDotEaten();
        immune = DOT_IMMUNITY;
    }
    
    /**
     * @param amount amount to damage the player by
     */
    public void damage(int amount) {
        // Nothing happens while the ship is immune, while the screen is globally immune, while
        // invulnerable or while in the shop. Otherwise IMMUNE_TIME ticks of immunity follow, so
        // one contact cannot take several shields in a row.
        if (immune > 0 || GameScreen.isImmune() || isBuffed(Buff.INVULNERABLE) || inShop) {
            return;
        }

        LorlenexGameState gameState = Lorlenex.getGameState();
        immune = IMMUNE_TIME;
        gameState.deactivateBonus();

        if (MiniGame.areStrobeEffectsEnabled()) {
        	StrobeEffect se = new StrobeEffect(ReadableColor.RED, 30);
        	se.spawn(GameScreen.getInstance());
        }

        // with no shields left, try to fire a smart bomb
        if (gameState.getShields() == 0 && gameState.getAutoSmarts()) {
			// At zero shields with the auto-smart upgrade, spending a smart bomb absorbs the hit
			// entirely. With no bombs left, the hit goes through.
			if (fireSmartBomb()) return;
		}

        // Shields may drop to -1, and that is the signal for death. In one-player mode the ship is
        // killed. In two-player mode both players die if the partner is already down; otherwise
        // this ship goes down.
        shieldsLostThisLevel += amount;
        gameState.setShields(gameState.getShields() - amount);
        if (gameState.getShields() < 0) {
        	if (!gameState.isTwoPlayer()) {
        		kill();
        	} else if ((gameState.getPlayer(playerTwo ? 1 : 2).isDown())) {
        		// both are down - game over
        		gameState.getPlayer(playerTwo ? 1 : 2).kill();
        		kill();
        	} else {
        		// check it isn't already down
        		if (!isDown) {
        			// not down, go now to down state

        			isDown = true;
        			// Tilts the ship onto its side and clamps shields back to 0, so a rezzed ship
        			// resumes with none.
        			targetFallDown = (float) Math.PI / 2f;
        			gameState.setShields(0);
        			Game.allocateSound((ALBuffer) Resources.get("playerDown.buffer"));
        			downSmokeEmitter = ((EmitterFeature) Resources.get("turret.smoke.emitter")).spawn(GameScreen.getInstance());
        			downSmokeEmitter.setLocation(getCollisionX(), getCollisionY());
        			downSparksEmitter = ((EmitterFeature) Resources.get("player.down.sparks.emitter")).spawn(GameScreen.getInstance());
        			downSparksEmitter.setLocation(getCollisionX(), getCollisionY());

        			downEffect = new SimpleThingWithLayers(GameScreen.getInstance());
        			downEffect.requestSetAppearance((LayersFeature) Resources.get("player.down.layers"));
        			downEffect.setLocation(getX() + GameScreen.getSpriteOffset().getX() - 6, getY() + GameScreen.getSpriteOffset().getY() - 1, 0);

        			downLabel = new LabelEffect(Res.getMessageFont(), String.valueOf(downCountdown), ReadableColor.RED, ReadableColor.WHITE, 500, 25);
        			downLabel.setLocation(getCollisionX() - 0.5f * getRadius(), getCollisionY() + 0.5f * getRadius());
        			downLabel.setVisible(true);
        			downLabel.spawn(GameScreen.getInstance());
        			// The countdown is set here, after the label was created with the value left
        			// over from before.
        			downCountdown = DOWN_TIMEOUT;
        			
        			// if we have pets, uncollect them, don't drop them
        			if ( gameState.getShootyPet() != null && gameState.getShootyPet().isCollected() && (gameState.getShootyPet().getOwner() == playerNumber)) {
        				uncollect(gameState.getShootyPet());
        			}
        			if ( gameState.getLaserPet() != null && gameState.getLaserPet().isCollected() && (gameState.getLaserPet().getOwner() == playerNumber)) {
        				uncollect(gameState.getLaserPet());
        			}
        			if ( gameState.getRocketPet() != null && gameState.getRocketPet().isCollected() && (gameState.getRocketPet().getOwner() == playerNumber)) {
        				uncollect(gameState.getRocketPet());
        			}
        			if ( collectedDefenceDrone != null) {
        				dropDefenceDrone();
        			}
        			// Down-state bookkeeping starts fresh: no rezz progress, down phase, and tick
        			// restarted for the repeating down sound.
        			rezzedTick = REZZED_TIME;
        			phase = PHASE_DOWN;
        			tick = 0;
        		}
        	}
        } else {
            // A hit the ship survives shows the damage emitter and, with the shock system upgrade
            // outside a nerf challenge, releases an EMP shock around the ship.
            Emitter emitter = Res.getPlayerDamagedEmitter().spawn(GameScreen.getInstance());
            emitter.setLocation(getCollisionX(), getCollisionY());
            if ( gameState.getShockSystem() > 0 && !gameState.isNerfChallengePhase() ) {
                // make a shock at this location
                EMPShock shock = new EMPShock(getCollisionX(), getCollisionY(), 20, gameState.getShockSystemDuration(), gameState.getShockSystemRadius(), 64);
                shock.setPlayerEMP(true);
                shock.spawn(GameScreen.getInstance());
            }
        }
        // The colour distortion plays on every hit that gets this far, fatal or not.
        DistortionEffects.setColorEffect(new DistortionEffects.ColorEffect(20, 20, 0, 8));
    }
    
    /**
     * @return true if in turbo mode
     */
    public boolean isFastMovement() {
        return fastMovement;
    }
    
    /**
     * Die die die
     */
    public void kill() {
        // Switches to the dead phase so doDeadTick can count down to game over. It hides the ship,
        // spawns the death emitter, cancels all buffs and clears the controller index so the next
        // life looks its controller up again.
        phase = PHASE_DEAD;
        tick = 0;
        setVisible(false);
        setVelocity(0, 0);
        
        Emitter emitter = Res.getPlayerDeathEmitter().spawn(GameScreen.getInstance());
        emitter.setLocation(getCollisionX(), getCollisionY());
        emitter.setFloor(getY());
        
        cancelAllBuffs();
        GameScreen.shake(3 * 10);
        controllerIndex = -1;
    }
    
    public void cancelBuff(Buff buff) {
        buffs[buff.ordinal()].cancel();
    }

    public void cancelAllBuffs() {
        for (int i = 0; i < buffs.length; i++) {
            buffs[i].cancel();
        }
    }

    public void setBuff(Buff buff) {
        // Stacks the buff timer first, so the medal checks below already see the new buff as
        // active.
        buffs[buff.ordinal()].set();
        
        /* Check for simultaneous bouncy, twinshot and three way */
        
        if (isBuffed(Buff.BOUNCY) && isBuffed(Buff.TWINSHOT) && isBuffed(Buff.THREEWAY)) {
            LorlenexGameState gameState = Lorlenex.getGameState();
            gameState.awardMedal("awesome");
            if (isBuffed(Buff.BEZERK)) gameState.awardMedal("crazy");
            if (isBuffed(Buff.RAPIDFIRE) && gameState.getPower() >= BulletFeature.getMaxPower()) gameState.awardMedal("ultimate");
        }
    }

    public boolean isBuffed(Buff buff) {
        return buffs[buff.ordinal()].isActive();
    }

    public int getBuffDuration(Buff buff) {
        return buffs[buff.ordinal()].getDuration();
    }

    public int getBuffTimer(Buff buff) {
        return buffs[buff.ordinal()].getTick();
    }

    /**
     * Notify player that their bullet hit someone/thing
     */
    public void onBulletHitEnemy() {
        // The flag is consumed by the non-temporary buff timers during this tick and cleared at
        // the end of doTick.
        bulletHitEnemy = true;
    }

    private void createRangeEffects() {
        // Both rings are cyan; the rocket ring is drawn at half the alpha of the inner pet ring.
        rangeEffect = new RangeEffect(new Color(0, 255, 255, 64));
        rangeEffect.spawn(GameScreen.getInstance());
        
        rocketPetRangeEffect = new RangeEffect(new Color(0, 255, 255, 32));
        rocketPetRangeEffect.spawn(GameScreen.getInstance());
    }

    /**
     * Flash the range effect
     */
    public void flashRangeEffect() {
        if (rangeEffect != null) {
            rangeEffect.flash();
        }
    }
    
    /**
     * Button-edge and aiming state. Being transient, it is not written when the player is
     * serialized.
     */
    private transient boolean smartBombWasDown;
    private transient boolean fireWasDown;
    private transient boolean boostRate;

    private transient double fireAngle;

    /** Movement delay */
    private transient int moveDelay;

    /** Shadow sprite */
    private Sprite shadowSprite;
    
    /** Scanner animation */
    private Sprite scannerSprite;

    /** Glow sprite */
    private Sprite glowSprite;
    
    /** Trail sprites */
    private Sprite trailSprite[][];

    /** We were blocked last tick */
    private transient boolean gameWasBlocked;

    /** Spawn duration */
    private static final int SPAWN_DURATION = 60;
    
    /** Exit duration */
    private static final int EXIT_DURATION = 120;

    /** Duration of the death animation */
    private static final int DEAD_DURATION = 2 * 60;
    
    /** Immunity ticks remaining */
    private int immune;
    
    /** True if we're in the shop */
    private boolean inShop;

    /** The defence drone the player collected, if any */
    private Collectable collectedDefenceDrone;

    /** Number of ticks for immunity */
    private static final int IMMUNE_TIME = 20;
    
    /** Time immune when a dot or fruit is collected */
    private static final int DOT_IMMUNITY = 4;
    
    /** Speed */
    public static final float SPEED = 2;

	/**
	 * Medals trigger on exact counts, so each threshold is awarded once per life, since doSpawn
	 * zeroes killCount.
	 */
	public void onGidrahKilled(Gidrah gidrah) {
		killCount ++;
		if (killCount == 100) {
			Lorlenex.getGameState().awardMedal("gids_100");
		} else if (killCount == 500) {
			Lorlenex.getGameState().awardMedal("gids_500");
		} else if (killCount == 1000) {
			Lorlenex.getGameState().awardMedal("gids_1000");
		} else if (killCount == 2500) {
			Lorlenex.getGameState().awardMedal("gids_2500");
		} else if (killCount == 5000) {
			Lorlenex.getGameState().awardMedal("gids_5000");
		} else if (killCount == 10000) {
			Lorlenex.getGameState().awardMedal("gids_10000");
		}
	}

	public void onBombKill() {
		bombKillCount ++;
		if (bombKillCount == 100) {
			Lorlenex.getGameState().awardMedal("grenades_100");
		} else if (bombKillCount == 500) {
			Lorlenex.getGameState().awardMedal("grenades_500");
		} else if (bombKillCount == 1000) {
			Lorlenex.getGameState().awardMedal("grenades_1000");
		}
	}

	public void onDroppedPet() {
		droppedPetsThisLevel = true;
	}
	
	/**
	 * Closes out the level's counters. A level with no shots fired earns a medal, pet-holding and
	 * drone-survival streaks advance, and the shots fired and shields lost this level reset.
	 */
	public void resetPerLevelStats() {
		LorlenexGameState gameState = Lorlenex.getGameState();
		if ( levelShotsFired == 0 ) {
			gameState.awardMedal("supervisory_position");
		}
		// The pet streak is only updated while pets are owned. A level in which any pet was
		// dropped resets the streak to 0 instead of adding to it.
		if (gameState.getShootyPets() + gameState.getLaserPets() + gameState.getRocketPets() > 0) {
			if ( !droppedPetsThisLevel ) {
				heldPetsForLevels++;
				if (heldPetsForLevels == 5) {
					gameState.awardMedal("held_pets_5");
				} else if (heldPetsForLevels == 10) {
					gameState.awardMedal("held_pets_10");
				} else if (heldPetsForLevels == 20) {
					gameState.awardMedal("held_pets_20");
				}
			} else {
				heldPetsForLevels = 0;
			}
			droppedPetsThisLevel = false;
		}
		
		shieldsLostThisLevel = 0;
		levelShotsFired = 0;
		
		// Each level finished while owning drones adds to the survival streak, which
		// onDroneDestroyed resets.
		if (gameState.getDefenceDrones() > 0) {
			levelsSinceDroneDeath ++;
			if (levelsSinceDroneDeath == 10) {
				gameState.awardMedal("drone_survived_10");
			} else if (levelsSinceDroneDeath == 20) {
				gameState.awardMedal("drone_survived_20");
			} else if (levelsSinceDroneDeath == 30) {
				gameState.awardMedal("drone_survived_30");
			}
		}
	}	
	
	public void onDroneDestroyed() {
		levelsSinceDroneDeath = 0;		
	}

	public boolean isQuantumShiftShielded() {
	    return quantumShift;
	}

	public void dropDefenceDrone() {
        // Places the carried drone back in the world through uncollect and forgets it, so a new
        // drone can be picked up.
        uncollect(collectedDefenceDrone);
        collectedDefenceDrone = null;
	}

	public void setInShop(boolean b) {
		inShop = b;
	}

	@Override
	public final void setFlash(boolean flash) {
		// The scanner flashes together with the ship, so immunity and quantum shift blinking cover
		// both.
		scannerSprite.setFlash(flash);
		super.setFlash(flash);
	}

	/**
	 * @return Returns the shieldsLostThisLevel.
	 */
	public int getShieldsLostThisLevel() {
		return shieldsLostThisLevel;
	}

	public float getTurboBattery() {
		return turboBattery;
	}

	public void resetTurboBattery() {
		// Fills the battery to the current upgrade maximum, which the turbo start condition
		// requires before turbo can engage.
		turboBattery = Lorlenex.getGameState().getTurboPowerMax();
	}

	private void setTurbo(boolean b) {
		// Starting turbo allocates the engine sound; stopping it stops the sound and clears any
		// quantum shift flash. Quantum shift follows the game-state upgrade but is only on while
		// turbo runs.
		if ( b ) {
			turboSound = Game.allocateSound(Res.getTurboSound());					
		} else {
			if ( turboSound != null ) {
				turboSound.stop(Game.class);
				turboSound = null;
			}
			setFlash(false);
		}
		fastMovement = b;
		quantumShift = b ? Lorlenex.getGameState().getQuantumShift() : false;
	}

	private boolean fireSmartBomb() {
		// Returns whether a bomb was spent, so damage can treat a fired bomb as absorbing the hit.
		if (Lorlenex.getGameState().getSmartBombs() > 0) {
			SmartBombShock shock = new SmartBombShock(getCollisionX(), getCollisionY());
			shock.spawn(GameScreen.getInstance());
			Lorlenex.getGameState().addSmartBombs(-1);
			return true;
		}
		return false;
	}

	private void firePlasmaGrenade() {
		// Aims at the last point actually fired at, takes damage and blast radius ratio from the
		// grenade upgrades, then empties the battery and resets the discharge step.
		Bomb b = new Bomb(this, Res.getGrenadeBombFeature());
		b.spawn(GameScreen.getInstance());
		b.setDamage(Lorlenex.getGameState().getPlasmaGrenadesPower());
		b.init(getCollisionX(), getCollisionY(), lastFx, lastFy);
		b.setBlastRadiusRatio(Lorlenex.getGameState().getPlasmaGrenadesRadius());
		Game.allocateSound(Res.getPlasmaGrenadeSound());			    		
		grenadesBattery = 0;
		grenadesBatteryDischarge = 0.5f;
	}

	public float getGrenadesBattery() {
		return grenadesBattery;
	}
}
