package lorlenex.entities;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;

/**
 * An EMP shock: a ring that grows to its final radius, stunning and hurting the gidrahs it
 * passes. The player's shock system makes harmless ones; the nerf bomb's hurts the player.
 */
public class EMPShock extends Entity {

	private static final long serialVersionUID = 1L;

	private static final float BLAST_WIDTH = 16f;
	private static final int FADE_DURATION = 20;

	private final int duration;
	private final int stunDuration;
	private final float finalRadius;
	private final int alpha;

	/** Current radius, following the blast */
	private float radius;

	/** Made by the player's shock system */
	private boolean playerEMP;

	/** Made by a nerf bomb */
	private boolean nerfBombEMP;

	/** Gidrahs killed by this shock */
	private int kills;

	private transient BlastEffect blast;

	/**
	 * Constructor for EMPShock
	 * @param duration ticks to grow to the final radius
	 * @param stunDuration ticks a gidrah it reaches is stunned for
	 * @param alpha alpha of the ring
	 */
	public EMPShock(float x, float y, int duration, int stunDuration, float finalRadius, int alpha) {
		setLocation(x, y);
		this.duration = duration;
		this.stunDuration = stunDuration;
		this.finalRadius = finalRadius;
		this.alpha = alpha;
	}

	public void setPlayerEMP(boolean playerEMP) {
		this.playerEMP = playerEMP;
	}

	public boolean isPlayerEMP() {
		return playerEMP;
	}

	public void setNerfBombEMP(boolean nerfBombEMP) {
		this.nerfBombEMP = nerfBombEMP;
	}

	/**
	 * @return true if the blast cancels the player's buffs
	 */
	public boolean isNerfBombEMP() {
		return nerfBombEMP;
	}

	/**
	 * @return true if the shock hurts the player: only the player's own shocks don't
	 */
	public boolean damagePlayer() {
		return !playerEMP;
	}

	public int getStunDuration() {
		return stunDuration;
	}

	public float getFinalRadius() {
		return finalRadius;
	}

	@Override
	protected void doSpawn() {
		blast = new BlastEffect(getX(), getY(), duration, FADE_DURATION, finalRadius, BLAST_WIDTH, Res.getSmartBombTexture());
		blast.setAlpha(alpha);
		blast.spawn(GameScreen.getInstance());
		Game.allocateSound(Res.getEMPBuffer());
	}

	@Override
	protected void doRespawn() {
		// The blast is transient, so the shock cannot carry on
		remove();
	}

	@Override
	protected void doTick() {
		radius = blast.getRadius();
		if (blast.isFinished()) {
			remove();
		}
	}

	@Override
	protected void doRemove() {
		if (blast != null) {
			blast.remove();
			blast = null;
		}
	}

	/**
	 * Only the growing ring does harm
	 */
	@Override
	public boolean canCollide() {
		return blast != null && !blast.isFading();
	}

	@Override
	public float getRadius() {
		return radius;
	}

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithEMP(this);
	}

	/**
	 * Called when a gidrah dies of the shock
	 */
	@Override
	public void onGidrahKilled(Gidrah gidrah) {
		LorlenexGameState gameState = Lorlenex.getGameState();
		kills ++;
		if (kills == 10) {
			gameState.awardMedal("emp_massacre1");
		} else if (kills == 25) {
			gameState.awardMedal("emp_massacre2");
		} else if (kills == 50) {
			gameState.awardMedal("emp_massacre3");
		}
		gameState.getPlayer().onGidrahKilled(gidrah);
	}
}
