/* Stand-in for com.shavenpuppy.jglib.resources.AttenuatorFeature (the real engine cannot be had): a
 * named sound attenuator; nothing plays sound here, so no volume is asked of it. */
package com.shavenpuppy.jglib.resources;

/**
 * Volume of a sound by location.
 */
public class AttenuatorFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public AttenuatorFeature(String name) {
		super(name);
	}
}
