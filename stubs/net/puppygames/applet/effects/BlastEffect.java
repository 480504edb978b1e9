/* Stand-in for net.puppygames.applet.effects.BlastEffect (the real engine cannot be had): an expanding
 * ring that then fades; its radius and progress are real, nothing is drawn. */
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.opengl.GLBaseTexture;

/**
 * A blast: expands over blastDuration ticks, then fades over fadeDuration ticks.
 */
public class BlastEffect extends Effect {

	private static final long serialVersionUID = 1L;

	private final float radius;
	private final int blastDuration, fadeDuration;
	private int tick;

	public BlastEffect(float x, float y, int blastDuration, int fadeDuration, float radius, float width, GLBaseTexture texture) {
		this.blastDuration = blastDuration;
		this.fadeDuration = fadeDuration;
		this.radius = radius;
	}

	public void setFadeWhenExpanding(boolean fadeWhenExpanding) {
	}

	public void setAlpha(int alpha) {
	}

	/**
	 * @return the expansion so far, 0 to 1
	 */
	public float getRatio() {
		return tick >= blastDuration ? 1.0f : (float) tick / blastDuration;
	}

	/**
	 * @return the current radius
	 */
	public float getRadius() {
		return radius * getRatio();
	}

	public boolean isFading() {
		return tick >= blastDuration;
	}

	public boolean isFinished() {
		return tick >= blastDuration + fadeDuration;
	}

	@Override
	protected void doTick() {
		tick++;
	}

	@Override
	public boolean isEffectActive() {
		return !isFinished();
	}
}
