/* Stand-in for net.puppygames.applet.GameState (the real engine cannot be had): the serializable state
 * of one game, which the engine saves and restores. */
package net.puppygames.applet;

import java.io.Serializable;

/**
 * The state of a game in progress.
 */
public abstract class GameState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A new game begins.
	 */
	public abstract void init();

	/**
	 * A saved game has been restored.
	 */
	public abstract void reinit();
}
