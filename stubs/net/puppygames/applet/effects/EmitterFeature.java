/* Stand-in for net.puppygames.applet.effects.EmitterFeature (the real engine cannot be had): a named
 * emitter definition (a blank placeholder) that spawns Emitters. */
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.Screen;

/**
 * Definition of a particle emitter.
 */
public class EmitterFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public EmitterFeature(String name) {
		super(name);
	}

	/**
	 * @return a new emitter running on the screen
	 */
	public Emitter spawn(Screen screen) {
		Emitter ret = new Emitter();
		ret.spawn(screen);
		return ret;
	}
}
