/*
 * Draws a pet's targeting marker: a cyan outer ring that shrinks onto the target while fading in,
 * a red inner ring at the target radius that is visible only while the marker resolves in or out,
 * and a beam from the pet to the outer ring. doTick drives a three-phase state machine (res-in,
 * normal, res-out), re-reading the pet's and its target's collision positions each tick, and
 * render draws from the fields it leaves. finish() moves any phase to res-out, and isEffectActive
 * reports false once the res-out has run for RES_OUT_DURATION ticks.
 */
package lorlenex.effects;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.opengl.GLRenderable;

import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.widgets.Beam;
import net.puppygames.applet.widgets.Ring;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import lorlenex.Entity;
import lorlenex.Res;

/**
 * Target effect for a pet
 */
public class PetTargetEffect extends Effect {
	
	private static final long serialVersionUID = 1L;
	
	private static final ReadableColor FRIENDLY_COLOR = new Color(0, 240, 255);
	private static final ReadableColor ENEMY_COLOR = new Color(255, 0, 0);
	
	/**
	 * Ticks for the fade-out; over this span the outer ring grows back from targetRadius to
	 * OUTER_START_SIZE_RATIO times it.
	 */
	private static final int RES_OUT_DURATION = 60;
	private static final float ALPHA = 0.4f;
	
	/**
	 * The outer ring starts at this multiple of targetRadius; with radius 10 it shrinks from 40 to
	 * 10 during the res-in.
	 */
	private static final float OUTER_START_SIZE_RATIO = 4f;
	
	/** Thickness of line */
	private static final float LINE_WIDTH = 1.5f;
	
	/** Rabbit */
	private Entity rabbit;
	
	/** Tick */
	private int tick;
	
	/** Target X */
	private float targetX;
	
	/** Target Y */
	private float targetY;
	
	/** Friendly X */
	private float ownerX;
	
	/** Friendly Y */
	private float ownerY;
	
	/** Res-in duration */
	private int resInDuration;
	
	/** Phase */
	private int phase;
	private static final int PHASE_RES_IN = 0;
	private static final int PHASE_NORMAL = 1;
	private static final int PHASE_RES_OUT = 2;
	
	/** Outer ring */
	private final Ring outerRing = new Ring();
	
	/** Inner ring */
	private final Ring innerRing = new Ring();
	
	/** Direct beam */
	private final Beam directBeam = new Beam();
	
	/** Inner ring Alpha */
	private float innerAlpha;
	
	/** Outer ring Alpha */
	private float outerAlpha;
	
	/** Outer Radius */
	private float radius;
	
	/** Inner Radius */
	private float targetRadius;

	/**
	 * Constructor
	 */
	public PetTargetEffect(Entity rabbit, int resInDuration, float radius) {
		// resInDuration should be positive, as the res-in ratio and finish() both divide by it;
		// the outer radius field stays zero until the first tick.
		this.rabbit = rabbit;
		this.resInDuration = resInDuration;
		this.targetRadius = radius;
		
		innerRing.setColor(ENEMY_COLOR);
		innerRing.setThickness(LINE_WIDTH);
		outerRing.setColor(FRIENDLY_COLOR);
		outerRing.setThickness(LINE_WIDTH);
		directBeam.setStartColor(FRIENDLY_COLOR);
		directBeam.setEndColor(FRIENDLY_COLOR);
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#doTick()
	 */
	@Override
	protected void doTick() {
		switch (phase) {
		case PHASE_RES_IN:
			tick++;
			// Progress is tick/resInDuration: with resInDuration 20, tick 5 gives ratio 0.25, an
			// outer radius of 3.25 times targetRadius, outer alpha 0.1 and inner alpha 0.25.
			radius = LinearInterpolator.instance.interpolate(OUTER_START_SIZE_RATIO * targetRadius, targetRadius, (float) tick / resInDuration);
			outerAlpha = LinearInterpolator.instance.interpolate(0.0f, ALPHA, (float) tick / resInDuration);
			innerAlpha = LinearInterpolator.instance.interpolate(ALPHA * 0.5f, ALPHA, (float) tick / resInDuration);
			
			// A missing or inactive target starts the fade at once, and the positions keep their
			// last values.
			if (rabbit.getTarget() == null || !rabbit.getTarget().isActive()) {
				finish();
			} else {
				ownerX = rabbit.getCollisionX();
				ownerY = rabbit.getCollisionY();
				targetX = rabbit.getTarget().getCollisionX();
				targetY = rabbit.getTarget().getCollisionY();
				// Normal begins once tick passes resInDuration, one tick after the ratio reaches
				// 1, and tick is reset so the normal phase counts from zero.
				if (tick > resInDuration) {
					phase = PHASE_NORMAL;
					tick = 0;
				}
			}

			break;
		
		case PHASE_NORMAL:
			tick++;
			// The inner ring is hidden for the whole normal phase; only the outer ring and the
			// beam stay visible.
			radius = targetRadius;
			outerAlpha = ALPHA;
			innerAlpha = 0f;
			
			if (rabbit.getTarget() == null || !rabbit.getTarget().isActive()) {
				finish();
			} else {
				ownerX = rabbit.getCollisionX();
				ownerY = rabbit.getCollisionY();
				targetX = rabbit.getTarget().getCollisionX();
				targetY = rabbit.getTarget().getCollisionY();
			}
			break;
			
		case PHASE_RES_OUT:
			tick++;
			// The target is no longer read, so the rings stay at the last known target position
			// while the owner end of the beam keeps following the pet.
			radius = LinearInterpolator.instance.interpolate(targetRadius, targetRadius * OUTER_START_SIZE_RATIO, (float) tick / RES_OUT_DURATION);
			// Both rings share one sine-eased alpha falling from ALPHA to zero, so the red inner
			// ring reappears and fades with the outer one.
			outerAlpha = innerAlpha = SineInterpolator.instance.interpolate(ALPHA, 0.0f, (float) tick / RES_OUT_DURATION);
			ownerX = rabbit.getCollisionX();
			ownerY = rabbit.getCollisionY();
			break;
			
		default:
			assert false;
		}
	}

	/** (non-Javadoc)
	 * @see net.puppygames.applet.effects.Effect#render()
	 */
	@Override
	protected void render() {
		// Set up OpenGL
		glRender(new GLRenderable() {
			@Override
			public void render() {
				GL11.glEnable(GL11.GL_BLEND);
				GL11.glEnable(GL11.GL_TEXTURE_2D);
				GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				
				// Opens a matrix that the two later GL blocks pop, so these three glRender blocks
				// must stay in this order to keep the stack balanced.
				GL11.glPushMatrix();
				GL11.glTranslatef(getOffset().getX() + targetX, getOffset().getY() + targetY, 0);
				Res.getSolidTexture().render();
			}
		});

		// Outer ring
		outerRing.setRadius(radius);
		int intAlpha = (int) (255f * outerAlpha);
		outerRing.setAlpha(intAlpha);
		outerRing.render(this);
		
		// Inner ring
		glRender(new GLRenderable() {
			public void render() {
				GL11.glPopMatrix();
				GL11.glPushMatrix();
				GL11.glTranslatef(getOffset().getX() + targetX, getOffset().getY() + targetY, 0);
				Res.getSolidTexture().render();
			}
		});

		innerRing.setRadius(targetRadius);
		innerRing.setAlpha((int) (255f * innerAlpha));
		innerRing.render(this);

		// Direct line
		glRender(new GLRenderable() {
			public void render() {
				GL11.glPopMatrix();
				Res.getSolidTexture().render();
			}
		});

		if (rabbit.isVisible()) {
			directBeam.setAlpha(intAlpha);
			int x0 = getOffset().getX() + (int) ownerX;
			int y0 = getOffset().getY() + (int) ownerY;
			int x1 = getOffset().getX() + (int) targetX;
			int y1 = getOffset().getY() + (int) targetY;
			
			int dx = x1 - x0; int dy = y1 - y0;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// With owner and target on the same pixel there is no line to draw.
			if (length == 0) {
				return;
			}
			float friendlyRadius = 12f;
			// The beam starts 12 units from the pet along the line and stops radius short of the
			// target, meeting the outer ring: with dx 30 and dy 40 (length 50) the start is offset
			// by (7.2, 9.6).
			float xx0 = (friendlyRadius * dx) / length + x0;
			float yy0 = (friendlyRadius * dy) / length + y0;
			float xx1 = (radius * -dx) / length + x1;
			float yy1 = (radius * -dy) / length + y1;
			directBeam.setLocation(xx0, yy0, xx1, yy1);
			directBeam.setWidth(2f);
			directBeam.render(this);
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#getDefaultLayer()
	 */
	@Override
	public int getDefaultLayer() {
		return 10;
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#isEffectActive()
	 */
	@Override
	public boolean isEffectActive() {
		return !(phase == PHASE_RES_OUT && tick >= RES_OUT_DURATION);
	}

	/**
	 * Fade out
	 */
	public void finish() {
		switch (phase) {
		case PHASE_RES_IN:
			phase = PHASE_RES_OUT;
			// Converts progress through the res-in into an equivalent res-out tick, so a target
			// lost part way in fades out from about the current size rather than jumping. For
			// example, with resInDuration 30 and tick 10 the result is 60 - 600/30 = 40; this is
			// integer division, and it is clamped at zero.
			tick = Math.max(0, RES_OUT_DURATION - (tick * RES_OUT_DURATION) / resInDuration);
			break;
		
		case PHASE_NORMAL:
			tick = 0;
			phase = PHASE_RES_OUT;
			break;

		case PHASE_RES_OUT:
			break;
			
		default:
			assert false;
		}
	}
}
