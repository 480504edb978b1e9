package lorlenex.features;

import lorlenex.Entity;
import lorlenex.Lorlenex;
import lorlenex.Projectile;
import lorlenex.ProjectileFeature;
import lorlenex.Weapon;
import lorlenex.WeaponFirer;

/**
 * A turret weapon that, once primed, fires a burst of the projectile it names at a player or
 * defence drone. It also gives its firer the layers to show when idle, primed and destroyed.
 */
public class ProjectileWeaponFeature extends WeaponFeature {

	private static final long serialVersionUID = 1L;

	/** The projectile feature fired */
	private String projectile;

	/** Layers when idle, primed and destroyed */
	private String layers;
	private String primedLayers;
	private String deadLayers;

	/** Ticks from priming to the first shot */
	private int delay;

	/** Shots in a burst */
	private int shots;

	/** Ticks between the shots of a burst */
	private int interval;

	private transient ProjectileFeature projectileFeature;
	private transient LayersFeature layersResource;
	private transient LayersFeature primedLayersResource;
	private transient LayersFeature deadLayersResource;

	/**
	 * An instance of the weapon, fitted to one firer
	 */
	protected class WeaponInstance implements Weapon {

		private static final long serialVersionUID = 1L;

		private final WeaponFirer firer;

		/** Primed and not yet done with its burst */
		private boolean primed;

		/** Ticks until the next shot */
		private int tick;

		/** Shots left in the burst */
		private int shotsLeft;

		protected WeaponInstance(WeaponFirer firer) {
			this.firer = firer;
			firer.forceSetLayers(layersResource);
		}

		@Override
		public void prime() {
			primed = true;
			// Priming again mid-burst starts the burst over. Delay 60 at inverse difficulty 0.75
			// waits 45 ticks.
			shotsLeft = shots;
			// Waits are shorter the harder the game
			tick = (int) (delay * firer.getInverseDifficulty());
			firer.requestSetLayers(primedLayersResource);
		}

		@Override
		public void tick() {
			if (tick > 0) {
				tick --;
			}
		}

		@Override
		public boolean isReady() {
			// The firer ticks before asking, so a wait that hits 0 fires at once.
			return primed && tick == 0;
		}

		@Override
		public void fire(float fromX, float fromY) {
			// Aims at where the target is at each shot, not where it was when the burst began.
			Entity target = Lorlenex.getGameState().getGidrahTargetEntity();
			// The firer must be an Entity, as Turret is; any other WeaponFirer fails this cast.
			Projectile p = projectileFeature.spawn((Entity) firer);
			p.init(fromX, fromY, target.getX(), target.getY());
			// With shots 3 it fires three times, reloading twice; with shots 0 or 1 it fires once,
			// then finishes.
			if (--shotsLeft > 0) {
				reload();
			} else {
				finish();
			}
		}

		@Override
		public void reload() {
			// Interval 10 at 0.75 gives 7 ticks, since the cast drops the fraction.
			tick = (int) (interval * firer.getInverseDifficulty());
		}

		@Override
		public void finish() {
			primed = false;
			firer.requestSetLayers(layersResource);
		}

		/**
		 * @return true if the weapon was primed when destroyed
		 */
		@Override
		public boolean destroy() {
			// Reports whether it was mid-burst; the dead layers replace any look at once.
			boolean ret = primed;
			primed = false;
			firer.forceSetLayers(deadLayersResource);
			return ret;
		}

		@Override
		public boolean isDangerous() {
			return primed;
		}
	}

	/**
	 * Constructor
	 */
	public ProjectileWeaponFeature(String name) {
		super(name);
	}

	@Override
	public Weapon spawn(WeaponFirer firer) {
		return new WeaponInstance(firer);
	}

}
