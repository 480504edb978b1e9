/*
 * Holds the fixed text of the in-game hint messages; interface fields are implicitly public,
 * static and final, so any class can read them by name.
 */
package lorlenex;

/**
 * All strings shown in hint messages
 */
public interface Hints {

	String EAT_DOTS = "Collect dots to earn cash";
	String BIGGER_DOTS = "Bigger dots are worth more cash";
	String DOTS_TIMEOUT = "Dots will eventually vanish unless collected";
	String NERF_DOTS = "Don't collect nerf dots!";
	String COLLECT_FRUIT = "Collect fruit for megabonus";
	String FRUIT_TIMEOUT = "Fruit must be collected in time";
	String SHOOT_SAUCER = "Shoot the spidroid for bonus cash and powerups!";
	String SHOOT_NERF = "Quick! Shoot the nerfroid before it escapes!";
	String SMARTBOMB_NERFS = "Smartbomb has deactivated nerf";
	String NERF_BOMB_DAMAGE = "Nerf bomb shock blast damage cancels all buffs!";
	/**
	 * The embedded newline splits this hint over two lines of text.
	 */
	String LOST_PET = "You've lost a pet!...\nRun over the pet to pick it back up again";
	String DRONE_ACTIVATED = "Defence drone activated...\nRun over the drone whilst not firing to reposition";
	
}
