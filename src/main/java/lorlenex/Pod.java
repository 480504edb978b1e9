package lorlenex;

import java.io.Serializable;

/**
 * Describes a Pod that can spawn Gidrah
 */
public interface Pod extends Serializable {

	/**
	 * @return the swarmer
	 */
	String getSwarmer();
	
	/**
	 * @return minimum spawnable
	 */
	int getMinSpawns();
	
	/**
	 * @return maximum spawnable
	 */
	int getMaxSpawns();
	
}
