package lorlenex.entities;

import net.puppygames.applet.Game;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;

/**
 * A smart bomb's shockwave: a blast that grows from the player and wipes out what it reaches.
 */
public class SmartBombShock extends Shock {

	private static final long serialVersionUID = 1L;

	/**
	 * The blast grows to 320 over 30 ticks, then fades for 30 ticks, harming nothing while it
	 * fades (see Shock.canCollide).
	 */
	private static final float BLAST_RADIUS = 320f;
	private static final float BLAST_WIDTH = 32f;
	private static final int BLAST_DURATION = 30;
	private static final int FADE_DURATION = 30;
	private static final int BLAST_ALPHA = 128;

	/**
	 * Constructor for SmartBombShock
	 */
	public SmartBombShock(float x, float y) {
		super(x, y, "smartbomb_massacre");
	}

	@Override
	protected void doSpawn() {
		spawnBlast(BLAST_DURATION, FADE_DURATION, BLAST_RADIUS, BLAST_WIDTH, BLAST_ALPHA);
		Game.allocateSound(Res.getSmartBombBuffer());
		GameScreen.shake(30);
		Lorlenex.getGameState().onSmartbombUsed();
	}

	@Override
	public void onCollision(Entity entity) {
		// The other entity decides what a shockwave does to it; BombNerf, for one, removes itself.
		entity.onCollisionWithShockwave(this);
	}
}
