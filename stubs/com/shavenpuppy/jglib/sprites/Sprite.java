/* Stand-in for com.shavenpuppy.jglib.sprites.Sprite (the real engine cannot be had): holds the state
 * the game reads back; nothing is drawn. */
package com.shavenpuppy.jglib.sprites;

import java.io.Serializable;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * A sprite allocated by a SpriteAllocator.
 */
public class Sprite implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object owner;
	private int sequence, angle, layer, subLayer;
	private int alpha = 255;
	private SpriteImage image;
	private float x, y;

	public Sprite(Object owner) {
		this.owner = owner;
	}

	/**
	 * Releases the sprite (there is no pool to return it to).
	 */
	public void deallocate() {
	}

	public Object getOwner() {
		return owner;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getSubLayer() {
		return subLayer;
	}

	public void setSubLayer(int subLayer) {
		this.subLayer = subLayer;
	}

	/**
	 * These setters ignore their argument in this stub, unlike the engine, where they change how
	 * the sprite is drawn.
	 */
	public void setScale(int scale) {
	}

	public void setVisible(boolean visible) {
	}

	public void setMirrored(boolean mirrored) {
	}

	public void setFlash(boolean flash) {
	}

	public void setPaused(boolean paused) {
	}

	/**
	 * Shows an image or plays an animation (not kept here); null clears the image.
	 */
	public void setAppearance(Appearance appearance) {
		if (appearance instanceof Animation) {
			setAnimation((Animation) appearance);
		} else {
			setImage((SpriteImage) appearance);
		}
	}

	public void setAnimation(Animation animation) {
		image = null;
		sequence = 0;
	}

	public SpriteImage getImage() {
		return image;
	}

	public void setImage(SpriteImage image) {
		this.image = image;
	}

	public Vector2f getLocation(Vector2f dest) {
		if (dest == null) {
			dest = new Vector2f();
		}
		dest.set(x, y);
		return dest;
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(ReadableVector2f location) {
		setLocation(location.getX(), location.getY());
	}
}
