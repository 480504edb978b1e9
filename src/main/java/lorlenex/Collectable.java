/*
 * Serializable contract for collected state with an owner id, placement, removal, a fruit flag,
 * and a collision point with a drop offset.
 */
package lorlenex;

import java.io.Serializable;

public interface Collectable extends Serializable {
	
	void setCollected(boolean collected, int owner);
	boolean isCollected();
	int getOwner();
	
	void setLocation(float x, float y);
	
	void remove();
	
	boolean isFruit();
	
	float getCollisionX();
	float getCollisionY();
	float getDropOffset();
}
