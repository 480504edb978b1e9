package lorlenex;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.puppygames.applet.Screen;
import net.puppygames.applet.TickableObject;

/**
 * The shop between levels: a row per item, bought by clicking the item's area
 */
public class ShopScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static final String ID_DONE = "done";

	private static ShopScreen instance;

	/** The row displays, one per item */
	private ShopPowerDisplayFeature shieldDisplay, smartBombDisplay, powerDisplay, shootyPetDisplay, laserPetDisplay, rocketPetDisplay,
			petRangeDisplay, slurpRangeDisplay, smartDronesDisplay, turboPowerDisplay, turboRechargeDisplay, quantumShiftDisplay,
			autoSmartsDisplay, plasmaGrenadesDisplay, contactGrenadesDisplay, droneRepairDisplay, petLevelupDisplay, bombFruitDisplay,
			plasmaRechargeDisplay, shockSystemDisplay;

	/** The rows while open */
	private transient Row[] rows;

	/** Draws the rows' prices */
	private transient TickableObject renderer;

	/**
	 * One item: its area id, its display and how the shop and the game state deal with it
	 */
	private static class Row {
		final String id;
		final ShopPowerDisplayFeature feature;
		final ToIntFunction<Shop> price;
		final Predicate<Shop> canBuy;
		final Consumer<Shop> buy;
		final ToIntFunction<LorlenexGameState> used;
		ShowPowerDisplay display;

		Row(String id, ShopPowerDisplayFeature feature, ToIntFunction<Shop> price, Predicate<Shop> canBuy, Consumer<Shop> buy, ToIntFunction<LorlenexGameState> used) {
			this.id = id;
			this.feature = feature;
			this.price = price;
			this.canBuy = canBuy;
			this.buy = buy;
			this.used = used;
		}
	}

	/**
	 * Constructor for ShopScreen.
	 * @param name
	 */
	public ShopScreen(String name) {
		super(name);
		setAutoCreated();
	}

	@Override
	protected void doRegister() {
		instance = this;
	}

	@Override
	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Display the screen
	 */
	public static void show() {
		instance.open();
	}

	@Override
	protected void onOpen() {
		rows = new Row[] {
			new Row("shield", shieldDisplay, Shop::getShieldPrice, Shop::canBuyShield, Shop::buyShield, LorlenexGameState::getShields),
			new Row("smart.bomb", smartBombDisplay, Shop::getSmartBombPrice, Shop::canBuySmartBomb, Shop::buySmartBomb, LorlenexGameState::getSmartBombs),
			new Row("power", powerDisplay, Shop::getPowerPrice, Shop::canBuyPower, Shop::buyPower, LorlenexGameState::getPower),
			new Row("shooty.pet", shootyPetDisplay, Shop::getShootyPetPrice, Shop::canBuyShootyPet, Shop::buyShootyPet, LorlenexGameState::getShootyPets),
			new Row("laser.pet", laserPetDisplay, Shop::getLaserPetPrice, Shop::canBuyLaserPet, Shop::buyLaserPet, LorlenexGameState::getLaserPets),
			new Row("rocket.pet", rocketPetDisplay, Shop::getRocketPetPrice, Shop::canBuyRocketPet, Shop::buyRocketPet, LorlenexGameState::getRocketPets),
			new Row("pet.range", petRangeDisplay, Shop::getPetRangePrice, Shop::canBuyPetRange, Shop::buyPetRange, LorlenexGameState::getPetRange),
			new Row("slurp.range", slurpRangeDisplay, Shop::getSlurpRangePrice, Shop::canBuySlurpRange, Shop::buySlurpRange, LorlenexGameState::getSlurpRange),
			new Row("smart.drones", smartDronesDisplay, Shop::getSmartDronesPrice, Shop::canBuySmartDrones, Shop::buySmartDrones, LorlenexGameState::getSmartDrones),
			new Row("turbo.power", turboPowerDisplay, Shop::getTurboPowerPrice, Shop::canBuyTurboPower, Shop::buyTurboPower, LorlenexGameState::getTurboPower),
			new Row("turbo.recharge", turboRechargeDisplay, Shop::getTurboRechargePrice, Shop::canBuyTurboRecharge, Shop::buyTurboRecharge, LorlenexGameState::getTurboRecharge),
			new Row("quantum.shift", quantumShiftDisplay, Shop::getQuantumShiftPrice, Shop::canBuyQuantumShift, Shop::buyQuantumShift, gs -> gs.getQuantumShift() ? 1 : 0),
			new Row("auto.smarts", autoSmartsDisplay, Shop::getAutoSmartsPrice, Shop::canBuyAutoSmarts, Shop::buyAutoSmarts, gs -> gs.getAutoSmarts() ? 1 : 0),
			new Row("plasma.grenades", plasmaGrenadesDisplay, Shop::getPlasmaGrenadesPrice, Shop::canBuyPlasmaGrenades, Shop::buyPlasmaGrenades, LorlenexGameState::getPlasmaGrenades),
			new Row("contact.grenades", contactGrenadesDisplay, Shop::getContactGrenadesPrice, Shop::canBuyContactGrenades, Shop::buyContactGrenades, gs -> gs.getContactGrenades() ? 1 : 0),
			new Row("drone.repair", droneRepairDisplay, Shop::getDroneRepairPrice, Shop::canBuyDroneRepair, Shop::buyDroneRepair, gs -> gs.getDroneRepair() ? 1 : 0),
			new Row("pet.levelup", petLevelupDisplay, Shop::getPetLevelupPrice, Shop::canBuyPetLevelup, Shop::buyPetLevelup, gs -> gs.getPetLevelup() ? 1 : 0),
			new Row("bomb.fruit", bombFruitDisplay, Shop::getBombFruitPrice, Shop::canBuyBombFruit, Shop::buyBombFruit, gs -> gs.getBombFruit() ? 1 : 0),
			new Row("plasma.recharge", plasmaRechargeDisplay, Shop::getPlasmaRechargePrice, Shop::canBuyPlasmaRecharge, Shop::buyPlasmaRecharge, LorlenexGameState::getPlasmaRecharge),
			new Row("shock.system", shockSystemDisplay, Shop::getShockSystemPrice, Shop::canBuyShockSystem, Shop::buyShockSystem, LorlenexGameState::getShockSystem)
		};
		for (Row row : rows) {
			row.display = row.feature.spawn(this);
		}
		renderer = new TickableObject() {
			@Override
			protected void render() {
				for (Row row : rows) {
					row.display.render(this);
				}
			}
		};
		renderer.spawn(this);
		refresh();
	}

	/**
	 * Unlock what the level and the goods bought allow, then show each item's count and price. A locked
	 * item's area is disabled: several canBuy methods take its -2 price as affordable.
	 */
	private void refresh() {
		LorlenexGameState gameState = Lorlenex.getGameState();
		gameState.checkShootyPetUnlock();
		gameState.checkLaserPetUnlock();
		gameState.checkRocketPetUnlock();
		gameState.checkShockSystemUnlock();
		gameState.checkSlurpRangeUnlock();
		gameState.checkSmartDronesUnlock();
		gameState.checkTurboPowerUnlock();
		gameState.checkTurboRechargeUnlock();
		gameState.checkQuantumShiftUnlock();
		gameState.checkAutoSmartsUnlock();
		gameState.checkPlasmaGrenadesUnlock();
		gameState.checkContactGrenadesUnlock();
		gameState.checkDroneRepairUnlock();
		gameState.checkPetRangeUnlock();
		gameState.checkPetLevelupUnlock();
		gameState.checkBombFruitUnlock();
		gameState.checkPlasmaRechargeUnlock();

		for (Row row : rows) {
			int price = row.price.applyAsInt(gameState.getShop());
			int used = row.used.applyAsInt(gameState);
			row.display.setUsed(used);
			row.display.setPrice(price);
			setEnabled(row.id, price != Shop.LOCKED);
			String priceText = price == Shop.MAXED ? "MAXED" : price == Shop.LOCKED ? "LOCKED" : price == Shop.ENABLED ? "ENABLED" : "$" + price;
			getArea(row.id).setText(row.id.toUpperCase().replace('.', ' ') + " " + used + " " + priceText);
		}
	}

	@Override
	protected void onClicked(String id) {
		LorlenexGameState gameState = Lorlenex.getGameState();
		if (ID_DONE.equals(id)) {
			// Back to the game: players take damage again, and the level sequence goes on once this no
			// longer blocks the game screen
			for (int p = 1; p <= gameState.getPlayerCount(); p++) {
				gameState.getPlayer(p).setInShop(false);
			}
			close(false);
			return;
		}
		for (Row row : rows) {
			if (row.id.equals(id) && row.canBuy.test(gameState.getShop())) {
				row.buy.accept(gameState.getShop());
				refresh();
			}
		}
	}

	@Override
	protected void doCleanup() {
		for (Row row : rows) {
			row.display.cleanup();
		}
		renderer.remove();
	}
}
