/*
 * Draws a per-player buff display that follows the player: one backing sprite, plus one Element
 * per Buff constant, each with a label sprite and, while its buff runs, a gauge sprite. spawn must
 * run before update, because update moves the backing sprite and every HUD label without null
 * checks. tick swaps label appearances and creates or frees gauges from the player's buff timers.
 * update places everything at the player's position plus the screen sprite offset. remove frees
 * every sprite, and a later spawn can allocate them again.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;

import java.io.Serializable;

import org.lwjgl.util.ReadablePoint;

import lorlenex.GameScreen;
import lorlenex.Lorlenex;
import lorlenex.Res;

/**
 * HUD effect to show active buffs
 */
class HUD implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared draw layer for the backing sprite, all labels and all gauges.
	 */
	private static final int LAYER = 10;

	private boolean visible;
	
	private int playerNumber;
	
	/**
	 * The element array is filled by its field initializer before this body runs, so slot i here
	 * gets the Element for Buff.values()[i].
	 */
	HUD() {
		for (int i = 0; i < element.length; i ++) {
			element[i] = new Element(Buff.values()[i]);
		}
	}
	
	private Sprite sprite;

	/**
	 * Sprites for one buff; label and gauge stay null for buffs whose isHud() is false, and tick
	 * and update skip those elements.
	 */
	private class Element implements Serializable {
		private static final long serialVersionUID = 1L;
		private Buff buff;
		private Sprite label;
		private Sprite gauge;
		/**
		 * Records which label appearance was last applied, so appearances are only swapped when
		 * the buff starts or stops.
		 */
		private boolean active;
		
		/**
		 * Constructor for Element
		 */
		public Element(Buff buff) {
			this.buff = buff;
		}

		/**
		 * Allocate resources for this Element
		 */
		void spawn() {
			if (buff.isHud()) {
				label = GameScreen.getInstance().allocateSprite(this);
				label.setAppearance(buff.getHUDInactiveAppearance());
				label.setLayer(LAYER);
			}
		}

		/**
		 * Deallocate resources for this Element
		 */
		void remove() {
			if (label != null) {
				label.deallocate();
				label = null;
			}
			
			if (gauge != null) {
				gauge.deallocate();
				gauge = null;
			}
			// Reset because a respawned label starts with the inactive appearance; the next tick
			// then reapplies the active one if the buff is still running.
			active = false;
		}
		
		void tick() {
			if (buff.isHud()) {
				// A null label means spawn has not run yet or remove has, so nothing is changed or
				// allocated.
				if (label != null) {
					Player player = Lorlenex.getGameState().getPlayer(playerNumber);
					final int duration = player.getBuffDuration(buff);
					final int buffTick = player.getBuffTimer(buff);
					if (buffTick > 0 && !active) {
						active = true;
						label.setAppearance(buff.getHUDActiveAppearance());
					} else
					if (buffTick == 0 && active) {
						active = false;
						label.setAppearance(buff.getHUDInactiveAppearance());
					}

					if (active) {
						if (gauge == null) {
							gauge = GameScreen.getInstance().allocateSprite(this);
							gauge.setLayer(LAYER);
							gauge.setScale(FPMath.fpValue(0.5));
						}
						// Fill is the remaining fraction of the buff, computed in float so integer
						// division does not truncate it; e.g. timer 30 of duration 120 gives 0.25.
						gauge.setAppearance(Res.getHUDGauge((float) buffTick / (float) duration));
					} else
					if (gauge != null) {
						gauge.deallocate();
						gauge = null;
					}
				}
			}
		}
		
		void update(boolean anyActive) {
			if (buff.isHud()) {
				ReadablePoint offset = GameScreen.getSpriteOffset();
				float ox = offset.getX() + buff.getX();
				float oy = offset.getY() + buff.getY();
				Player player = Lorlenex.getGameState().getPlayer(playerNumber);
				label.setLocation(player.getX() + ox, player.getY() + oy);
				if (gauge != null) {
					// Buffs placed left of the player get a mirrored gauge drawn 21 units further
					// left than the label.
					if (buff.getX() < 0f) {
						gauge.setLocation(player.getX() + ox - 21f, player.getY() + oy);
						gauge.setMirrored(true);
					} else {
						gauge.setLocation(player.getX() + ox, player.getY() + oy);
					}
				}
				// Every HUD label shows while any HUD buff is on the player, so all appear
				// together; a gauge follows only the player's visibility, since it exists only
				// while its buff runs.
				label.setVisible(anyActive && player.isVisible());
				if (gauge != null) {
					gauge.setVisible(player.isVisible());
				}
			}
		}
	}

	private final Element[] element = new Element[Buff.values().length];

	/**
	 * Spawn the HUD
	 */
	void spawn() {
		sprite = GameScreen.getInstance().allocateSprite(this);
		sprite.setLayer(LAYER);
		sprite.setAppearance((Appearance) Resources.get("hud.player.anim"));
		sprite.setScale(FPMath.fpValue(0.5));

		for (int i = 0; i < element.length; i ++) {
			element[i].spawn();
		}
	}
	
	/**
	 * Tick the HUD
	 */
	void tick() {
		for (int i = 0; i < element.length; i ++) {
			element[i].tick();
		}
	}

	/**
	 * Update the HUD
	 */
	void update() {
		Player player = Lorlenex.getGameState().getPlayer(playerNumber);
		boolean anyActive = false;
		// This uses isBuffed on the player, not the buff timers that Element.tick reads.
		for (Buff buff: Buff.values()) {
			if (buff.isHud() && player.isBuffed(buff)) {
				anyActive = true;
				break;
			}
		}
		
		for (int i = 0; i < element.length; i ++) {
			element[i].update(anyActive);
		}
		ReadablePoint offset = GameScreen.getSpriteOffset();
		float ox = offset.getX();
		float oy = offset.getY();
		sprite.setLocation(player.getX() + ox, player.getY() + oy);
		sprite.setVisible(anyActive && player.isVisible());
	}
	
	/**
	 * Remove HUD resources
	 */
	void remove() {
		if (sprite != null) {
			sprite.deallocate();
			sprite = null;
		}
		for (int i = 0; i < element.length; i ++) {
			element[i].remove();
		}
	}

	/**
	 * @param number the player number
	 */
	public void setPlayer(int number) {
		// Defaults to 0 until set; tick and update use it to fetch the player from the game state
		// each time.
		playerNumber = number;
	}

}
