/*
 * Preference keys for the primary movement and shooting bindings in four directions. Each has an
 * alternate key formed by appending .alt, giving sixteen keys in all.
 */
package lorlenex;

public interface Bindings {
	String MOVE_UP = "move.up.binding";
	String MOVE_DOWN = "move.down.binding";
	String MOVE_LEFT = "move.left.binding";
	String MOVE_RIGHT = "move.right.binding";
	
	String SHOOT_UP = "shoot.up.binding";
	String SHOOT_DOWN = "shoot.down.binding";
	String SHOOT_LEFT = "shoot.left.binding";
	String SHOOT_RIGHT = "shoot.right.binding";
	
	String ALT_MOVE_UP = "move.up.binding.alt";
	String ALT_MOVE_DOWN = "move.down.binding.alt";
	String ALT_MOVE_LEFT = "move.left.binding.alt";
	String ALT_MOVE_RIGHT = "move.right.binding.alt";
	
	String ALT_SHOOT_UP = "shoot.up.binding.alt";
	String ALT_SHOOT_DOWN = "shoot.down.binding.alt";
	String ALT_SHOOT_LEFT = "shoot.left.binding.alt";
	String ALT_SHOOT_RIGHT = "shoot.right.binding.alt";
}
