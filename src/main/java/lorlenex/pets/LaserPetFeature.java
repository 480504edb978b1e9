/*
 * A pet type whose instances aim at the game state's laser target and, on firing, spawn a
 * short-lived beam effect from the pet toward it. fire() reduces the aim to a unit direction
 * scaled by Game.getScale(), so the beam has a fixed length rather than ending at the target. Each
 * tick the effect re-anchors its two beams and optional emitter to the pet's current position,
 * calls onHitByLaser on the active, collidable entities touching the line, and removes itself
 * after BEAM_DURATION ticks. Rendering sets additive blending through SETUP, then draws a wide
 * faint outer beam and a narrow bright inner beam coloured by pet level.
 */
package lorlenex.pets;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.CosineInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLRenderable;

import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;
import net.puppygames.applet.widgets.Beam;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;

import lorlenex.Entity;
import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;
import lorlenex.entities.Pet;
import lorlenex.features.PetFeature;

/**
 * This pet shoots a laser beam at its target.  Shortly after
 * firing, the beam dissipates.
 */
public class LaserPetFeature extends PetFeature {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/** Setup GL rendering */
	private static final GLRenderable SETUP = new GLRenderable() {
		public void render() {
			// Additive blending with the laser texture
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_BLEND);
			// GL_ONE, GL_ONE adds the beam's colour onto what is already drawn, so overlapping
			// beams brighten and black adds nothing.
			GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
			// MODULATE multiplies the texture by the vertex colours, so the beams' start and end
			// colours tint the laser texture.
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
			Res.getLaserTexture().render();
		}
	};

	/** Colors */
	private static final ReadableColor[] START_COLOR = {
		new Color(0xFF, 0xBB, 0x87),
		new Color(0xFF, 0xCA, 0x62),
		new Color(0xFE, 0xFF, 0x85),
		new Color(0xAA, 0xFF, 0x35),
		new Color(0x00, 0xFF, 0xD6),
		new Color(0x00, 0xFF, 0xF6),
		new Color(0x23, 0xC6, 0xFF),
		new Color(0x23, 0x72, 0xEC),
		new Color(0xFF, 0x00, 0xE8),
		new Color(0xFF, 0x40, 0xFF),
	};
	/**
	 * Both colour tables are indexed by the pet's level in render, so with ten entries each the
	 * level must stay between 0 and 9 or the lookup throws.
	 */
	private static final ReadableColor[] END_COLOR = {
		new Color(0xFF, 0x00, 0x00),
		new Color(0xFF, 0x67, 0x00),
		new Color(0xFF, 0xBE, 0x00),
		new Color(0x00, 0xDC, 0x0A),
		new Color(0x00, 0xD7, 0xA0),
		new Color(0x00, 0xC3, 0xD4),
		new Color(0x00, 0x76, 0xFF),
		new Color(0x49, 0x00, 0xFF),
		new Color(0x81, 0x00, 0xFF),
		new Color(0x81, 0x40, 0xFF),
	};
	
	/** Laser beam will disappear in this many ticks */
	private static final int BEAM_DURATION = 35;
	
	/** Emitter spawned at the source of each beam */
	private EmitterFeature beamEmitter;

	private static final Color TEMP = new Color();
	
	private class LaserPetInstance extends PetInstance {
		/** Serialisation UID */
		private static final long serialVersionUID = 1L;

		private LaserPetInstance() {
			super();
		}
		
		/**
		 * Gets our target
		 */
		@Override
		public Entity getEntityToTarget() {
			// The target comes from the game state rather than from a search around this pet's
			// position.
			return Lorlenex.getGameState().getLaserTarget();
		}
		
		/**
		 * Fires a laser beam at the target
		 */
		@Override
		protected boolean fire() {
			Entity target = getTarget();
			if (target != null && target.isActive()) {
				// Shoot!
				float tx = target.getCollisionX();
				float ty = target.getCollisionY();
				float sx = getCollisionX();
				float sy = getCollisionY();
				// For a target 30 right and 40 up of the pet, angle is atan2(40, 30), about 0.927,
				// giving tx = 0.6 * scale and ty = 0.8 * scale.
				double angle = Math.atan2(ty-sy, tx-sx);
				tx = (float) (Math.cos(angle) * Game.getScale());
				ty = (float) (Math.sin(angle) * Game.getScale());
				// tx and ty now hold an offset, not a point; LaserEffect adds them to the pet's
				// position every tick, so the beam moves with the pet but keeps its firing
				// direction.
				LaserEffect effect = new LaserEffect(this, tx, ty);
				effect.setSound((ALBuffer)Resources.get("laser.buffer"));
				effect.spawn(GameScreen.getInstance());
				return true;
			}
			// No beam is spawned when there is no target or it is no longer active.
			return false;
		}
		
	
		/**
		 * @see lorlenex.features.PetFeature.PetInstance#awardMaxLevelCheevo()
		 */
		@Override
		public void awardMaxLevelCheevo() {
			Lorlenex.getGameState().awardMedal("max_levelup_laser_pet");
		}
	}
	
	/**
	 * Represents an actively firing laser
	 */
	private class LaserEffect extends Effect {
		private final Pet source;
		private final float tx;
		private final float ty;
		private final Beam beam;
		private final Beam innerBeam;
		private Emitter emitter;
		private int tick;
		
		/**
		 * Constructor for LaserEffect
		 */
		LaserEffect(final Pet source, float tx, float ty) {
			this.source = source;
			this.tx = tx;
			this.ty = ty;
			this.beam = new Beam();
			this.innerBeam = new Beam();
		}

		/**
		 * Spawns a beam emitter
		 */
		protected void doSpawnEffect() {
			// The emitter is optional; with no beamEmitter the beam still draws, and doTick and
			// doRemove skip the emitter.
			if (beamEmitter != null) {
				emitter = beamEmitter.spawn(getScreen());
				emitter.setLocation(source.getCollisionX(), source.getCollisionY());
			}
		}
		
		/**
		 * Stops the beam emitter
		 */
		protected void doRemove() {
			if (emitter != null) {
				emitter.remove();
				// Clearing the field stops doTick from moving an emitter that has already been
				// removed.
				emitter = null;
			}
		}
		
		/**
		 * Tick the beam
		 */
		protected void doTick() {
			// Tick
			tick++;
			// tick is incremented before the check, so removal is requested on tick 36; the rest
			// of this method still runs, so that tick still places the beam and deals hits with a
			// ratio of 36/35.
			if (tick > BEAM_DURATION) {
				remove();
			}
			
			// Set the position
			ReadablePoint offset = GameScreen.getSpriteOffset();
		 	// Only the drawn beams are shifted by the sprite offset; the emitter and the hit test
		 	// use the unshifted collision position.
		 	int ox = offset.getX(); 
		 	int oy = offset.getY(); 
		 	beam.setLocation(source.getCollisionX() + ox, source.getCollisionY() + oy, source.getCollisionX() + tx + ox, source.getCollisionY() + ty + oy);
		 	innerBeam.setLocation(source.getCollisionX() + ox, source.getCollisionY() + oy, source.getCollisionX() + tx + ox, source.getCollisionY() + ty + oy);

			if (emitter != null) {
				emitter.setLocation(source.getCollisionX(), source.getCollisionY());
			}
			
			// Hit stuff along the way
			List<Entity> entities = Lorlenex.getGameState().getEntitiesTouchingLine(source.getCollisionX(), source.getCollisionY(), tx+source.getCollisionX(), ty+source.getCollisionY());
			// Hits are applied on every tick an entity touches the line, so one beam can hit the
			// same entity many times; the last argument is the beam's age as a fraction, such as
			// 0.2 at tick 7.
			for (Entity entity: entities) {
				if (entity.isActive() && entity.canCollide()) {
					entity.onHitByLaser(source, this, tick/(float)BEAM_DURATION);
				}
			}
		}
		
		/**
		 * Render the beam
		 */
		protected void render() {
			float ratio = tick / (float) BEAM_DURATION;
			float alphaRatio = CosineInterpolator.instance.interpolate(0, 1, ratio);
			// Alpha flickers at random and fades with age: at ratio 0 the product ranges up to 510
			// and is capped at 255, so about half the frames are fully opaque, while at ratio 1 it
			// is 0.
			int alpha = (int) Math.min(255.0, Math.random() * 2.0 * (255 - (int) (255 * alphaRatio)));
			
			// Set the colours and widths
			int power = source.getLevel();
			// The outer beam gets 30% of the alpha and widens from 10 to 16 as it ages, while the
			// inner beam below keeps full alpha and narrows from 4 to 2.
			beam.setStartColor(ColorUtil.setAlphaPre(START_COLOR[power], (int) (alpha * 0.3), null));
			beam.setEndColor(ColorUtil.setAlphaPre(END_COLOR[power], (int) (alpha * 0.3), null));
			beam.setWidth(CosineInterpolator.instance.interpolate(10, 16, ratio));

			innerBeam.setStartColor(ColorUtil.setAlphaPre(START_COLOR[power], alpha, null));
			innerBeam.setEndColor(ColorUtil.setAlphaPre(END_COLOR[power], alpha, null));
			innerBeam.setWidth(CosineInterpolator.instance.interpolate(4, 2, ratio));

			// SETUP has to run before the beams draw so that blending and the laser texture are in
			// place.
			glRender(SETUP);

			beam.render(this);
			innerBeam.render(this);
		}
		
		/**
		 * @see net.puppygames.applet.effects.Effect#getDefaultLayer()
		 */
		public int getDefaultLayer() {
			return 3;
		}	
	}
	
	
	/**
	 * Constructor for LaserPetFeature
	 * @param name
	 */
	public LaserPetFeature(String name) {
		super(name);
	}

	/**
	 * @see lorlenex.features.PetFeature#spawn()
	 */
	@Override
	public Pet spawn() {
		Pet ret = new LaserPetInstance();
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	/**
	 * @see lorlenex.features.PetFeature#getPetLevelupBounds()
	 */
	@Override
	public ReadableRectangle getPetLevelupBounds() {
		return GameScreen.getInstance().getLaserPetLevelupBounds();
	}

	/**
	 * @see lorlenex.features.PetFeature#setPetHudImage(int)
	 */
	@Override
	public void setPetHudImage(int rate) {
		GameScreen.getInstance().setLaserPetHudImage(rate);
	}
}
