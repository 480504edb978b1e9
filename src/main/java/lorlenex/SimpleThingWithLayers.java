/*
 * Holds the sprites and emitters that a LayersFeature appearance builds for one game object, and
 * forwards visibility, angle, mirroring, flash, alpha, scale and position to them. Setting an
 * appearance hands the allocator and this object to the appearance's createSprites and marks
 * emitters as pending. The next setLocation call then replaces any old emitters with new ones from
 * the appearance. Sprites and emitters are released on remove and on a null appearance, and old
 * sprites are released when setSprites replaces them.
 */
package lorlenex;

import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteAllocator;

import net.puppygames.applet.effects.Emitter;

import lorlenex.features.LayersFeature;

/**
 * Something with layers
 */
public class SimpleThingWithLayers implements ThingWithLayers {

	private static final long serialVersionUID = 1L;

	private final SpriteAllocator allocator;

	/** The sprites */
	private Sprite[] sprite;

	/** Any emitters for this Layers Feature */
	private transient Emitter[] emitter;

	/** The appearance */
	private LayersFeature appearance;

	/** Used to flag that emitters need doing */
	private boolean emittersNeedDoing;

	/** Last X */
	private float lastX;
	/** Last Y */
	private float lastY;


	/**
	 * Constructor
	 */
	public SimpleThingWithLayers (SpriteAllocator allocator) {
		this.allocator = allocator;
	}

	@Override
	public void requestSetAppearance(LayersFeature newAppearance) {
		// Compares by identity, so an equal but distinct feature still rebuilds the sprites.
		if (appearance == newAppearance) {
			return;
		}

		forceSetAppearance(newAppearance);
	}

	@Override
	public void forceSetAppearance(LayersFeature newAppearance) {
		appearance = newAppearance;
		if (appearance != null) {
			appearance.createSprites(allocator, this);
			// Emitters are not built here; setLocation builds them once a position is supplied.
			emittersNeedDoing = true;
		} else {
			if (sprite != null) {
				removeSprites();
			}
			if (emitter != null) {
				removeEmitters();
			}
		}
	}

	@Override
	public LayersFeature getAppearance() {
		return appearance;
	}


	@Override
	public Sprite getSprite(int idx) {
		return sprite[idx];
	}

	public Sprite[] getSprites() {
		return sprite;
	}

	@Override
	public void setSprites(Sprite[] newSprites) {
		if (sprite != null) {
			removeSprites();
		}

		sprite = newSprites;

	}

	@Override
	public void remove() {
		if (sprite != null) {
			removeSprites();
		}
		if (emitter != null) {
			removeEmitters();
		}
	}

	private void removeSprites() {
		for (Sprite element: sprite) {
			if (element != null) {
				element.deallocate();
			}
		}
		sprite = null;
	}

	private void removeEmitters() {
		for (Emitter e: emitter) {
			if (e != null) {
				e.remove();
			}
		}
		emitter = null;
	}

	@Override
	public void setAngle(int angle) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				// Only sprites on a non-negative layer are rotated.
				if (element != null && element.getLayer() >= 0) {
					element.setAngle(angle);
				}
			}
		}
	}

	@Override
	public void setMirrored(boolean mirrored) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				if (element != null) {
					element.setMirrored(mirrored);
				}
			}
		}
	}

	@Override
	public void setFlash(boolean flash) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				// Sprites with a negative sub-layer are left out of flashing.
				if (element != null && element.getSubLayer() > -1) {
					element.setFlash(flash);
				}
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				if (element != null) {
					element.setVisible(visible);
				}
			}
		}

		if (emitter != null) {
			for (Emitter e: emitter) {
				if (e != null) {
					e.setVisible(visible);
				}
			}
		}
	}

	@Override
	public void setLocation(float x, float y, float ySortOffset) {
		if (sprite != null) {
			// Needs an appearance to be set whenever sprites exist.
			appearance.updateLocation(sprite, x, y, ySortOffset);
		}

		if (emittersNeedDoing) {
			emittersNeedDoing = false;

			if (this.emitter != null) {
				removeEmitters();
			}

			// New emitters start at the previous location, which is zero on the first call, and
			// are then moved to x, y by updateEmitters below.
			this.emitter = appearance.createEmitters(GameScreen.getInstance(), lastX, lastY);
			for (Emitter e: emitter) {
				if (e != null) {
					e.setOffset(null);
				}
			}
		}

		if (emitter != null) {
			appearance.updateEmitters(emitter, x, y);
		}

		// Remembered so that emitters built after a later appearance change start where the object
		// last was.
		lastX = x;
		lastY = y;
	}

	public void setAlpha(int alpha) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				if (element != null) {
					element.setAlpha(alpha);
				}
			}
		}
	}

	public void setScale(int scale) {
		if (sprite != null) {
			for (Sprite element: sprite) {
				if (element != null) {
					element.setScale(scale);
				}
			}
		}

	}
}
