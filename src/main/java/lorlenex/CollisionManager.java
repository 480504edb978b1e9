/*
 * Collision contract over entities: store, add or remove them, submit rectangles, clear, and check
 * collisions against an entity or a rectangle, each check taking and returning a list; add and
 * submit return the manager.
 */
package lorlenex;

import java.util.List;

import org.lwjgl.util.ReadableRectangle;

interface CollisionManager {

	void clear();

	void store(Entity entity);

	CollisionManager add(Entity entity);

	CollisionManager submit(ReadableRectangle r);

	boolean remove(Entity entity);

	List<Entity> checkCollisions(Entity collidable, List<Entity> tempBuffer);

	List<Entity> checkCollisions(ReadableRectangle rectangle, List<Entity> entities);

	void checkCollisions();
	
}
