package lorlenex.pets;

import org.lwjgl.util.ReadableRectangle;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.entities.Buff;
import lorlenex.entities.Bullet;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.features.BulletFeature;
import lorlenex.features.PetFeature;

/**
 * This pet just shoots an occasional bullet at the closest enemy
 */
public class ShootyPetFeature extends PetFeature {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	private class ShootyPetInstance extends PetInstance {
		/** Serialisation UID */
		private static final long serialVersionUID = 1L;

		private ShootyPetInstance() {
			super();
		}
		
		/**
		 * Gets our target
		 */
		@Override
		public Entity getEntityToTarget() {
			return Lorlenex.getGameState().getClosestTargetInRange(this, false);
		}
		
		/**
		 * Fire one or more bullets toward the closest available enemy
		 */
		@Override
		protected boolean fire() {
			// Make sure the target is valid
			Entity target = getTarget();
			if (target != null && target.isActive()) {
				// Shoot!
				fire(target.getCollisionX(), target.getCollisionY());
				return true;
			}
			return false;
		}
		
		/**
		 * Fire one or more bullets from our location toward the specified target.
		 * If the THREEWAY buff is active then two more shots are fired at 45 degrees either side
		 * @param tx Target X
		 * @param ty Target Y
		 */
		private void fire(float tx, float ty) {
			float sx = getCollisionX();
			float sy = getCollisionY();
			// Primary shot
			fire0(sx, sy, tx, ty);
			
			// Any other buffs?
			if (Lorlenex.getGameState().getPlayer().isBuffed(Buff.THREEWAY)) {
				double dx = tx - sx;
				double dy = ty - sy;
				double angle = Math.atan2(dy, dx);
				// The THREEWAY side shots aim at points 160 units away, 45 degrees either side of
				// the line to the target, not at any enemy. With TWINSHOT as well, fire0 makes
				// each of these a pair, giving six bullets.
				fire0(sx, sy, (float) (sx + Math.cos(angle + Math.PI/4) * 160.0), (float) (sy + Math.sin(angle + Math.PI/4) * 160.0));
				fire0(sx, sy, (float) (sx + Math.cos(angle - Math.PI/4) * 160.0), (float) (sy + Math.sin(angle - Math.PI/4) * 160.0));
			}
		}
		
		/**
		 * Fire 1+ bullets
		 * @param sx Starting x
		 * @param sy Starting y
		 * @param tx Target x
		 * @param ty Target y
		 */
		private void fire0(float sx, float sy, float tx, float ty) {
			
			// Buffed?
			Player player = Lorlenex.getGameState().getPlayer();
			// POWERBOOST fires the gun one level above the pet's own level.
			BulletFeature bulletFeature = BulletFeature.getGun(getLevel() + (player.isBuffed(Buff.POWERBOOST) ? 1 : 0));

			if (player.isBuffed(Buff.TWINSHOT)) {
				
				// Calculate the firing angle
				double dx = tx - sx;
				double dy = ty - sy;
				double angle = Math.atan2(dy, dx);
				// Calculate the distance apart we should be
				double distanceApart = 3 + Lorlenex.getGameState().getPower() * 0.5;
				
				// Perpendicular offsets to the firing angle. Both start and target points shift by
				// the same amount, so the twin bullets travel in parallel.
				double dx_left = Math.cos(angle + Math.PI/2) * distanceApart;
				double dy_left = Math.sin(angle + Math.PI/2) * distanceApart;		
				Bullet b_left = bulletFeature.spawn(this);
				b_left.init((float)(sx + dx_left), (float)(sy + dy_left), (float)(tx + dx_left), (float)(ty + dy_left));
				
				double dx_right = Math.cos(angle - Math.PI/2) * distanceApart;
				double dy_right = Math.sin(angle - Math.PI/2) * distanceApart;		
				Bullet b_right = bulletFeature.spawn(this);
				b_right.init((float)(sx + dx_right), (float)(sy + dy_right), (float)(tx + dx_right), (float)(ty + dy_right));

			} else {
				Bullet bullet = bulletFeature.spawn(this);
				bullet.init(sx, sy, tx, ty);
			}
		}
		
		/**
		 * @see lorlenex.features.PetFeature.PetInstance#awardMaxLevelCheevo()
		 */
		@Override
		public void awardMaxLevelCheevo() {
			Lorlenex.getGameState().awardMedal("max_levelup_shooty_pet");
		}
	}
	
	/**
	 * Constructor for ShootyPetFeature
	 * @param name
	 */
	public ShootyPetFeature(String name) {
		super(name);
	}

	/**
	 * @see lorlenex.features.PetFeature#spawn()
	 */
	@Override
	public Pet spawn() {
		Pet ret = new ShootyPetInstance();
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	/**
	 * @see lorlenex.features.PetFeature#getPetLevelupBounds()
	 */
	@Override
	public ReadableRectangle getPetLevelupBounds() {
		return GameScreen.getInstance().getShootyPetLevelupBounds();
	}

	/**
	 * @see lorlenex.features.PetFeature#setPetHudImage(int)
	 */
	@Override
	public void setPetHudImage(int rate) {
		GameScreen.getInstance().setShootyPetHudImage(rate);
	}

}
