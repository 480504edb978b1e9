package lorlenex.features;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;
import net.puppygames.applet.Tickable;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadablePoint;
import org.w3c.dom.Element;

import lorlenex.GameScreen;
import lorlenex.Lorlenex;

/**
 * A background DOM feature. This is a composite of background decorations
 */
public class Background extends Feature {

	/** Poor man's serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** How long the section sits idle at the start of the game */
	public static final int PAUSE_DURATION = 20;
	
	/** How long it takes for a section to spawn */
	public static final int SPAWN_DURATION = 20;
	
	/** How long it sits still */
	public static final int WAIT_DURATION = 20;
	
	/** Default section scale */
	public static final float DEFAULT_SECTION_SCALE = 0.625f;
	
	/** How long low level backgrounds ramp up */
	public static final int LEVEL_ONE_FADEIN_DURATION = 1200;
	
	/** Phase at the start */
	private static final int PHASE_PAUSE = 0;
	/** Phase for spawning */
	private static final int PHASE_SPAWN = PHASE_PAUSE + 1;
	/** Normal phase */
	private static final int PHASE_NORMAL = PHASE_SPAWN + 1;
	/** Phase for waiting at the end */
	private static final int PHASE_WAIT = PHASE_NORMAL + 1;
	/** Phase for removing */
	private static final int PHASE_CLEANUP = PHASE_WAIT + 1;
	/** Done */
	private static final int PHASE_DONE = PHASE_CLEANUP + 1;
	
	/** All backgrounds */
	private static final ArrayList<Background> BACKGROUNDS = new ArrayList<Background>(20);

	/** All arenas */
	private static final ArrayList<Background> ARENAS = new ArrayList<Background>(4);

	/**
	 * A background section
	 */
	private static class Section extends Feature implements Tickable  {
		
		/** Poor man's serialVersionUID */
		private static final long serialVersionUID = 1L;

		/** Image */
		String image;
		
		/** Apperance */
		String appearance;

		/** X position */
		float x;
		
		/** Y position */
		float y;
		
		/** Layer */
		int layer;
		
		/** Direction */
		int direction;
		
		/** Scale */
		float scale;
		
		/** Should this fade in over a long time */
		boolean fadeIn;
		
		/** Starting alpha */
		int fadeStart = 0;
		
		/** Resources */
		transient Appearance appearanceResource;
		transient Sprite sprite;
		
		transient Screen screen;
		
		/** State */
		transient int phase;
		
		/** Countdown */
		transient int tick;
		
		/** Position interpolation */
		transient float xx, yy, dx, dy, fx, fy;

		/**
		 * Constructor
		 */
		Section() {
			fadeIn = false;
			setSubResource(true);
			setAutoCreated();
		}

		/**
		 * @see com.shavenpuppy.jglib.resources.Feature#doDestroy()
		 */
		protected void doDestroy() {
			super.doDestroy();
			remove();
		}

		/**
		 * Moves the section to the wait phase, after which it slides out along fx, fy and then
		 * removes itself.
		 */
		void cleanup() {
			phase = PHASE_WAIT;
			tick = 0;
		}

		/**
		 * Allocates the sprite at the off-screen start point dx, dy and begins the slide-in. If no
		 * sprite is available, the section is removed at once.
		 */
		void advance() {
			phase = PHASE_SPAWN;
			tick = 0;
			sprite = screen.allocateSprite(this);
			if (sprite != null) {
				ReadablePoint offset = GameScreen.getSpriteOffset();
				sprite.setLocation(dx + offset.getX(), dy + offset.getY());
				sprite.setLayer(layer);
				if (appearanceResource != null) {
					sprite.setAppearance(appearanceResource);
				}
			} else {
				remove();
			}
		}

		/**
		 * Positions the sprite relative to the current sprite offset
		 */
		public void update() {
			if (sprite != null) {
				ReadablePoint offset = GameScreen.getSpriteOffset();
				sprite.setLocation(xx + offset.getX(), yy + offset.getY());
			}
		}

		/**
		 * @see net.puppygames.applet.Tickable#tick()
		 */
		public void tick() {
			switch (phase) {
			case PHASE_PAUSE:
				tick++;
				if (tick >= PAUSE_DURATION) {
					advance();
				}
				break;
				
			case PHASE_SPAWN:
			{
				// A scale of zero means none was loaded, so the default is applied the first time
				// the section spawns.
				if (scale == 0) {
					scale = DEFAULT_SECTION_SCALE;
				}
				// The scale is set on the first spawn tick only. The sprite is non-null here
				// because advance() removes the section when allocation fails.
				if (tick == 0) {
					sprite.setScale(FPMath.fpValue(scale));
				}
				tick++;
				float ratio = tick / (float) SPAWN_DURATION; 
				xx = SineInterpolator.instance.interpolate(dx, x, ratio); 
				yy = SineInterpolator.instance.interpolate(dy, y, ratio);
				final boolean levelOne = Lorlenex.getGameState().getLevel() == 1;
				if (levelOne && fadeIn) {
					// On level one the fade runs over 1200 ticks less twice the starting alpha.
					// For example, fadeStart 100 gives a 1000 tick fade, so alpha reaches 255
					// before the phase ends at tick 1200.
					float fadeRatio = tick / (float) (LEVEL_ONE_FADEIN_DURATION - (fadeStart * 2)); 
					sprite.setAlpha((int) LinearInterpolator.instance.interpolate(fadeStart, 255f, fadeRatio));
				}
				// Level one holds the spawn phase for the full fade-in duration instead of
				// SPAWN_DURATION. Positions stop changing after tick 20 only because the ratio
				// passes 1.
				if ((!levelOne && tick >= SPAWN_DURATION) || (levelOne && tick >= LEVEL_ONE_FADEIN_DURATION)) {
					phase = PHASE_NORMAL;
					tick = 0;
				}
				break;
			}
				
			case PHASE_NORMAL:
				// Phase has ended -- now we just wait until we need to clear the screen again
				break;
				
			case PHASE_WAIT:
				tick++;
				if (tick >= WAIT_DURATION) {
					phase = PHASE_CLEANUP;
					tick = 0;
				}
				break;
				
			case PHASE_CLEANUP:
			{
				tick++;
				// Each cleanup tick slides the section from its rest position towards the exit
				// point over SPAWN_DURATION ticks.
				float ratio = tick / (float) SPAWN_DURATION; 
				if (sprite != null) {
					xx = SineInterpolator.instance.interpolate(x, fx, ratio); 
					yy = SineInterpolator.instance.interpolate(y, fy, ratio);
					if (tick >= SPAWN_DURATION) {
						phase = PHASE_DONE;
						tick = 0;
					}
				} else {
					remove();
				}
				break;
			}
				
			case PHASE_DONE:	
				remove();
				break;
			}
		}

		/**
		 * @see net.puppygames.applet.Tickable#isActive()
		 */
		public boolean isActive() {
			return phase != PHASE_DONE;
		}

		/**
		 * Spawn
		 * @param newScreen
		 */
		public void spawn(Screen newScreen) {

			// A section that already has a sprite is still on screen, so spawning it again does
			// nothing.
			if (sprite != null) {
				return;
			}

			phase = PHASE_PAUSE;
			tick = 0;
			screen = newScreen;

			// Direction 0 picks a random side from 1 to 4. Any other value outside 1 to 4 leaves
			// dx, dy, fx and fy unchanged from before.
			int d = direction;
			if (d == 0) {
				d = Util.random(1, 4);
			}
			
			switch (d) {
			
			// Left
			case 1:
				dx = x - Game.getScale();
				dy = y;
				fx = x + Game.getScale();
				fy = y;
				break;
				
			// Right
			case 2:
				dx = x + Game.getScale();
				dy = y;
				fx = x - Game.getScale();
				fy = y;
				break;
				
			// Bottom
			case 3:
				dx = x;
				dy = y - Game.getScale();
				fx = x;
				fy = y + Game.getScale();
				break;
				
			// Top
			case 4:
				dx = x;
				dy = y + Game.getScale();
				fx = x;
				fy = y - Game.getScale();
				break;
			}
			
			newScreen.addTickable(this);
			
		}

		/**
		 * Frees the sprite if there is one and marks the section done, so isActive() turns false
		 * and the screen drops it.
		 */
		public void remove() {
			if (sprite != null) {
				sprite.deallocate();
				sprite = null;
			}
			phase = PHASE_DONE;
		}

	}

	/** What music to play in full game */
	private String music;
	private String altMusic;
	
	/** All sections */
	private List<Section> sections; 
	
	/** All emitters */
	private List<EmitterFeature> emitters;
	
	/** Apparent color */
	private Color color;
	
	/** The music in use */
	private transient ALStream musicResource;
	private transient ALStream altMusicResource;
	
	private boolean arena;
	
	/**
	 * A collection of running emitters
	 */
	private transient List<Emitter> emitterInstances;
	
	/**
	 * Constructor
	 */
	public Background(String name) {
		super(name);
		setAutoCreated();
	}
	
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);
		
		List<Element> children = XMLUtil.getChildren(element, "section");
		sections = new LinkedList<Section>();
		for (Element child : children) {
			Section section = new Section();
			section.load(child, loader);
			sections.add(section);
		}
		
		children = XMLUtil.getChildren(element, "emitter");
		emitters = new LinkedList<EmitterFeature>();
		for (Element child : children) {
			EmitterFeature emitter = (EmitterFeature) loader.load(child);
			emitters.add(emitter);
		}
	}
	
	protected void doCreate() {
		super.doCreate();
		
		// Create each section
		for (Section section : sections) {
			section.create();
		}
		
		// Create the emitters
		for (EmitterFeature emitter : emitters) {
			emitter.create();
		}
	}
	


	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doDestroy()
	 */
	@Override
	protected void doDestroy() {
		super.doDestroy();
		for (Section section : sections) {
			section.destroy();
		}
		for (EmitterFeature emitter : emitters) {
			emitter.destroy();
		}
	}

	public void spawn(Screen screen) {
		
		for (Section section : sections) {
			section.spawn(screen);
		}
		
		// Clone emitters
		emitterInstances = new ArrayList<Emitter>(emitters.size());
		for (EmitterFeature emitterFeature : emitters) {
			Emitter emitter = emitterFeature.spawn(screen);
			emitterInstances.add(emitter);
		}
		
		// Music
		if (Lorlenex.getGameState().getLevel() <= 5 && altMusicResource != null) {
			Game.playMusic(altMusicResource, 120);
		} else
		if (musicResource != null) {
			Game.playMusic(musicResource, 120);
		} else {
			Game.playMusic((ALBuffer) null, 120);
		}
	}
	
	public void advance() {
		for (Section section : sections) {
			section.advance();
		}
	}

	/**
	 * Starts the timed slide-out of every section and removes emitters immediately.
	 */
	public void remove() {
		for (Section section : sections) {
			section.cleanup();
		}
		clearEmitters();
	}

	/**
	 * Clear all particle emitters
	 */
	private void clearEmitters() {
		if (emitterInstances != null) {
			for (Emitter ei : emitterInstances) {
				ei.remove();
			}
			emitterInstances = null;
		}
	}

	/**
	 * Removes every section sprite at once, with no animation, and clears emitters.
	 */
	public void cleanup() {
		for (Section section : sections) {
			section.remove();
		}
		clearEmitters();
	}

	/**
	 * @param level
	 * @return the background appropriate to the level
	 */
	public static Background getBackground(int level) {
		try {
			// Levels start at 1 and wrap around the registered backgrounds. For example, with 4
			// backgrounds, level 6 maps to index 1. Level 0 or below gives a negative index and
			// throws, and an empty list divides by zero.
			Background ret = BACKGROUNDS.get((level - 1) % BACKGROUNDS.size());
			if (!ret.isCreated()) {
				ret.create();
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new RuntimeException("Failed to get background "+level);
		}
	}

	/**
	 * @param level
	 * @return an arena appropriate to the level
	 */
	public static Background getArena(int level) {
		// Unlike getBackground, this indexes by level directly, so level 1 maps to index 1. A
		// failure to create is only printed, and the arena is still returned.
		Background ret = ARENAS.get(level % ARENAS.size());
		if (!ret.isCreated()) {
			try {
				ret.create();
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return ret;
	}

	/**
	 * @return the apparent color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doRegister()
	 */
	protected void doRegister() {
		// The arena flag decides which static registry this background belongs to. Deregistering
		// checks the same flag, so it must not change while registered.
		if (arena) {
			ARENAS.add(this);
		} else {
			BACKGROUNDS.add(this);
		}
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doDeregister()
	 */
	protected void doDeregister() {
		if (arena) {
			ARENAS.remove(this);
		} else {
			BACKGROUNDS.remove(this);
		}
	}

}
