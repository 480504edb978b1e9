/*
 * Draws a pulsing ring of a given radius around a map location, using a 1D texture across the
 * ring's width. doTick fades alpha in or out by ALPHA_DELTA per tick depending on show, runs the
 * lock-off countdown and cycles the ping timer; render turns those into a colour, radius and alpha
 * and emits a triangle strip. finish() hides the ring and, once alpha reaches zero, removes it,
 * after which doRemove marks it inactive.
 */
package lorlenex.effects;

import com.shavenpuppy.jglib.interpolators.ColorInterpolator;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLRenderable;

import net.puppygames.applet.effects.Effect;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import lorlenex.Res;

/**
 * Draws range radius
 */
public class RangeEffect extends Effect {

	/** Alpha changes/frame */
	private static final int ALPHA_DELTA = 8;
	
	/** Thickness of line */
	private static final float THICKNESS = 2f;

	/** Segments */
	private static final int SEGMENTS = 64;
	
	/** Lock-off duration */
	private static final float LOCK_OFF_DURATION = 30f;
	
	/** Ping duration */
	private static final float PING_DURATION = 120f;
	
	/** Ping in size */
	private static final float PING_RADIUS_RATIO = 0.8f;
	
	/** Ping out size */
	private static final float PING_OUT_RADIUS_RATIO = 1.1f;
	
	/** Ping out alpha */
	private static final float PING_OUT_ALPHA = 24f;

	/**
	 * Indices
	 */
	private static final short[] INDICES = new short[(SEGMENTS + 1) * 2];
	static {
		for (short i = 0; i < INDICES.length; i++) {
			INDICES[i] = i;
		}
		// Indices 0 to 129 cover the 65 vertex pairs; the last pair is pointed back at vertices 0
		// and 1 so the strip closes on the same vertices it started with.
		INDICES[(SEGMENTS + 1) * 2 - 2] = 0;
		INDICES[(SEGMENTS + 1) * 2 - 1] = 1;
	}

	/** Color */
	private final ReadableColor color;

	/** Locked-on color */
	private final ReadableColor lockedOnColor = new Color(255, 0, 0, 96);


	/** Radius */
	private float radius;

	/** Location */
	private float mapX;
	private float mapY;
	
	/** Alpha level */
	private int alpha;
	
	/** Lock-off duration */
	private float lockOffTick;
	
	/** Locked on? */
	private boolean lockedOn;
	
	/** Ping tick */
	private float pingTick;

	/**
	 * Show/hide
	 */
	private boolean show = true;
	
	/** Finished? */
	private boolean finished;
	
	/** Done? */
	private boolean done;
	
	/**
	 * Constructor
	 * @param color
	 */
	public RangeEffect(ReadableColor color) {
		this.color = color;
	}

	/**
	 * @param radius the radius to set
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * @param show
	 */
	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Force the effect to completely disappear, and then die.
	 */
	public void finish() {
		finished = true;
		setShow(false);
	}
	
	/**
	 * @return finished
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#doTick()
	 */
	@Override
	protected void doTick() {
		if (!show) {
			// At 8 per tick a fade from 255 to 0 takes 32 ticks, and removal after finish() waits
			// for that full fade.
			alpha = Math.max (0, alpha - ALPHA_DELTA);
			if (finished && alpha == 0) {
				this.remove();
				return;
			}
		} else {
			alpha = Math.min (255, alpha + ALPHA_DELTA);
			// The lock-off blend only counts down while the ring is shown.
			if (lockOffTick > 0f) {
				lockOffTick -= 1f;
			}
		}
		// pingTick starts at 0, jumps to 120 and counts back down, so each ping cycle lasts 121
		// ticks.
		if (pingTick == 0f) {
			pingTick = PING_DURATION;
		} else {
			pingTick -= 1f;
		}
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#render()
	 */
	@Override
	protected void render() {
		ReadableColor c;
		if (lockedOn) {
			c = lockedOnColor;
		} else if (lockOffTick > 0f) {
			// For the 30 ticks after setLockedOn(false) the colour blends from the locked-on red
			// back to the base colour as the ratio falls from 1 to 0.
			c = ColorInterpolator.interpolate(color, lockedOnColor, lockOffTick / LOCK_OFF_DURATION, LinearInterpolator.instance, new Color()); 
		} else {
			c = color;
		}
		// As pingTick falls from 120 to 0 the ratio goes from 1 to 0, so the ring eases out from
		// 0.8 to 1.1 times radius while its alpha eases from the current fade level to 24; with
		// radius 100 it sweeps from 80 to 110.
		float r = CosineInterpolator.instance.interpolate(radius * PING_OUT_RADIUS_RATIO, radius * PING_RADIUS_RATIO, pingTick / PING_DURATION);
		int a = (int) CosineInterpolator.instance.interpolate(PING_OUT_ALPHA, alpha, pingTick / PING_DURATION);

		final float x = getOffset().getX() + mapX, y = getOffset().getY() + mapY;

		glRender(new GLRenderable() {
			@Override
			public void render() {
				GL11.glEnable(GL11.GL_BLEND);
				GL11.glDisable(GL11.GL_TEXTURE_2D);
				GL11.glEnable(GL11.GL_TEXTURE_1D);
				GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
				Res.getRangeTexture().render();
				
				GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
			}
		});
		
		ColorUtil.setGLColorPre(c, a, this);
		for (int i = 0; i <= SEGMENTS ; i++) {
			double angle = i * Math.PI * 2.0 / (double) SEGMENTS;
			glTexCoord2f(0f, 0f);
			// Each angle emits an outer vertex at texture coordinate 0 and an inner one THICKNESS
			// closer in at coordinate 1, making a 2-unit band.
			glVertex2f(x + (float) Math.cos(angle) * r, y + (float) Math.sin(angle) * r);
			glTexCoord2f(1f, 0f);
			glVertex2f(x + (float) Math.cos(angle) * (r - THICKNESS), y + (float) Math.sin(angle) * (r - THICKNESS));
		}
		glRender(GL11.GL_TRIANGLE_STRIP, INDICES);
				
		glRender(new GLRenderable() {
			@Override
			public void render() {
				GL11.glDisable(GL11.GL_TEXTURE_1D);
			}
		});
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#getDefaultLayer()
	 */
	@Override
	public int getDefaultLayer() {
		return 3;
	}
	
	/**
	 * @see net.puppygames.applet.effects.Effect#doRemove()
	 */
	@Override
	protected void doRemove() {
		done = true;
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#isEffectActive()
	 */
	@Override
	public boolean isEffectActive() {
		return !done;
	}

	/**
	 * @param mapX
	 * @param mapY
	 */
	public void setLocation(float mapX, float mapY) {
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	/**
	 * Clears the locked-on state
	 */
	public void flash() {
		// Unlike setLockedOn(false), this does not start the lock-off blend, so the colour snaps
		// straight back.
		lockedOn = false;
	}

	/**
	 * @param lock
	 */
	public void setLockedOn(boolean lock) {
		lockedOn = lock;
		// Only unlocking starts the 30-tick blend; locking needs no timer because lockedOn takes
		// precedence in render.
		if (!lock) {
			lockOffTick = LOCK_OFF_DURATION;
		}
	}

}
