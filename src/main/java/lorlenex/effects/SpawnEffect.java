/*
 * Draws a ring marking a spawn point, animated over a fixed duration in one of two ways. In the
 * default mode the ring shrinks from 160 to 4 while fading in; in spawner mode it grows from 4 to
 * 40 while fading out from a stronger alpha. doTick computes colour and radius from tick/duration,
 * render adds a screen distortion over the ring's bounds and draws it as a textured triangle
 * strip, and the effect ends once tick reaches duration.
 */
package lorlenex.effects;

import com.shavenpuppy.jglib.interpolators.ColorInterpolator;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLRenderable;

import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.distortions.Distortions;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import lorlenex.Res;

/**
 * Draws a ring to indicate where a bullet/enemy/powerup/etc is going to spawn
 */
public class SpawnEffect extends Effect {
	
	/** Thickness of line */
	private static final float THICKNESS = 4f;

	/** Segments */
	private static final int SEGMENTS = 64;
	
	/** Maximum radius */
	private static final float MAX_RADIUS = 160f;
	private static final float MIN_RADIUS = 4f;
	
	/**
	 * Indices
	 */
	private static final short[] INDICES = new short[(SEGMENTS + 1) * 2];
	static {
		for (short i = 0; i < INDICES.length; i++) {
			INDICES[i] = i;
		}
		// The final index pair is redirected to vertices 0 and 1 so the 65-pair strip closes
		// exactly where it began.
		INDICES[(SEGMENTS + 1) * 2 - 2] = 0;
		INDICES[(SEGMENTS + 1) * 2 - 1] = 1;
	}

	/** Color */
	private final Color color = new Color();
	
	/** Start color */
	private final ReadableColor startColor;

	/** End color */
	private final ReadableColor endColor;

	/** Location */
	private final float mapX;
	private final float mapY;
	
	/** Tick */
	private int tick;
	
	/** Duration */
	private int duration;
	
	/** Radius */
	private float radius;
	
	/** Spawner? */
	private boolean spawner;

	/**
	 * @param x
	 * @param y
	 * @param color
	 * @param duration
	 * @param spawner
	 */
	public SpawnEffect(float x, float y, ReadableColor color, int duration, boolean spawner) {
		this.mapX = x;
		this.mapY = y;
		// Both colours keep the given RGB and differ only in alpha: 0 at the start, and 180 in
		// spawner mode or 128 otherwise at the end.
		this.startColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
		this.endColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), spawner ? 180 : 128);
		this.duration = duration;
		this.spawner = spawner;
	}

	/**
	 * @param radius the radius to set
	 */
	public void setRadius(float radius) {
		// doTick recomputes radius every tick, so a value set here lasts only until the next tick.
		this.radius = radius;
	}

	/* (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#doTick()
	 */
	@Override
	protected void doTick() {
		tick++;
		float ratio = (float) tick / duration;
		
		if (spawner) {
			ColorInterpolator.interpolate(endColor, startColor, ratio, SineInterpolator.instance, color);
			// Spawner mode runs from end to start, so alpha falls from 180 to 0 as the ring grows
			// to a quarter of MAX_RADIUS.
			radius = SineInterpolator.instance.interpolate(MIN_RADIUS, MAX_RADIUS * 0.25f, ratio);
		} else {
			ColorInterpolator.interpolate(startColor, endColor, ratio, CosineInterpolator.instance, color);
			// With duration 60, tick 30 gives ratio 0.5 and radius 82, halfway from 160 down to 4.
			radius = LinearInterpolator.instance.interpolate(MAX_RADIUS, MIN_RADIUS, ratio);
		}
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#render()
	 */
	@Override
	protected void render() {
		final float x = getOffset().getX() + mapX, y = getOffset().getY() + mapY;

		// The distortion covers the ring's bounding square, and its strength eases from 0 to -0.5
		// over the lifetime.
		Distortions.addDistortion(x - radius, y - radius, radius * 2f, radius * 2f, CosineInterpolator.instance.interpolate(0f, -0.5f, (float) tick / duration));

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
		
		ColorUtil.setGLColorPre(color, this);
		for (int i = 0; i <= SEGMENTS ; i++) {
			double angle = i * Math.PI * 2.0 / (double) SEGMENTS;
			glTexCoord2f(0f, 0f);
			// Outer vertices get zero alpha and inner vertices the full colour, so the band fades
			// toward its outer edge.
			ColorUtil.setGLColorPre(color, 0, this);
			glVertex2f(x + (float) Math.cos(angle) * radius, y + (float) Math.sin(angle) * radius);
			glTexCoord2f(1f, 0f);
			ColorUtil.setGLColorPre(color, this);
			glVertex2f( x + (float) Math.cos(angle) * (radius - THICKNESS), y + (float) Math.sin(angle) * (radius - THICKNESS));
		}
		glRender(GL11.GL_TRIANGLE_STRIP, INDICES);
		
		glRender(new GLRenderable() {
			@Override
			public void render() {
				GL11.glDisable(GL11.GL_TEXTURE_1D);
			}
		});
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#getDefaultLayer()
	 */
	@Override
	public int getDefaultLayer() {
		return 5;
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#isEffectActive()
	 */
	@Override
	public boolean isEffectActive() {
		// A duration of zero or less makes the effect inactive from the start.
		return tick < duration;
	}

}
