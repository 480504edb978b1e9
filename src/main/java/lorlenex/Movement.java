package lorlenex;

import java.io.Serializable;

import lorlenex.entities.Gidrah;

/**
 * A Behaviour for moving a Gidrah around the Level
 */
public interface Movement extends Serializable {
	/**
	 * Perform movement!
	 */
	void tick();
	/**
	 * @return the speed at which we traverse paths
	 */
	float getSpeed();
	/**
	 * Initialise your Movement
	 */
	void init(Gidrah enemy);
	/**
	 * Clean up whatever
	 */
	void cleanup();
	/**
	 * Set whether to halt movement
	 */
	void setHalted(boolean halt);
	/**
	 * @return whether we're halted
	 */
	boolean isHalted();
	/**
	 * @return the target X position
	 */
	float getTargetX();
	/**
	 * @return the target Y position
	 */
	float getTargetY();
	/**
	 * @return the dx of the last path
	 */
	int getLastDX();
	/**
	 * @return the dy of the last path
	 */
	int getLastDY();
	/**
	 * @return the movement vector x component
	 */
	float getMovementVectorX();
	/**
	 * @return the movement vector y component
	 */
	float getMovementVectorY();
	/**
	 * Setup
	 */
	void setup(Gidrah g);
}
