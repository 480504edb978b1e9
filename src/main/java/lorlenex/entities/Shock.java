package lorlenex.entities;

import net.puppygames.applet.effects.BlastEffect;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;

/**
 * A shock that lasts as long as its blast effect and touches what the blast reaches while it
 * grows. Gidrahs it kills count towards its massacre medals.
 */
abstract class Shock extends Entity {

	private static final long serialVersionUID = 1L;

	/** The massacre medals are this name plus 1, 2 and 3, at 10, 25 and 50 kills */
	private final String medal;

	/** Current radius, following the blast */
	private float radius;

	/** Gidrahs killed by this shock */
	private int kills;

	/**
	 * Not saved with the shock, so a restored shock has no blast and removes itself in doRespawn.
	 */
	private transient BlastEffect blast;

	Shock(float x, float y, String medal) {
		setLocation(x, y);
		this.medal = medal;
	}

	/**
	 * Spawns the blast at the shock's position; called from doSpawn.
	 */
	void spawnBlast(int duration, int fadeDuration, float radius, float width, int alpha) {
		blast = new BlastEffect(getX(), getY(), duration, fadeDuration, radius, width, Res.getSmartBombTexture());
		blast.setAlpha(alpha);
		blast.spawn(GameScreen.getInstance());
	}

	@Override
	protected void doRespawn() {
		// The blast is transient, so the shock cannot carry on
		remove();
	}

	@Override
	protected void doTick() {
		// Copied each tick so getRadius still has a value after the blast has been dropped.
		radius = blast.getRadius();
		// The shock lives exactly as long as its blast.
		if (blast.isFinished()) {
			remove();
		}
	}

	@Override
	protected void doRemove() {
		// Null when the blast was already removed or never rebuilt after a restore.
		if (blast != null) {
			blast.remove();
			blast = null;
		}
	}

	/**
	 * Only the growing blast does harm
	 */
	@Override
	public boolean canCollide() {
		return blast != null && !blast.isFading();
	}

	@Override
	public float getRadius() {
		return radius;
	}

	/**
	 * Counts a gidrah the shock killed, and credits the player with it
	 */
	@Override
	public void onGidrahKilled(Gidrah gidrah) {
		LorlenexGameState gameState = Lorlenex.getGameState();
		// Medals go only on the exact 10th, 25th and 50th kill, so each is awarded once per shock.
		kills ++;
		if (kills == 10) {
			gameState.awardMedal(medal + "1");
		} else if (kills == 25) {
			gameState.awardMedal(medal + "2");
		} else if (kills == 50) {
			gameState.awardMedal(medal + "3");
		}
		gameState.getPlayer().onGidrahKilled(gidrah);
	}
}
