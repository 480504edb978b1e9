/*
 * Supplies concrete prices for the AbstractShop rules. Most upgrades look up a table by the
 * current count, one-off features return a fixed price or ENABLED once owned, and locked features
 * return LOCKED. Shield prices scale with the game level, and the smart bomb price rises by a
 * fixed step after each completed purchase and is saved to and restored from Preferences.
 */
package lorlenex;

import java.util.prefs.Preferences;

class AltShop5 extends AbstractShop {

	private static final long serialVersionUID = 1L;
	
	// price negative 1 for completed feature
	// price negative 2 for disabled feature
	
	// price negative 3 for one-off features already bought, like quantum shift
	
	private static final int SHIELD_PRICE_MULTIPLIER_PER_LEVELS = 50;
	/**
	 * Indexed by shield count, so the trailing -1 is returned once the count reaches the table's
	 * last index.
	 */
	private static final int[] SHIELD_PRICE = {125, 250, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, -1};
	
	private static final int[] POWER_PRICE = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, -1};
	
	private static final int[] SCANNER_PRICE = {2500, 5000, 7500, 10000, -1};
	
	private static final int[] SHOOTY_PET_PRICE = {2000, 3500, 5000, 6500, -1};
	private static final int[] LASER_PET_PRICE = {2500, 4000, 5500, 7000, -1};
	private static final int[] ROCKET_PET_PRICE = {3000, 5000, 7000, 9000, -1};
	
	private static final int[] SLURP_PRICE = {1500, 3000, 4500, 6000, -1};
	
	private static final int[] SMART_DRONES_PRICE = {3000, 1500, 3000, -1};
	
	private static final int[] TURBO_POWER_PRICE = {3000, 1500, 3000, 4500, -1};
	private static final int[] TURBO_RECHARGE_PRICE = {2000, 3000, 4000, 5000, -1};
	
	private static final int[] PLASMA_GRENADES_PRICE = {3000, 1500, 3000, 4500, -1};
	private static final int[] PLASMA_RECHARGE_PRICE = {2000, 3000, 4000, 5000, -1};
	
	private static final int[] SHOCK_SYSTEM_PRICE = {3000, 1500, 3000, 4500, -1};
	
	private static final int QUANTUM_SHIFT_PRICE = 2500;
	private static final int AUTO_SMARTS_PRICE = 1000;
	private static final int CONTACT_GRENADES_PRICE = 3000;
	
	private static final int DRONE_REPAIR_PRICE = 3000;
	private static final int PET_LEVELUP_PRICE = 5000;
	private static final int BOMB_FRUIT_PRICE = 5000;
	
	private static final int SMART_INCREMENT = 100;
	private static final int SMART_INITIAL = 500;
	/**
	 * Current smart bomb price; it starts at 500 and climbs 100 per completed purchase, for
	 * example 700 after two.
	 */
	private int smartPrice = SMART_INITIAL;
	
	public AltShop5(LorlenexGameState gameState) {
		super(gameState);
	}
	
	public void readCheckPoint(Preferences prefs) {
		// Falls back to 500 when no value is stored under the key.
		smartPrice = prefs.getInt("smartPrice", SMART_INITIAL);
	}
	
	public void writeCheckPoint(Preferences prefs) {
		prefs.putInt("smartPrice", smartPrice);
	}

	public int getShieldPrice() {
		
		// The multiplier is level / 50 with integer division, but at least 1: level 30 gives 1 and
		// level 120 gives 2, so with 3 shields the price is 1000 * 2 = 2000.
		int m = Math.max(1, Lorlenex.getGameState().getLevel() / SHIELD_PRICE_MULTIPLIER_PER_LEVELS);
		return SHIELD_PRICE[Math.max(0,gameState.getShields())] * m;
	}
	
	@Override
	public void buySmartBomb() {
		
		// Only a purchase that goes through raises later prices by 100.
		if (canBuySmartBomb()) {
			// super.buySmartBomb runs the check again and charges the old smartPrice, so the
			// increment afterwards only affects later purchases.
			super.buySmartBomb();
			smartPrice += SMART_INCREMENT;
		}
	}

	public int getShootyPetPrice() {
		// Table lookups need the count to stay within the table's length; a larger count would
		// throw ArrayIndexOutOfBoundsException.
		return gameState.isShootyPetUnlocked() ? SHOOTY_PET_PRICE[gameState.getShootyPets()] : LOCKED;
	}

	public int getLaserPetPrice() {
		return gameState.isLaserPetUnlocked() ? LASER_PET_PRICE[gameState.getLaserPets()] : LOCKED;
	}

	public int getRocketPetPrice() {
		return gameState.isRocketPetUnlocked() ? ROCKET_PET_PRICE[gameState.getRocketPets()] : LOCKED;
	}
	
	public int getPowerPrice() {
		// Power has no unlock check: power 0 costs 1000 and power 8 costs 9000.
		return POWER_PRICE[gameState.getPower()];
	}

	public int getPetRangePrice() {
		return gameState.isPetRangeUnlocked() ? SCANNER_PRICE[gameState.getPetRange()] : LOCKED;
	}

	public int getSmartBombPrice() {
		// The price does not depend on how many bombs are held, only on smartPrice, until the cap
		// turns it into MAXED.
		return gameState.getSmartBombs() < LorlenexGameState.MAX_SMARTBOMBS ? smartPrice : MAXED;
	}

	public int getSlurpRangePrice() {
		return gameState.isSlurpRangeUnlocked() ? SLURP_PRICE[gameState.getSlurpRange()] : LOCKED;
	}

	public int getSmartDronesPrice() {
		return gameState.isSmartDronesUnlocked() ? SMART_DRONES_PRICE[gameState.getSmartDrones()] : LOCKED;
	}

	public int getTurboPowerPrice() {
		return gameState.isTurboPowerUnlocked() ? TURBO_POWER_PRICE[gameState.getTurboPower()] : LOCKED;
	}

	public int getTurboRechargePrice() {
		return gameState.isTurboRechargeUnlocked() ? TURBO_RECHARGE_PRICE[gameState.getTurboRecharge()] : LOCKED;
	}

	public int getQuantumShiftPrice() {
		// There are three outcomes: LOCKED while locked, ENABLED once bought, otherwise the fixed
		// price; auto smarts, contact grenades, drone repair, pet levelup and bomb fruit use the
		// same shape.
		return gameState.isQuantumShiftUnlocked() ? (gameState.getQuantumShift() ? ENABLED : QUANTUM_SHIFT_PRICE) : LOCKED;
	}

	public int getAutoSmartsPrice() {
		return gameState.isAutoSmartsUnlocked() ? (gameState.getAutoSmarts() ? ENABLED : AUTO_SMARTS_PRICE) : LOCKED;
	}
	
	public int getPlasmaGrenadesPrice() {
		return gameState.isPlasmaGrenadesUnlocked() ? PLASMA_GRENADES_PRICE[gameState.getPlasmaGrenades()] : LOCKED;
	}
	
	public int getContactGrenadesPrice() {
		return gameState.isContactGrenadesUnlocked() ? (gameState.getContactGrenades() ? ENABLED : CONTACT_GRENADES_PRICE) : LOCKED;
	}
	
	public int getDroneRepairPrice() {
		return gameState.isDroneRepairUnlocked() ? (gameState.getDroneRepair() ? ENABLED : DRONE_REPAIR_PRICE) : LOCKED;
	}
	
	public int getPetLevelupPrice() {
		return gameState.isPetLevelupUnlocked() ? (gameState.getPetLevelup() ? ENABLED : PET_LEVELUP_PRICE) : LOCKED;
	}
	
	public int getBombFruitPrice() {
		return gameState.isBombFruitUnlocked() ? (gameState.getBombFruit() ? ENABLED : BOMB_FRUIT_PRICE) : LOCKED;
	}
	
	public int getShockSystemPrice() {
		return gameState.isShockSystemUnlocked() ? SHOCK_SYSTEM_PRICE[gameState.getShockSystem()] : LOCKED;
	}
	
	public int getPlasmaRechargePrice() {
		return gameState.isPlasmaRechargeUnlocked() ? PLASMA_RECHARGE_PRICE[gameState.getPlasmaRecharge()] : LOCKED;
	}
}
