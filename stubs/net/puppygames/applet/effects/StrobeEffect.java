/* Stand-in for net.puppygames.applet.effects.StrobeEffect (the real engine cannot be had): a full-screen
 * flash that lasts its duration; nothing is drawn. */
package net.puppygames.applet.effects;

import org.lwjgl.util.ReadableColor;

/**
 * A flash of colour.
 */
public class StrobeEffect extends Effect {

	private static final long serialVersionUID = 1L;

	private final ReadableColor colour;
	private final int duration;
	private int tick;

	public StrobeEffect(ReadableColor colour, int duration) {
		this.colour = colour;
		this.duration = duration;
	}

	@Override
	protected void doTick() {
		tick++;
	}

	@Override
	public boolean isEffectActive() {
		return tick < duration;
	}
}
