/*
 * Serializable contract for a duration, a threshold, damage processing that returns an int, and
 * removal.
 */
package lorlenex;

import java.io.Serializable;

public interface Bubble extends Serializable {
	int getDuration();
	
	float getThreshold();
	
	int processDamage(int damage);
	
	void remove();
}
