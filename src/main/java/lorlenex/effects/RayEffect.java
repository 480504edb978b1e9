/*
 * Draws a burst of 20 coloured triangular rays spinning around a point, each fading out over its
 * own random lifetime. Only one burst exists at a time: constructing a new one removes the
 * previous one through the static instance. The effect stays active until every ray has reached
 * its duration.
 */
package lorlenex.effects;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Effect;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;

/**
 * An attention-grabbing ray effect!
 */
public class RayEffect extends Effect {

	public static final long serialVersionUID = 1L;

	/**
	 * Shared scratch colour, refilled from each ray's hue immediately before it is used.
	 */
	private static final Color color = new Color();
	
	/** Number of rays */
	private static final int NUM_RAYS = 20;
	
	/**
	 * Only one at a time!
	 */
	private static RayEffect instance;
	
	/** Location */
	private int x, y;
	
	/**
	 * Inner class: a ray
	 */
	class Ray {
		/** Angle */
		int angle;
		/** Speed */
		int speed;
		/** Duration */
		int duration;
		/** Tick */
		int tick;
		/** Size */
		int size;
		/** Hue */
		float hue;
		
		/**
		 * Constructor
		 */
		Ray() {
			// Angles are in 256ths of a turn, so 64 is a quarter turn; speed is how many of those
			// units the ray turns per tick.
			angle = Util.random(0, 255);
			speed = Util.random(1, 5);
			size = Util.random(8, 16);
			duration = Util.random(30, 60);
			hue = (float) Math.random();
		}
		
		/**
		 * Tick
		 */
		void tick() {
			angle += speed;
			hue += 0.005f;
			tick++;
		}
		
		/**
		 * @return true if we're active
		 */
		boolean isActive() {
			if (tick < duration) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Render me
		 */
		void render() {
			GL11.glBegin(GL11.GL_TRIANGLES);
			
			// Start point
			color.fromHSB(hue, 1f, 1f);
			// The apex takes the ray's hue at zero alpha while the far corners are white, so each
			// ray brightens outward.
			GL11.glColor4ub(color.getRedByte(), color.getGreenByte(), color.getBlueByte(), (byte) 0);
			GL11.glVertex2i(0, 0);
			
			// End points
			GL11.glColor4f(1f, 1f, 1f, LinearInterpolator.instance.interpolate(1f, 0f, (float) tick / (float) duration));
			// The two far corners lie 1.5 game widths out, at angle and angle + size; a size of 16
			// spans 16/256 of a turn, or 22.5 degrees.
			float x0 = ((float) Math.cos(2 * Math.PI * (double) angle / 256.0)) * Game.getWidth() * 1.5f;
			float y0 = ((float) Math.sin(2 * Math.PI * (double) angle / 256.0)) * Game.getWidth() * 1.5f;
			float x1 = ((float) Math.cos(2 * Math.PI * (double) (angle + size) / 256.0)) * Game.getWidth() * 1.5f;
			float y1 = ((float) Math.sin(2 * Math.PI * (double) (angle + size) / 256.0)) * Game.getWidth() * 1.5f;
			GL11.glVertex2f(x0, y0);
			GL11.glVertex2f(x1, y1);
			
			GL11.glEnd();	
		}
	}
	
	/** Rays */
	private final Ray[] ray;
	
	/**
	 * Constructor
	 */
	public RayEffect() {
		if (instance != null) {
			instance.remove();
			instance = null;
		}
		instance = this;
		this.ray = new Ray[NUM_RAYS];
		for (int i = 0; i < ray.length; i++) {
			ray[i] = new Ray();
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#isEffectActive()
	 */
	@Override
	public boolean isEffectActive() {
		for (Ray element : ray) {
			if (element.isActive()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @see net.puppygames.applet.effects.Effect#doTick()
	 */
	@Override
	protected void doTick() {
		for (Ray element : ray) {
			element.tick();
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#render()
	 */
	@Override
	protected void render() {
		// Set up GL
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glPushMatrix();
		// Rays are drawn around the origin, so translating to the effect location places the
		// burst, and the pop afterwards restores the matrix.
		GL11.glTranslatef(x + getOffset().getX(), y + getOffset().getY(), 0);
		
		// Render
		for (Ray element : ray) {
			element.render();
		}
		
		GL11.glPopMatrix();
	}

	/**
	 * @param i
	 * @param j
	 */
	public void setLocation(int i, int j) {
		x = i;
		y = j;
	}

}
