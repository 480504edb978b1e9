/*
 * A pet type that marks a point supplied by the game state with a Target entity and fires a Bomb
 * at that marker. getEntityToTarget removes the previous marker before placing a new one, so each
 * pet holds at most one, and doRemove clears it when the pet goes. fire() takes bomb damage from
 * the bullet gun for the pet's level, one level higher when the player has POWERBOOST, and grows
 * the blast radius with level.
 */
package lorlenex.pets;

import com.shavenpuppy.jglib.Point2f;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;

import org.lwjgl.util.ReadableRectangle;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.entities.Bomb;
import lorlenex.entities.Buff;
import lorlenex.entities.Pet;
import lorlenex.entities.Target;
import lorlenex.features.BombFeature;
import lorlenex.features.BulletFeature;
import lorlenex.features.PetFeature;

/**
 * This pet shoots a rocket at the chosen target.
 */
public class RocketPetFeature extends PetFeature {

	/**
	 * Serialisation UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Max level
	 */
	private static final float MAX_LEVEL = 9.0f;
	
	/** Name of the bomb feature */
	private String bomb;

	/** Bomb feature to fire */
	private transient BombFeature bombFeature;

	private class RocketPetInstance extends PetInstance {
		/** Serialisation UID */
		private static final long serialVersionUID = 1L;

		private Target targetEntity;

		/**
		 * Constructor for RocketPetInstance
		 */
		private RocketPetInstance() {
			super();
		}

		/**
		 * Places a target marker at the rocket target, replacing any previous one
		 */
		@Override
		public Entity getEntityToTarget() {
			// The old marker is removed even when no new point is available, so a null return
			// leaves no marker behind.
			if (targetEntity != null) {
				targetEntity.remove();
			}
			Point2f t = Lorlenex.getGameState().getRocketTarget();
			if (t == null) {
				return null;
			}

			targetEntity = new Target(t.getX(), t.getY());
			targetEntity.spawn(GameScreen.getInstance());
			return targetEntity;
		}

		/**
		* Fire our bomb!
		 */
		@Override
		protected boolean fire() {
			Entity target = getTarget();
			if (target != null && target.isActive()) {
				// Shoot!
				Bomb bomb = new Bomb(this, bombFeature);
				bomb.spawn(GameScreen.getInstance());
				// For example, a level 3 pet with POWERBOOST active uses the damage of gun 4.
				bomb.setDamage(BulletFeature.getGun(getLevel() + (Lorlenex.getGameState().getPlayer().isBuffed(Buff.POWERBOOST) ? 1 : 0)).getDamage());
				// The bomb flies from the pet's collision point to the marker's position.
				bomb.init(getCollisionX(), getCollisionY(), target.getX(), target.getY());
				// The blast radius ratio runs linearly from 0.75 at level 0 to 2 at level 9; level
				// 3 gives 0.75 + 1.25 * 3/9, about 1.17.
				bomb.setBlastRadiusRatio(LinearInterpolator.instance.interpolate(0.75f, 2, getLevel()/MAX_LEVEL));
				// A successful shot finishes any pet objective that is set.
				if (getPetObjective() != null) {
					getPetObjective().finish();
				}

				return true;
			}
			return false;
		}
		
		@Override
		protected void doRemove() {
			super.doRemove();
			// Clearing the field after removal keeps getEntityToTarget from removing the same
			// marker a second time.
			if (targetEntity != null) {
				targetEntity.remove();
				targetEntity = null;
			}
		}
	
		/**
		 * @see lorlenex.features.PetFeature.PetInstance#awardMaxLevelCheevo()
		 */
		@Override
		public void awardMaxLevelCheevo() {
			Lorlenex.getGameState().awardMedal("max_levelup_rocket_pet");
		}
	}

	/**
	 * Constructor for RocketPetFeature
	 * @param name
	 */
	public RocketPetFeature(String name) {
		super(name);
	}

	/**
	 * @see lorlenex.features.PetFeature#spawn()
	 */
	@Override
	public Pet spawn() {
		Pet ret = new RocketPetInstance();
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	/**
	 * @see lorlenex.features.PetFeature#getPetLevelupBounds()
	 */
	@Override
	public ReadableRectangle getPetLevelupBounds() {
		return GameScreen.getInstance().getRocketPetLevelupBounds();
	}

	/**
	 * @see lorlenex.features.PetFeature#setPetHudImage(int)
	 */
	@Override
	public void setPetHudImage(int rate) {
		GameScreen.getInstance().setRocketPetHudImage(rate);
	}
}
