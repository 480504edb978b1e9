/* Stand-in for net.puppygames.applet.widgets.PowerDisplayFeature (the real engine cannot be had): the
 * definition of a bar gauge (attribute bars = the number of bars). */
package net.puppygames.applet.widgets;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.Screen;

/**
 * A gauge of bars.
 */
public class PowerDisplayFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** Number of bars */
	private int bars;

	public PowerDisplayFeature(String name) {
		super(name);
	}

	public int getTotalBars() {
		return bars;
	}

	/**
	 * @return a new gauge on the screen, with one sprite a bar
	 */
	public PowerDisplay spawn(Screen screen) {
		return new PowerDisplay(screen, bars);
	}
}
