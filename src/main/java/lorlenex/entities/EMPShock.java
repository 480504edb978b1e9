package lorlenex.entities;

import net.puppygames.applet.Game;

import lorlenex.Entity;
import lorlenex.Res;

/**
 * An EMP shock: a ring that grows to its final radius, stunning and hurting the gidrahs it
 * passes. The player's shock system makes ones that spare the player; the nerf bomb's hurts the
 * player.
 */
public class EMPShock extends Shock {

	private static final long serialVersionUID = 1L;

	private static final float BLAST_WIDTH = 16f;
	private static final int FADE_DURATION = 20;

	private final int duration;
	private final int stunDuration;
	private final float finalRadius;
	private final int alpha;

	/** Made by the player's shock system */
	private boolean playerEMP;

	/** Made by a nerf bomb */
	private boolean nerfBombEMP;

	/**
	 * Constructor for EMPShock
	 * @param duration ticks to grow to the final radius
	 * @param stunDuration ticks a gidrah it reaches is stunned for
	 * @param alpha alpha of the ring
	 */
	public EMPShock(float x, float y, int duration, int stunDuration, float finalRadius, int alpha) {
		super(x, y, "emp_massacre");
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
		// Both flags start false, so a shock hurts the player unless setPlayerEMP(true) is called;
		// a nerf bomb's shock does hurt the player.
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
		// The ring grows to finalRadius over duration ticks, then takes FADE_DURATION (20 ticks)
		// to fade.
		spawnBlast(duration, FADE_DURATION, finalRadius, BLAST_WIDTH, alpha);
		Game.allocateSound(Res.getEMPBuffer());
	}

	@Override
	public void onCollision(Entity entity) {
		// Double dispatch: the other entity decides what the shock does to it.
		entity.onCollisionWithEMP(this);
	}
}
