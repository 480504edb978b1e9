/* Stand-in for net.puppygames.applet.effects.LabelEffect (the real engine cannot be had): floating
 * text; prints "label: <text>" when it becomes visible after its delay (and when a shown label's text
 * changes). */
package net.puppygames.applet.effects;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.opengl.GLFont;

/**
 * A label that shows for a while, then fades.
 */
public class LabelEffect extends Effect {

	private static final long serialVersionUID = 1L;

	private final int duration, fadeDuration;
	private String text;
	private int delay, tick;
	private boolean shown;

	/**
	 * @param duration ticks shown at full strength
	 * @param fadeDuration ticks spent fading out
	 */
	public LabelEffect(GLFont font, String text, ReadableColor topColour, ReadableColor bottomColour, int duration, int fadeDuration) {
		this.text = text;
		this.duration = duration;
		this.fadeDuration = fadeDuration;
	}

	public void setLocation(float x, float y) {
	}

	public void setVelocity(float vx, float vy) {
	}

	public void setAcceleration(float ax, float ay) {
	}

	/**
	 * @param delay ticks before the label shows
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setText(String newText) {
		if (shown && newText != null && !newText.isEmpty() && !newText.equals(text)) {
			System.out.println("label: " + newText);
		}
		text = newText;
	}

	@Override
	protected void doTick() {
		if (tick++ < delay) {
			return;
		}
		if (!shown && isVisible()) {
			shown = true;
			System.out.println("label: " + text);
		}
	}

	@Override
	public boolean isEffectActive() {
		return tick < delay + duration + fadeDuration;
	}
}
