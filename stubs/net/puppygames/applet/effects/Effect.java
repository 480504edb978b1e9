/* Stand-in for net.puppygames.applet.effects.Effect (the real engine cannot be had): a screen-owned
 * object ticked until it finishes (isEffectActive) or is removed, and rendered each frame (see
 * ScreenRenderer). */
package net.puppygames.applet.effects;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;

import com.shavenpuppy.jglib.openal.ALBuffer;

import net.puppygames.applet.Screen;
import net.puppygames.applet.ScreenRenderer;

/**
 * A visual effect on a screen.
 */
public abstract class Effect extends ScreenRenderer implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ReadablePoint NO_OFFSET = new Point();

	/** Default offset of the effects on each screen */
	private static final Map<Screen, ReadablePoint> DEFAULT_OFFSET = new IdentityHashMap<Screen, ReadablePoint>();

	private Screen screen;
	private boolean active;
	private boolean visible = true;
	private transient ReadablePoint offset;
	private boolean offsetSet;

	/**
	 * The offset of effects spawned on the screen that set none themselves. The point is kept, not
	 * copied.
	 */
	public static void setDefaultOffset(Screen screen, ReadablePoint offset) {
		DEFAULT_OFFSET.put(screen, offset);
	}

	/**
	 * Attach to the screen: it ticks and renders the effect from now on. Runs doSpawnEffect.
	 */
	public void spawn(Screen newScreen) {
		screen = newScreen;
		active = true;
		screen.addEffect(this);
		doSpawnEffect();
	}

	/**
	 * Detach from the screen; runs doRemove. isActive() is false afterwards.
	 */
	public void remove() {
		if (!active) {
			return;
		}
		active = false;
		screen.removeEffect(this);
		doRemove();
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * @return false once the effect has finished (the screen then removes it)
	 */
	public boolean isEffectActive() {
		return true;
	}

	/**
	 * One tick (called by the screen): doTick, then removal if the effect has finished.
	 */
	public final void tick() {
		doTick();
		if (active && !isEffectActive()) {
			remove();
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param offset this effect's own offset; null for none
	 */
	public void setOffset(ReadablePoint offset) {
		this.offset = offset;
		offsetSet = true;
	}

	/**
	 * @return the effect's own offset, else its screen's default, else (0, 0)
	 */
	public ReadablePoint getOffset() {
		ReadablePoint ret = offsetSet ? offset : DEFAULT_OFFSET.get(screen);
		return ret == null ? NO_OFFSET : ret;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setSound(ALBuffer sound) {
	}

	public int getDefaultLayer() {
		return 0;
	}

	protected void doSpawnEffect() {
	}

	protected void doTick() {
	}

	protected void doRemove() {
	}
}
