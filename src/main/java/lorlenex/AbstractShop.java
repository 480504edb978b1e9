/*
 * Implements the shop's purchase rules over a shared LorlenexGameState, with a canBuy check and a
 * buy action for each upgrade, while the prices come from getters that a subclass such as AltShop5
 * supplies. A canBuy check passes only when the stat is below its cap (or a one-off flag is still
 * false), the price is not MAXED where tested, the money covers it and, for most features, the
 * feature is unlocked. Each buy method re-runs its own check, deducts the current price, raises
 * the stat and may then award a medal. Some medal tests combine several stats and are repeated in
 * each related buy method, so any of those purchases can complete the set.
 */
package lorlenex;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.features.BulletFeature;

abstract class AbstractShop implements Shop {

	private static final long serialVersionUID = 1L;

	/**
	 * Game state that every canBuy check reads for stats, money and unlock flags, and that every
	 * buy method writes through addMoney and the stat adders.
	 */
	protected final LorlenexGameState gameState;
	
	public AbstractShop(LorlenexGameState gameState) {
		this.gameState = gameState;
	}

	/**
	 * Shields, smart bombs and power have no unlock flag to test; they depend only on the cap, a
	 * price other than MAXED, and money.
	 */
	public boolean canBuyShield() {
		if (gameState.getShields() < LorlenexGameState.MAX_SHIELDS) {
			// The price may equal the money: with 1000 money, a price of 1000 passes and 1001
			// fails.
			return getShieldPrice() != MAXED && getShieldPrice() <= gameState.getMoney();
		}
		
		return false;
	}

	public boolean canBuySmartBomb() {
		
		if (gameState.getSmartBombs() < LorlenexGameState.MAX_SMARTBOMBS) {
			return getSmartBombPrice() != MAXED && getSmartBombPrice() <= gameState.getMoney();
		}
		
		return false;
	}

	public boolean canBuyPower() {
		
		// The power cap comes from BulletFeature rather than a game state constant, and buyPower
		// compares against the same value for its medal.
		if (gameState.getPower() < BulletFeature.getMaxPower()) {
			return getPowerPrice() != MAXED && getPowerPrice() <= gameState.getMoney();
		}
		
		return false;
	}

	public boolean canBuyShootyPet() {
		
		if (gameState.getShootyPets() < LorlenexGameState.MAX_PET_LEVEL) {
			// The unlock flag is tested after price and money, so a locked feature returns false
			// here whatever value its price getter gives.
			return getShootyPetPrice() != MAXED && getShootyPetPrice() <= gameState.getMoney()
					&& gameState.isShootyPetUnlocked();
		}
	
		return false;
	}
	
	public boolean canBuyLaserPet() {

		if (gameState.getLaserPets() < LorlenexGameState.MAX_PET_LEVEL) {
			return getLaserPetPrice() != MAXED && getLaserPetPrice() <= gameState.getMoney()
					&& gameState.isLaserPetUnlocked();
		}
	
		return false;
	}

	public boolean canBuyRocketPet() {
	
		if (gameState.getRocketPets() < LorlenexGameState.MAX_PET_LEVEL) {
			return getRocketPetPrice() != MAXED && getRocketPetPrice() <= gameState.getMoney()
					&& gameState.isRocketPetUnlocked();
		}
	
		return false;
	}

	public boolean canBuyPetRange() {
	
		if (gameState.getPetRange() < LorlenexGameState.MAX_PET_RANGE) {
			return getPetRangePrice() != MAXED && getPetRangePrice() <= gameState.getMoney()
					&& gameState.isPetRangeUnlocked();
		}
	
		return false;
	}

	public boolean canBuySlurpRange() {
		
		if (gameState.getSlurpRange() < LorlenexGameState.MAX_SLURP_RANGE) {
			return getSlurpRangePrice() != MAXED && getSlurpRangePrice() <= gameState.getMoney()
					&& gameState.isSlurpRangeUnlocked();
		}
	
		return false;
	}

	public boolean canBuySmartDrones() {
		
		if (gameState.getSmartDrones() < LorlenexGameState.MAX_SMART_DRONES) {
			return getSmartDronesPrice() != MAXED && getSmartDronesPrice() <= gameState.getMoney()
					&& gameState.isSmartDronesUnlocked();
		}
	
		return false;
	}

	public boolean canBuyTurboPower() {
		
		if (gameState.getTurboPower() < LorlenexGameState.MAX_TURBO_POWER) {
			return getTurboPowerPrice() != MAXED && getTurboPowerPrice() <= gameState.getMoney()
					&& gameState.isTurboPowerUnlocked();
		}
	
		return false;
	}

	public boolean canBuyTurboRecharge() {
		
		if (gameState.getTurboRecharge() < LorlenexGameState.MAX_TURBO_RECHARGE) {
			return getTurboRechargePrice() != MAXED && getTurboRechargePrice() <= gameState.getMoney()
					&& gameState.isTurboRechargeUnlocked();
		}
	
		return false;
	}

	public boolean canBuyQuantumShift() {
	
		// One-off features use an owned flag instead of a count, so there is no MAXED test; once
		// owned, the check fails before any price is read.
		if (!gameState.getQuantumShift()) {
			return getQuantumShiftPrice() <= gameState.getMoney() && gameState.isQuantumShiftUnlocked();
		}
	
		return false;
	}

	public boolean canBuyAutoSmarts() {
	
		if (!gameState.getAutoSmarts()) {
			return getAutoSmartsPrice() <= gameState.getMoney()
					&& gameState.isAutoSmartsUnlocked();
		}
	
		return false;
	}

	public boolean canBuyPlasmaGrenades() {
		
		if (gameState.getPlasmaGrenades() < LorlenexGameState.MAX_PLASMA_GRENADES) {
			return getPlasmaGrenadesPrice() != MAXED && getPlasmaGrenadesPrice() <= gameState.getMoney()
					&& gameState.isPlasmaGrenadesUnlocked();
		}
	
		return false;
	}

	public boolean canBuyContactGrenades() {
		
		if (!gameState.getContactGrenades()) {
			return getContactGrenadesPrice() <= gameState.getMoney()
					&& gameState.isContactGrenadesUnlocked();
		}
	
		return false;
	}

	public boolean canBuyDroneRepair() {
		
		if (!gameState.getDroneRepair()) {
			return getDroneRepairPrice() <= gameState.getMoney()
					&& gameState.isDroneRepairUnlocked();
		}
	
		return false;
	}

	public boolean canBuyPetLevelup() {
		
		if (!gameState.getPetLevelup()) {
			return getPetLevelupPrice() <= gameState.getMoney()
					&& gameState.isPetLevelupUnlocked();
		}
		
		return false;
	}

	public boolean canBuyBombFruit() {
		
		if (!gameState.getBombFruit()) {
			return getBombFruitPrice() <= gameState.getMoney() && gameState.isBombFruitUnlocked();
		}
		
		return false;
	}

	public boolean canBuyPlasmaRecharge() {
		
		if (gameState.getPlasmaRecharge() < LorlenexGameState.MAX_PLASMA_RECHARGE) {
			return getPlasmaRechargePrice() != MAXED && getPlasmaRechargePrice() <= gameState.getMoney()
					&& gameState.isPlasmaRechargeUnlocked();
		}
	
		return false;
	}

	public boolean canBuyShockSystem() {
		
		if (gameState.getShockSystem() < LorlenexGameState.MAX_SHOCK_SYSTEM) {
			return getShockSystemPrice() != MAXED && getShockSystemPrice() <= gameState.getMoney()
					&& gameState.isShockSystemUnlocked();
		}
	
		return false;
	}

	public void buyShield() {
	
		if (!canBuyShield()) {
			return;
		}
	
		// The price is read before the count rises because price getters such as AltShop5's index
		// their tables by the current count; swapping these two lines would charge the next
		// level's price.
		gameState.addMoney(-getShieldPrice());
		gameState.setShields(gameState.getShields() + 1);
		
		// The medal is awarded only on the purchase that lands exactly on the cap, going from
		// MAX_SHIELDS - 1 to MAX_SHIELDS.
		if (gameState.getShields() == LorlenexGameState.MAX_SHIELDS) {
			gameState.awardMedal("max_shields");
		}
	}

	public void buySmartBomb() {
	
		if (!canBuySmartBomb()) {
			return;
		}
	
		gameState.addMoney(-getSmartBombPrice());
		gameState.addSmartBombs(1);
		
		if (gameState.getSmartBombs() == LorlenexGameState.MAX_SMARTBOMBS) {
			gameState.awardMedal("max_smarts");
		}
	}

	public void buyPower() {
		
		if (!canBuyPower()) {
			return;
		}
		
		gameState.addMoney(-getPowerPrice());
		gameState.addPower(1);
		
		if (gameState.getPower() == BulletFeature.getMaxPower()) {
			gameState.awardMedal("max_power");
			
			// The ultimate medal needs max power plus all four buffs active at the moment of this
			// purchase; buffs gained afterwards do not trigger it from here.
			Player player = gameState.getPlayer();
			if (player.isBuffed(Buff.BOUNCY) && player.isBuffed(Buff.TWINSHOT)
				&& player.isBuffed(Buff.THREEWAY) && player.isBuffed(Buff.RAPIDFIRE)) {
				
				Lorlenex.getGameState().awardMedal("ultimate");
			}
		}
	}

	public void buyShootyPet() {

		if (!canBuyShootyPet()) {
			return;
		}

		gameState.addMoney(-getShootyPetPrice());
		gameState.addShootyPet();
		
		if (gameState.getShootyPets() == LorlenexGameState.MAX_PET_LEVEL) {
			gameState.awardMedal("max_shooty_pet");
		}
	}

	public void buyLaserPet() {
	
		if (!canBuyLaserPet()) {
			return;
		}
	
		gameState.addMoney(-getLaserPetPrice());
		gameState.addLaserPet();
		
		if (gameState.getLaserPets() == LorlenexGameState.MAX_PET_LEVEL) {
			gameState.awardMedal("max_laser_pet");
		}
	}

	public void buyRocketPet() {

		if (!canBuyRocketPet()) {
			return;
		}

		gameState.addMoney(-getRocketPetPrice());
		gameState.addRocketPet();
		
		if (gameState.getRocketPets() == LorlenexGameState.MAX_PET_LEVEL) {
			gameState.awardMedal("max_rocket_pet");
		}
	}

	public void buyPetRange() {
	
		if (!canBuyPetRange()) {
			return;
		}
	
		gameState.addMoney(-getPetRangePrice());
		gameState.addPetRange();
		
		// Needs pet range at MAX_PET_RANGE - 1 and pet levelup owned; buyPetLevelup repeats this
		// test, so either purchase can complete the medal.
		if (gameState.getPetRange() + 1 == LorlenexGameState.MAX_PET_RANGE 
				&& gameState.getPetLevelup()) {
			
			gameState.awardMedal("max_pet_upgrades");
		}
	}

	public void buySlurpRange() {
	
		if (!canBuySlurpRange()) {
			return;
		}
	
		gameState.addMoney(-getSlurpRangePrice());
		gameState.addSlurpRange();
		
		if (gameState.getSlurpRange() + 1 == LorlenexGameState.MAX_SLURP_RANGE) {
			gameState.awardMedal("max_slurp_range");
		}
	}

	public void buySmartDrones() {
		
		if (!canBuySmartDrones()) {
			return;
		}
		
		gameState.addMoney(-getSmartDronesPrice());
		gameState.addSmartDrones();
		
		// Needs smart drones at MAX_SMART_DRONES - 1 and drone repair owned; buyDroneRepair
		// repeats this test, so either purchase can complete the medal.
		if (gameState.getSmartDrones() + 1 == LorlenexGameState.MAX_SMART_DRONES && gameState.getDroneRepair()) {
			gameState.awardMedal("max_smart_drones");
		}
	}

	public void buyTurboPower() {
	
		if (!canBuyTurboPower()) {
			return;
		}
	
		gameState.addMoney(-getTurboPowerPrice());
		gameState.addTurboPower();
		
		// buyTurboRecharge repeats this test exactly, so the turbo medal can come from whichever
		// of the two purchases brings both stats to one below their caps.
		if (gameState.getTurboPower() + 1 == LorlenexGameState.MAX_TURBO_POWER 
				&& gameState.getTurboRecharge() + 1 == LorlenexGameState.MAX_TURBO_RECHARGE) {
			
			gameState.awardMedal("max_turbo");
		}
	}

	public void buyTurboRecharge() {
	
		if (!canBuyTurboRecharge()) {
			return;
		}
	
		gameState.addMoney(-getTurboRechargePrice());
		gameState.addTurboRecharge();
		
		if (gameState.getTurboPower() + 1 == LorlenexGameState.MAX_TURBO_POWER 
				&& gameState.getTurboRecharge() + 1 == LorlenexGameState.MAX_TURBO_RECHARGE) {
			
			gameState.awardMedal("max_turbo");
		}
	}

	/**
	 * Quantum shift, auto smarts, bomb fruit and shock system purchases award no medal.
	 */
	public void buyQuantumShift() {
	
		if (!canBuyQuantumShift()) {
			return;
		}
	
		gameState.addMoney(-getQuantumShiftPrice());
		gameState.addQuantumShift();
	}

	public void buyAutoSmarts() {
	
		if (!canBuyAutoSmarts()) {
			return;
		}
	
		gameState.addMoney(-getAutoSmartsPrice());
		gameState.addAutoSmarts();
	}

	public void buyPlasmaGrenades() {
		
		if (!canBuyPlasmaGrenades()) {
			return;
		}
	
		gameState.addMoney(-getPlasmaGrenadesPrice());
		gameState.addPlasmaGrenades();
		
		// Three conditions must hold together; buyContactGrenades and buyPlasmaRecharge repeat
		// this test, so any of the three purchases can complete the grenade medal.
		if (gameState.getPlasmaGrenades() + 1 == LorlenexGameState.MAX_PLASMA_GRENADES 
				&& gameState.getPlasmaRecharge() + 1 == LorlenexGameState.MAX_PLASMA_RECHARGE
				&& gameState.getContactGrenades()) {
			
			gameState.awardMedal("max_grenade_upgrades");
		}
	}

	public void buyContactGrenades() {
	
		if (!canBuyContactGrenades()) {
			return;
		}
	
		gameState.addMoney(-getContactGrenadesPrice());
		gameState.addContactGrenades();
		
		if (gameState.getPlasmaGrenades() + 1 == LorlenexGameState.MAX_PLASMA_GRENADES 
				&& gameState.getPlasmaRecharge() + 1 == LorlenexGameState.MAX_PLASMA_RECHARGE
				&& gameState.getContactGrenades()) {
			
			gameState.awardMedal("max_grenade_upgrades");
		}
	}

	public void buyDroneRepair() {
		
		if (!canBuyDroneRepair()) {
			return;
		}
		
		gameState.addMoney(-getDroneRepairPrice());
		gameState.addDroneRepair();
		
		if (gameState.getSmartDrones() + 1 == LorlenexGameState.MAX_SMART_DRONES && gameState.getDroneRepair()) {
			gameState.awardMedal("max_smart_drones");
		}
	}

	public void buyPetLevelup() {
		
		if (!canBuyPetLevelup()) {
			return;
		}
	
		gameState.addMoney(-getPetLevelupPrice());
		gameState.addPetLevelup();
		
		if (gameState.getPetRange() + 1 == LorlenexGameState.MAX_PET_RANGE 
				&& gameState.getPetLevelup()) {
			
			gameState.awardMedal("max_pet_upgrades");
		}
	}

	public void buyBombFruit() {
		
		if (!canBuyBombFruit()) {
			return;
		}
	
		gameState.addMoney(-getBombFruitPrice());
		gameState.addBombFruit();
	}

	public void buyPlasmaRecharge() {

		if (!canBuyPlasmaRecharge()) {
			return;
		}
	
		gameState.addMoney(-getPlasmaRechargePrice());
		gameState.addPlasmaRecharge();
		
		if (gameState.getPlasmaGrenades() + 1 == LorlenexGameState.MAX_PLASMA_GRENADES 
				&& gameState.getPlasmaRecharge() + 1 == LorlenexGameState.MAX_PLASMA_RECHARGE
				&& gameState.getContactGrenades()) {
			
			gameState.awardMedal("max_grenade_upgrades");
		}
	}

	public void buyShockSystem() {

		if (!canBuyShockSystem()) {
			return;
		}
	
		gameState.addMoney(-getShockSystemPrice());
		gameState.addShockSystem();
	}
}
