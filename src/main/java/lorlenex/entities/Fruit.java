package lorlenex.entities;

import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.ReadableColor;

import lorlenex.Collectable;
import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.LorlenexGameState;
import lorlenex.Res;
import lorlenex.features.BulletFeature;
import lorlenex.features.FruitFeature;

/**
 * Fruit drifts about the field until the player picks it up or its time runs out. Picked-up
 * fruit scores its value and follows the player in the tail, paying a bonus at each shop.
 */
public class Fruit extends Entity implements Collectable {

	private static final long serialVersionUID = 1L;

	private static final float RADIUS = 8f;

	/** Ticks before uncollected fruit is gone */
	private static final int DURATION = 600;

	private final FruitFeature feature;

	private int tick;
	private boolean collected;
	private int owner;

	private transient Emitter trail;

	/**
	 * Constructor for Fruit
	 */
	public Fruit(FruitFeature feature) {
		this.feature = feature;
	}

	@Override
	protected void doSpawn() {
		// Counted here and uncounted once: in setCollected for collected fruit, otherwise in
		// doRemove.
		Lorlenex.getGameState().onFruitSpawned();
		setAppearance(feature.getAppearance());
		// The centre of a 16 pixel tile; tile 2 gives 40 and tile 17 gives 280.
		setLocation(Util.random(2, 17) * 16f + 8f, Util.random(2, 17) * 16f + 8f);
		double angle = Math.random() * Math.PI * 2.0;
		setVelocity((float) Math.cos(angle) * feature.getSpeed(), (float) Math.sin(angle) * feature.getSpeed());
		trail = feature.trailEmitter.spawn(GameScreen.getInstance());
		trail.setLocation(getX(), getY());
	}

	@Override
	protected void doRespawn() {
		// The trail is transient, and only loose fruit has one
		if (!collected) {
			trail = feature.trailEmitter.spawn(GameScreen.getInstance());
			trail.setLocation(getX(), getY());
		}
	}

	@Override
	protected void doTick() {
		// Collected fruit has zero velocity, never bounces and never times out.
		if (collected) {
			return;
		}

		// Bounce off the edges
		if (getX() > Game.getScale() - RADIUS) {
			setVelocity(-Math.abs(getVX()), getVY());
		} else if (getX() < RADIUS) {
			setVelocity(Math.abs(getVX()), getVY());
		}
		if (getY() > Game.getScale() - RADIUS) {
			setVelocity(getVX(), -Math.abs(getVY()));
		} else if (getY() < RADIUS) {
			setVelocity(getVX(), Math.abs(getVY()));
		}
		trail.setLocation(getX(), getY());

		// The == test fires once, on the 600th tick of loose life.
		if (++tick == DURATION) {
			timeout();
		}
	}

	/**
	 * Missed it! With the bomb fruit upgrade, the fruit goes off as a player bomb
	 */
	private void timeout() {
		LorlenexGameState gameState = Lorlenex.getGameState();
		gameState.onMissedFruit();
		gameState.hint("Fruit must be collected in time");
		Emitter emitter = feature.popEmitter.spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());
		if (gameState.getBombFruit()) {
			Bomb bomb = new Bomb(gameState.getPlayer(), Res.getPlayerBombFeature());
			bomb.spawn(GameScreen.getInstance());
			// The bomb hits as hard as the gun at the player's current power.
			bomb.setDamage(BulletFeature.getGun(gameState.getPower()).getDamage());
			bomb.init(getX(), getY());
			gameState.onDetonatedBombFruit();
		}
		// Removed last, after the pop and the bomb have used the position.
		remove();
	}

	@Override
	protected void doRemove() {
		// Collected fruit has no trail.
		if (trail != null) {
			trail.remove();
			trail = null;
		}
		if (collected) {
			Lorlenex.getGameState().onCollectedFruitRemoved();
		} else {
			Lorlenex.getGameState().onFruitRemoved();
		}
	}

	@Override
	public boolean canCollide() {
		// Collected fruit leaves collisions, so it cannot be picked up again.
		return !collected;
	}

	@Override
	public float getRadius() {
		return RADIUS;
	}

	@Override
	public void onCollision(Entity entity) {
		entity.onCollisionWithFruit(this);
	}

	@Override
	public void onCollisionWithPlayer(Player player) {
		player.collect(this);
	}

	/**
	 * Picking the fruit up takes it off the field (it no longer holds up the level) and scores
	 * its value
	 */
	@Override
	public void setCollected(boolean collected, int owner) {
		this.collected = collected;
		this.owner = owner;
		// Clearing the flag only stores it and the owner; no counts or effects change.
		if (!collected) {
			return;
		}
		LorlenexGameState gameState = Lorlenex.getGameState();
		gameState.onFruitRemoved();
		gameState.addCollectedFruit();
		gameState.onFruitEaten();
		gameState.addScore(feature.getValue());

		setVelocity(0f, 0f);
		setAppearance(feature.getFollowAppearance());
		// Loose fruit always has a trail, from doSpawn or doRespawn.
		trail.remove();
		trail = null;
		Emitter emitter = feature.popEmitter.spawn(GameScreen.getInstance());
		emitter.setLocation(getX(), getY());

		LabelEffect le = new LabelEffect(Res.getMessageFont(), String.valueOf(feature.getValue()), ReadableColor.YELLOW, ReadableColor.RED, 50, 25);
		le.setVelocity(0f, 1f);
		// The label moves 1 per tick in y, slowing by 0.013 a tick, and stops after about 77
		// ticks.
		le.setAcceleration(0f, -0.013f);
		le.setLocation(getX(), getY());
		le.setVisible(true);
		le.spawn(GameScreen.getInstance());
	}

	@Override
	public boolean isCollected() {
		return collected;
	}

	@Override
	public int getOwner() {
		return owner;
	}

	/**
	 * @return true: the player is paid for each fruit in the tail
	 */
	@Override
	public boolean isFruit() {
		return true;
	}

	@Override
	public float getDropOffset() {
		return 0f;
	}
}
