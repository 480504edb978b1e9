/*
 * Sets out the purchase contract for upgrades: each item has a canBuy check, a buy action and a
 * price getter, in one group of seven items and another of thirteen. It extends Serializable so an
 * implementation can be stored with serialized state, and a pair of checkpoint methods moves its
 * state to and from java.util.prefs nodes.
 */
package lorlenex;

import java.io.Serializable;
import java.util.prefs.Preferences;

/**
 * The shop is used by the game to enable the buying of goodies
 */
public interface Shop extends Serializable {

  /**
   * Three status codes, all negative and distinct from each other.
   */
  public static final int MAXED = -1;
  public static final int LOCKED = -2;
  public static final int ENABLED = -3;

  public boolean canBuyShield();

  public boolean canBuySmartBomb();

  public boolean canBuyPower();

  public boolean canBuyShootyPet();

  public boolean canBuyLaserPet();

  public boolean canBuyRocketPet();

  public boolean canBuyPetRange();

  public void buyShield();

  public void buySmartBomb();

  public void buyPower();

  public void buyShootyPet();

  public void buyLaserPet();

  public void buyRocketPet();

  public void buyPetRange();

  public int getShieldPrice();

  public int getSmartBombPrice();

  public int getPowerPrice();

  public int getShootyPetPrice();

  public int getLaserPetPrice();

  public int getRocketPetPrice();

  public int getPetRangePrice();

  /**
   * Saves this shop's state into the given preferences node; readCheckPoint below is its
   * counterpart for restoring.
   */
  public void writeCheckPoint(Preferences prefs);

  public void readCheckPoint(Preferences prefs);

  /**
   * The second group of items starts here and follows the same canBuy, buy and price pattern as
   * the first.
   */
  public boolean canBuySlurpRange();

  public boolean canBuySmartDrones();

  public boolean canBuyTurboPower();

  public boolean canBuyTurboRecharge();

  public boolean canBuyQuantumShift();

  public boolean canBuyAutoSmarts();

  public boolean canBuyPlasmaGrenades();

  public boolean canBuyContactGrenades();

  public boolean canBuyDroneRepair();

  public boolean canBuyPetLevelup();

  public boolean canBuyBombFruit();

  public boolean canBuyPlasmaRecharge();

  public boolean canBuyShockSystem();

  public void buySlurpRange();

  public void buySmartDrones();

  public void buyTurboPower();

  public void buyTurboRecharge();

  public void buyQuantumShift();

  public void buyAutoSmarts();

  public void buyPlasmaGrenades();

  public void buyContactGrenades();

  public void buyDroneRepair();

  public void buyPetLevelup();

  public void buyBombFruit();

  public void buyPlasmaRecharge();

  public void buyShockSystem();

  public int getSlurpRangePrice();

  public int getSmartDronesPrice();

  public int getTurboPowerPrice();

  public int getTurboRechargePrice();

  public int getQuantumShiftPrice();

  public int getAutoSmartsPrice();

  public int getPlasmaGrenadesPrice();

  public int getContactGrenadesPrice();

  public int getDroneRepairPrice();

  public int getPetLevelupPrice();

  public int getBombFruitPrice();

  public int getPlasmaRechargePrice();

  public int getShockSystemPrice();

};
