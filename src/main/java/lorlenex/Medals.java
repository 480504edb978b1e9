/*
 * Gathers the string keys that name each medal, plus a few int thresholds placed beside the medal
 * they go with. Interface fields are implicitly public, static and final, so they act as
 * compile-time constants. The string values, not the constant names, are the keys, and several
 * differ, such as MULTIPLIER holding "5x_multiplier".
 */
package lorlenex;

/**
 * The names of all our medals, and other bits
 */
public interface Medals {

	String IEIUNITAS = "ieiunitas";
	String LETUM = "letum";
	String LUES = "lues";
	String BELLUM = "bellum";
	String DOUBLE_DOSE = "double_dose";
	String SMARTBOMBTASTIC = "smartbombtastic";
	/**
	 * Count for SMARTBOMBTASTIC; the ints here are plain numbers, linked to a medal only by name
	 * and position.
	 */
	int SMARTBOMBTASTIC_AMOUNT = 50;
	String JUMPY = "jumpy";
	/**
	 * These gidrah-count medals carry their number only in the name and key, with no int constant
	 * beside them.
	 */
	String GIDS_100 = "gids_100";
	String GIDS_500 = "gids_500";
	String GIDS_1000 = "gids_1000";
	String GIDS_2500 = "gids_2500";
	String GIDS_5000 = "gids_5000";
	String GIDS_10000 = "gids_10000";
	String DOTS_100 = "dots_100";
	String DOTS_250 = "dots_250";
	String DOTS_500 = "dots_500";
	String DOTS_1000 = "dots_1000";
	String FRUIT_10 = "fruit_10";
	String FRUIT_25 = "fruit_25";
	String FRUIT_50 = "fruit_50";
	String GRENADE_10 = "grenade_10";
	String GRENADE_20 = "grenade_20";
	String GRENADE_30 = "grenade_30";
	String GRENADES_100 = "grenades_100";
	String GRENADES_500 = "grenades_500";
	String GRENADES_1000 = "grenades_1000";
	String MULTIPLIER = "5x_multiplier";
	String MAX_SHIELDS = "max_shields";
	String MAX_POWER = "max_power";
	String MAX_SMARTS = "max_smarts";
	String MAX_SHOOTY_PET = "max_shooty_pet";
	String MAX_LASER_PET = "max_laser_pet";
	String MAX_ROCKET_PET = "max_rocket_pet";
	String MAX_LEVELUP_SHOOTY_PET = "max_levelup_shooty_pet";
	String MAX_LEVELUP_LASER_PET = "max_levelup_laser_pet";
	String MAX_LEVELUP_ROCKET_PET = "max_levelup_rocket_pet";
	String MAX_PET_UPGRADES = "max_pet_upgrades";
	String MAX_GRENADE_UPGRADES = "max_grenade_upgrades";
	String MAX_SLURP_RANGE = "max_slurp_range";
	String MAX_SMART_DRONES = "max_smart_drones";
	String DRONE_SURVIVED_10 = "drone_survived_10";
	String DRONE_SURVIVED_20 = "drone_survived_20";
	String DRONE_SURVIVED_30 = "drone_survived_30";
	String AWESOME = "awesome";
	String CRAZY = "crazy";
	String ULTIMATE = "ultimate";
	/**
	 * Constant name and value differ here and in the next two lines, for example NERF_PERFECT maps
	 * to "nerfchallenge".
	 */
	String CHALLENGE_PERFECT = "challenge";
	String NERF_PERFECT = "nerfchallenge";
	String ASSAULT_PERFECT = "assault";
	String DRONE_BULLET_KILLS = "drone_bullet_kills";
	int BULLETS_KILLED_CHEEVO = 100;
	String DRONE_GIDRAH_KILLS = "drone_gidrah_kills";
	int GIDRAHS_KILLED_CHEEVO = 250;
	/**
	 * Three tiers, each name followed by its amount, rising tenfold: 1000, 10000, 100000.
	 */
	String SHOTS_FIRED1 = "shots_fired1";
	int SHOTS_FIRED_AMOUNT1 = 1000;
	String SHOTS_FIRED2 = "shots_fired2";
	int SHOTS_FIRED_AMOUNT2 = 10000;
	String SHOTS_FIRED3 = "shots_fired3";
	int SHOTS_FIRED_AMOUNT3 = 100000;
	String SUPERVISORY_POSITION = "supervisory_position";
	String CONSECUTIVE_FRUIT = "consecutive_fruit";
	int CONSECUTIVE_FRUIT_AMOUNT = 10;
	String BOMB_FRUIT = "bomb_fruit";
	int BOMB_FRUIT_AMOUNT = 10;
	String SMARTBOMB_MASSACRE1 = "smartbomb_massacre1";
	/**
	 * The smartbomb and EMP massacre tiers use the same thresholds, 10, 25 and 50.
	 */
	int SMARTBOMB_MASSACRE_AMOUNT1 = 10;
	String SMARTBOMB_MASSACRE2 = "smartbomb_massacre2";
	int SMARTBOMB_MASSACRE_AMOUNT2 = 25;
	String SMARTBOMB_MASSACRE3 = "smartbomb_massacre3";
	int SMARTBOMB_MASSACRE_AMOUNT3 = 50;
	String EMP_MASSACRE1 = "emp_massacre1";
	int EMP_MASSACRE_AMOUNT1 = 10;
	String EMP_MASSACRE2 = "emp_massacre2";
	int EMP_MASSACRE_AMOUNT2 = 25;
	String EMP_MASSACRE3 = "emp_massacre3";
	int EMP_MASSACRE_AMOUNT3 = 50;
	String MAX_TURBO = "max_turbo";
	String BOSS_QUANTUM_SHIFT = "boss_quantum_shift";
	String HELD_PETS_5 = "held_pets_5";
	String HELD_PETS_10 = "held_pets_10";
	String HELD_PETS_20 = "held_pets_20";
	
}
