package lorlenex.entities;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;

/**
 * A smart bomb's shockwave: a blast that grows from the player and wipes out what it reaches.
 */
public class SmartBombShock extends Entity {

	private static final long serialVersionUID = 1L;

	private static final float BLAST_RADIUS = 320f;
	private static final float BLAST_WIDTH = 32f;
	private static final int BLAST_DURATION = 30;
	private static final int FADE_DURATION = 30;
	private static final int BLAST_ALPHA = 128;

	/** Current radius, following the blast */
	private float radius;

	/** Gidrahs killed by this shock */
	private int kills;

	private transient BlastEffect blast;

	/**
	 * Constructor for SmartBombShock
	 */
	public SmartBombShock(float x, float y) {
		setLocation(x, y);
	}

	@Override
	protected void doSpawn() {
		blast = new BlastEffect(getX(), getY(), BLAST_DURATION, FADE_DURATION, BLAST_RADIUS, BLAST_WIDTH, Res.getSmartBombTexture());
		blast.setAlpha(BLAST_ALPHA);
		blast.spawn(GameScreen.getInstance());
		Game.allocateSound(Res.getSmartBombBuffer());
		GameScreen.shake(30);
		Lorlenex.getGameState().onSmartbombUsed();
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

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithShockwave(this);
	}

	/**
	 * Called just before a gidrah dies in the blast
	 */
	@Override
	public void onGidrahKilled(Gidrah gidrah) {
		LorlenexGameState gameState = Lorlenex.getGameState();
		kills ++;
		if (kills == 10) {
			gameState.awardMedal("smartbomb_massacre1");
		} else if (kills == 25) {
			gameState.awardMedal("smartbomb_massacre2");
		} else if (kills == 50) {
			gameState.awardMedal("smartbomb_massacre3");
		}
		gameState.getPlayer().onGidrahKilled(gidrah);
	}
}
