package lorlenex.entities;

import lorlenex.Entity;

/**
 * The point a rocket pet aims at: a marker that touches nothing (PetTargetEffect draws it).
 */
public class Target extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for Target
	 */
	public Target(float x, float y) {
		setLocation(x, y);
	}

	@Override
	public float getRadius() {
		return 0f;
	}

	@Override
	public boolean canCollide() {
		// Never collides, so onCollision can stay empty.
		return false;
	}

	@Override
	public void onCollision(Entity other) {
	}

	/**
	 * Nothing transient to rebuild.
	 */
	@Override
	protected void doRespawn() {
	}
}
