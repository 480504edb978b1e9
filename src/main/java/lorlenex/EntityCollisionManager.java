package lorlenex;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.ReadableRectangle;

import lorlenex.entities.Bullet;

/**
 * Entity's collision store: a plain list of the entities in play, tested pair by pair.
 */
class EntityCollisionManager implements CollisionManager {

	/** The stored entities, in the order they were stored */
	private final List<Entity> entities = new ArrayList<Entity>();

	@Override
	public void clear() {
		entities.clear();
	}

	@Override
	public void store(Entity entity) {
		// There is no duplicate check, so an entity stored twice is listed twice.
		entities.add(entity);
	}

	@Override
	public CollisionManager add(Entity entity) {
		store(entity);
		return this;
	}

	/**
	 * Rectangles are not stored; they are only queried through checkCollisions.
	 */
	@Override
	public CollisionManager submit(ReadableRectangle r) {
		return this;
	}

	@Override
	public boolean remove(Entity entity) {
		// Only the first occurrence is removed.
		return entities.remove(entity);
	}

	@Override
	public List<Entity> checkCollisions(Entity collidable, List<Entity> tempBuffer) {
		// The buffer's old contents are dropped.
		tempBuffer.clear();
		for (Entity e : entities) {
			if (e != collidable && e.isActive() && e.canCollide() && collidable.isTouching(e.getCollisionX(), e.getCollisionY(), e.getRadius())) {
				tempBuffer.add(e);
			}
		}
		return tempBuffer;
	}

	@Override
	public List<Entity> checkCollisions(ReadableRectangle rectangle, List<Entity> result) {
		result.clear();
		for (Entity e : entities) {
			if (e.isActive() && e.canCollide()) {
				// Nearest point of the rectangle to the collision centre
				float nx = Math.max(rectangle.getX(), Math.min(e.getCollisionX(), rectangle.getX() + rectangle.getWidth()));
				float ny = Math.max(rectangle.getY(), Math.min(e.getCollisionY(), rectangle.getY() + rectangle.getHeight()));
				// With radius 0, this asks whether the nearest point lies strictly inside the
				// entity's circle.
				if (e.isTouching(nx, ny, 0f)) {
					result.add(e);
				}
			}
		}
		return result;
	}

	/**
	 * Both sides of every touching pair of active, collidable entities are told, each with its
	 * onCollision. Bullets are left out: they test themselves at every step of their move
	 * (BulletFeature).
	 */
	@Override
	public void checkCollisions() {
		// A copy, because the handlers spawn and remove entities
		Entity[] all = entities.toArray(new Entity[entities.size()]);
		// Starting j at i + 1 visits each pair once.
		for (int i = 0; i < all.length; i++) {
			Entity a = all[i];
			if (a instanceof Bullet) {
				continue;
			}
			// The inner loop stops as soon as a handler removes a or stops it colliding.
			for (int j = i + 1; j < all.length && a.isActive() && a.canCollide(); j++) {
				Entity b = all[j];
				if (b instanceof Bullet || !b.isActive() || !b.canCollide() || !a.isTouching(b.getCollisionX(), b.getCollisionY(), b.getRadius())) {
					continue;
				}
				// Both sides hear of the touch even if the first handler removes one of them, as
				// bullets do; removed entities are skipped from the next pair on.
				a.onCollision(b);
				b.onCollision(a);
			}
		}
	}
}
