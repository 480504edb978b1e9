/* Stand-in for net.puppygames.applet.PrizeFeature (the real engine cannot be had): a prize waiting to be
 * redeemed at the start of a game; there are none. */
package net.puppygames.applet;

import com.shavenpuppy.jglib.resources.Feature;

/**
 * A prize.
 */
public class PrizeFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/**
	 * Give the prize to the player.
	 */
	public void redeem() {
	}
}
