package lorlenex.powerups;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;

import net.puppygames.applet.effects.Emitter;

import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.EMPShock;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;
import lorlenex.entities.SmartBombShock;
import lorlenex.features.GidrahFeature;

/**
 * The nerf bomb a nerfroid drops: picking it up sets off a shock that costs the player a shield
 * and every buff. A smart bomb deactivates it.
 */
public class BombNerf extends Powerup {

	private static final long serialVersionUID = 1L;

	/** The shock: ticks to grow, final radius and alpha */
	private static final int SHOCK_DURATION = 20;
	private static final float SHOCK_RADIUS = 96f;
	private static final int SHOCK_ALPHA = 64;

	public BombNerf() {
		super("NERF BOMB!");
	}

	@Override
	protected void doSpawn() {
		// Res has no getter for this one
		setAppearance((Appearance) Resources.get("powerup.nerf.animation"));
	}

	@Override
	public boolean isNerf() {
		return true;
	}

	@Override
	protected boolean collect(Player player) {
		super.collect(player);
		// Centred on the bomb, not the player. It grows over 20 ticks to radius 96 and takes the
		// gidrah EMP stun duration.
		EMPShock shock = new EMPShock(getCollisionX(), getCollisionY(), SHOCK_DURATION, GidrahFeature.EMP_STUN_DURATION, SHOCK_RADIUS, SHOCK_ALPHA);
		// Marks this EMP as a nerf bomb's, unlike a plain EMP shock.
		shock.setNerfBombEMP(true);
		shock.spawn(GameScreen.getInstance());
		Emitter emitter = Res.getNerfBombEmitter().spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());
		return true;
	}

	@Override
	public void onCollisionWithShockwave(SmartBombShock shock) {
		Emitter emitter = Res.getPowerupCollectEmitterFeature().spawn(GameScreen.getInstance());
		emitter.setLocation(getCollisionX(), getCollisionY());
		Lorlenex.getGameState().hint("Smartbomb has deactivated nerf");
		// Removed without collect, so no shock is set off and the player loses nothing.
		remove();
	}
}
