package lorlenex;

import lorlenex.entities.Gidrah;
import lorlenex.features.LayersFeature;

public interface WeaponFirer {

	/**
	 * @return the X value
	 */
	float getX();

	/**
	 * @return the Y value
	 */
	float getY();

	/**
	 * @return the collision X
	 */
	float getCollisionX();

	/**
	 * @return the collision Y
	 */
	float getCollisionY();

	/**
	 * @param layers
	 */
	void requestSetLayers(LayersFeature layers);

	/**
	 * Forcefully set Layers.
	 * @param layers
	 */
	void forceSetLayers(LayersFeature layers);

	/**
	 * @param gidrah the Gidrah killed
	 */
	void onGidrahKilled(Gidrah gidrah);


	/**
	 * @return the inverse difficulty
	 */
	float getInverseDifficulty();

}
