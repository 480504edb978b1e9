/* Stand-in for com.shavenpuppy.jglib.resources.AttenuatorFeature (the real engine cannot be had):
 * gives the volume of a sound at a place; nothing plays sound here. */
package com.shavenpuppy.jglib.resources;

/**
 * Volume of a sound by location.
 */
public class AttenuatorFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public AttenuatorFeature(String name) {
		super(name);
	}

	/**
	 * @return the volume for a sound at x, y
	 */
	public float getVolume(float x, float y) {
		return 1.0f;
	}
}
