/*
 * A mine glides from a start point onto its target tile. It then waits there until its timer runs
 * out or something touches it. After that it either disappears or, while still armed in world
 * index 3, becomes a growing damaging blast. The phase field drives doTick: drop, then normal,
 * then optionally explode, and tick resets at each change. doSpawn marks the target tile as mined
 * and doRemove clears the tile under the mine, so the mine must stand on that tile when removed.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.opengl.GLBaseTexture;
import com.shavenpuppy.jglib.util.FPMath;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.features.MovementFeature;

/**
 * A mine
 */
public class Mine extends Entity {

	private static final long serialVersionUID = 1L;
	
	private static final float BLAST_RADIUS = 60f;
	private static final int BLAST_DURATION = 40;
	private static final int FADE_DURATION = 15;
	private static final float DROP_DURATION = 35f;
	
	private static final float SPAWN_SCALE = 0.3f;
	private static final float DROPPED_SCALE = 0.45f;
	
	/**
	 * PHASE_DROP is the constructor's starting phase; these values are only compared for equality.
	 */
	private static final int
		PHASE_NORMAL = 0,
		PHASE_EXPLODE = 1,
		PHASE_DROP = 99;
	
	/**
	 * Ticks in the normal phase before the mine detonates on its own.
	 */
	private static final int DURATION = 240;
	
	private int tick;
	private int phase;
	private int duration;
	/**
	 * Every contact that detonates a landed mine clears this first, so in this class only the
	 * timer path can start a blast.
	 */
	private boolean armed = true;
	/**
	 * Cleared when the blast first touches an unshielded player, after which canCollide returns
	 * false for the rest of the blast.
	 */
	private boolean dangerous = true;
	/**
	 * Copied from the blast on each explode-phase tick; zero until the first one.
	 */
	private float radius;
	private BlastEffect blast;
	
	private float startX, startY, endX, endY;
	private boolean reverse;

	/**
	 * Constructor for Mine
	 */
	public Mine(float sx, float sy, float ex, float ey, boolean reverse) {
		phase = PHASE_DROP;
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.reverse = reverse;
		setLocation(startX, startY);
	}
	
	public boolean canCollide() {
		// Collides only once landed, or while its blast is live, unfaded and has not hit a player;
		// blast is only read in the explode phase, where explode has already created it.
		if (phase == PHASE_NORMAL || (phase == PHASE_EXPLODE && dangerous && !blast.isFading())) {
			return true;
		}
		
		return false;
	}

	public void onCollision(Entity entity) {
		entity.onCollisionWithMine(this);
	}

	public float getRadius() {
		return phase == PHASE_NORMAL ? 8f : radius;
	}
	
	protected void doSpawn() {
		setAppearance(Res.getMineImage(Lorlenex.getGameState().getWorldIndex()));
		Game.allocateSound(Res.getMineLaid());
		
		// Uses the landing point, so the target tile is claimed as the drop begins rather than
		// when the mine lands.
		assert !Lorlenex.getGameState().getMap().isMined(MovementFeature.calcTileX(endX), MovementFeature.calcTileY(endY)) : "Mine spawning on an already-mined tile";
		Lorlenex.getGameState().getMap().setMined(MovementFeature.calcTileX(endX), MovementFeature.calcTileY(endY), true);
	}
	protected void doRespawn() {
	}

	protected void doTick() {
		switch (phase) {
			case PHASE_DROP:
				// After DROP_DURATION the mine snaps to its target, moves to layer -1 and starts
				// its lifetime count from zero.
				if (tick >= DROP_DURATION) {
					phase = PHASE_NORMAL;
					tick = 0;
					setLocation(endX, endY);
					setLayer(-1);
					break;
				}
				// Position eases along a sine curve, while alpha (128 to 255) and scale
				// (SPAWN_SCALE to DROPPED_SCALE) use a cosine curve fed doubled progress.
				float dropProgress = (float) tick / DROP_DURATION;
				int alpha = (int) CosineInterpolator.instance.interpolate(128f, 255f, dropProgress * 2f);
				setAlpha(alpha);
				float x = SineInterpolator.instance.interpolate(startX, endX, dropProgress);
				float y = SineInterpolator.instance.interpolate(startY, endY, dropProgress);
				float interpolatedScale = CosineInterpolator.instance.interpolate(SPAWN_SCALE, DROPPED_SCALE, dropProgress * 2f);
				setScale(FPMath.fpValue(interpolatedScale));
				setLocation(x, y);
				
				setLayer(reverse ? 0 : 1); // Under the player if it's a reverse mine
				// Execution falls into the normal case, which adds another tick when the screen is
				// not blocked; at two per frame, tick first reaches 35 on the 19th frame, when the
				// mine lands.
				tick ++;
				// Fall through into the normal code
			case PHASE_NORMAL:
				// While the game screen is blocked, the lifetime countdown pauses.
				if (GameScreen.getInstance().isBlocked()) return;
				
				tick ++;
				if (tick >= DURATION) {
					explode();
				}
				break;
			case PHASE_EXPLODE:
				// The blast's growing radius becomes the collision radius; the mine is removed
				// only once the blast is no longer active.
				radius = blast.getRadius();
				if (! blast.isActive()) {
					remove();
				}
				break;
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithPlayer(lorlenex.entities.Player)
	 */
	public void onCollisionWithPlayer(Player player) {
		// A quantum-shift shielded player leaves the mine unchanged.
		if (player.isQuantumShiftShielded()) {
			return;
		}
		
		if (phase == PHASE_NORMAL) {
			// Stepping on a landed mine disarms it, so explode removes it with no blast; any other
			// contact only stops the blast colliding again.
			armed = false;
			explode();
		} else {
			dangerous = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithBomb(lorlenex.entities.Bomb)
	 */
	public void onCollisionWithBomb(Bomb bomb) {
		// Only player bombs set off a landed mine.
		if (bomb.isPlayerBomb() && phase == PHASE_NORMAL) {
			armed = false;
			explode();
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithShockwave(lorlenex.entities.SmartBombShock)
	 */
	@Override
	public void onCollisionWithShockwave(SmartBombShock shock) {
		if (phase == PHASE_NORMAL) {
			armed = false;
			explode();
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithEMP(lorlenex.entities.EMPShock)
	 */
	@Override
	public void onCollisionWithEMP(EMPShock shock) {
		if (phase == PHASE_NORMAL) {
			armed = false;
			explode();
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithPet(lorlenex.entities.Pet)
	 */
	@Override
	public void onCollisionWithPet(Pet pet) {
		if (phase == PHASE_NORMAL) {
			armed = false;
			explode();
		}
	}

	/* (non-Javadoc)
	 * @see lorlenex.Entity#onCollisionWithDefenceDrone(lorlenex.entities.DefenceDrone)
	 */
	@Override
	public void onCollisionWithDefenceDrone(DefenceDrone drone) {
		if (phase == PHASE_NORMAL) {
			armed = false;
			explode();
		}
	}
	
	//
    // Implementation
	//
	
	/* (non-Javadoc)
	 * @see lorlenex.Entity#doRemove()
	 */
	protected void doRemove() {
		// Clears the tile under the current collision point, which is the tile claimed in doSpawn
		// once the drop has placed the mine at endX, endY.
		assert Lorlenex.getGameState().getMap().isMined(MovementFeature.calcTileX(getCollisionX()), MovementFeature.calcTileY(getCollisionY())) : "Mine exploding from an un-mined tile";
		Lorlenex.getGameState().getMap().setMined(MovementFeature.calcTileX(getCollisionX()), MovementFeature.calcTileY(getCollisionY()), false);
	}
	
	void explode() {
		Emitter e = Res.getMineExplosion(Lorlenex.getGameState().getWorldIndex()).spawn(GameScreen.getInstance());
		e.setLocation(getX(), getY());
		
		// An armed mine in world index 3 becomes a blast of radius 60 lasting 40 ticks, and its
		// own sprite hides in place until the blast ends; any other case removes it at once,
		// leaving only the emitter.
		if (armed && Lorlenex.getGameState().getWorldIndex() == 3) {
			phase = PHASE_EXPLODE;
			tick = 0;
			blast = new BlastEffect(getX(), getY(), BLAST_DURATION, 4, BLAST_RADIUS, BLAST_RADIUS / 3f, (GLBaseTexture) Resources.get("bomb.texture"));
			blast.spawn(GameScreen.getInstance());
			setVisible(false);
		} else {
			remove();
		}
	}
}
