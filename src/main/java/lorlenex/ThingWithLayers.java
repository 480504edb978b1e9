package lorlenex;

import com.shavenpuppy.jglib.sprites.Sprite;

import java.io.Serializable;

import lorlenex.features.LayersFeature;

/**
 * Something with layers
 */
public interface ThingWithLayers extends Serializable {

	/**
	 * Set the appearance, iff the appearance has changed
	 * @param newAppearance
	 */
	void requestSetAppearance(LayersFeature newAppearance);

	/**
	 * Forcefully set the appearance, even if it's not changed
	 * @param newAppearance
	 */
	void forceSetAppearance(LayersFeature newAppearance);

	/**
	 * @return the appearance
	 */
	LayersFeature getAppearance();

	/**
	 * Get the sprite at index
	 * @param idx
	 * @return the Sprite at this index
	 */
	Sprite getSprite(int idx);

	/**
	 * @param newSprites
	 */
	void setSprites(Sprite[] newSprites);

	/**
	 * @param visible
	 */
	void setVisible(boolean visible);

	/**
	 * @param flash
	 */
	void setFlash(boolean flash);

	/**
	 * @param mirror
	 */
	void setMirrored(boolean mirror);

	/**
	 * @param angle
	 */
	void setAngle(int angle);

	/**
	 * @param x
	 * @param y
	 * @param ySortOffset
	 */
	void setLocation(float x, float y, float ySortOffset);

	/**
	 * Releases all sprites and emitters held by this object.
	 */
	void remove();

}
