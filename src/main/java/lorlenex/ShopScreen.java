/*
 * The shop screen shown between levels. Opening it spawns one row display per item, plus a
 * renderer that draws every row. It then runs refresh, which asks the game state to apply any
 * unlocks and writes each row's count, price and clickable state. A click on an item asks the Shop
 * to buy it and refreshes again. A click on done takes every player out of the shop and closes the
 * screen. Cleanup releases the rows and the renderer that onOpen made. The screen reaches itself
 * statically through instance, which is set while the screen is registered.
 */
package lorlenex;

import net.puppygames.applet.Screen;
import net.puppygames.applet.TickableObject;

/**
 * The shop between levels: a row per item, bought by clicking the item's area
 */
public class ShopScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static final String ID_DONE = "done";

	/** The items' area ids, in the order of their rows */
	private static final String[] ITEMS = {"shield", "smart.bomb", "power", "shooty.pet", "laser.pet", "rocket.pet", "pet.range", "slurp.range", "smart.drones",
			"turbo.power", "turbo.recharge", "quantum.shift", "auto.smarts", "plasma.grenades", "contact.grenades", "drone.repair", "pet.levelup", "bomb.fruit", "plasma.recharge", "shock.system"};

	/**
	 * Set by doRegister and cleared by doDeregister; show dereferences it, so calling show while
	 * no ShopScreen is registered throws a NullPointerException.
	 */
	private static ShopScreen instance;

	/** The row displays, one per item */
	private ShopPowerDisplayFeature shieldDisplay, smartBombDisplay, powerDisplay, shootyPetDisplay, laserPetDisplay, rocketPetDisplay,
			petRangeDisplay, slurpRangeDisplay, smartDronesDisplay, turboPowerDisplay, turboRechargeDisplay, quantumShiftDisplay,
			autoSmartsDisplay, plasmaGrenadesDisplay, contactGrenadesDisplay, droneRepairDisplay, petLevelupDisplay, bombFruitDisplay,
			plasmaRechargeDisplay, shockSystemDisplay;

	/** The rows' displays while open, in the order of ITEMS */
	private transient ShowPowerDisplay[] displays;

	/** Draws the rows' prices */
	private transient TickableObject renderer;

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
		// This array's order must match ITEMS and the fixed indices used in refresh; a mismatch
		// would put one item's price on another item's row and enable the wrong area.
		ShopPowerDisplayFeature[] features = {shieldDisplay, smartBombDisplay, powerDisplay, shootyPetDisplay, laserPetDisplay, rocketPetDisplay, petRangeDisplay,
				slurpRangeDisplay, smartDronesDisplay, turboPowerDisplay, turboRechargeDisplay, quantumShiftDisplay, autoSmartsDisplay, plasmaGrenadesDisplay,
				contactGrenadesDisplay, droneRepairDisplay, petLevelupDisplay, bombFruitDisplay, plasmaRechargeDisplay, shockSystemDisplay};
		// The displays are made again on every open because the field is transient and doCleanup
		// releases them when the screen closes.
		displays = new ShowPowerDisplay[features.length];
		for (int i = 0; i < features.length; i++) {
			displays[i] = features[i].spawn(this);
		}
		// Draws each row display through this one object, reading the displays field, so it always
		// uses the array made by the latest open.
		renderer = new TickableObject() {
			@Override
			protected void render() {
				for (ShowPowerDisplay display : displays) {
					display.render(this);
				}
			}
		};
		renderer.spawn(this);
		// Filled in before the first frame, so the rows show current counts and prices as soon as
		// the screen appears.
		refresh();
	}

	/**
	 * Unlock what the level and the goods bought allow, then show each item's count and price. A locked
	 * item's area is disabled.
	 */
	private void refresh() {
		LorlenexGameState gameState = Lorlenex.getGameState();
		// The unlock checks run before any price is read, so the prices below already reflect the
		// current level and anything just bought.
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

		Shop shop = gameState.getShop();
		show(0, shop.getShieldPrice(), gameState.getShields());
		show(1, shop.getSmartBombPrice(), gameState.getSmartBombs());
		show(2, shop.getPowerPrice(), gameState.getPower());
		show(3, shop.getShootyPetPrice(), gameState.getShootyPets());
		show(4, shop.getLaserPetPrice(), gameState.getLaserPets());
		show(5, shop.getRocketPetPrice(), gameState.getRocketPets());
		show(6, shop.getPetRangePrice(), gameState.getPetRange());
		show(7, shop.getSlurpRangePrice(), gameState.getSlurpRange());
		show(8, shop.getSmartDronesPrice(), gameState.getSmartDrones());
		show(9, shop.getTurboPowerPrice(), gameState.getTurboPower());
		show(10, shop.getTurboRechargePrice(), gameState.getTurboRecharge());
		// True or false upgrades are shown as a count of 1 or 0.
		show(11, shop.getQuantumShiftPrice(), gameState.getQuantumShift() ? 1 : 0);
		show(12, shop.getAutoSmartsPrice(), gameState.getAutoSmarts() ? 1 : 0);
		show(13, shop.getPlasmaGrenadesPrice(), gameState.getPlasmaGrenades());
		show(14, shop.getContactGrenadesPrice(), gameState.getContactGrenades() ? 1 : 0);
		show(15, shop.getDroneRepairPrice(), gameState.getDroneRepair() ? 1 : 0);
		show(16, shop.getPetLevelupPrice(), gameState.getPetLevelup() ? 1 : 0);
		show(17, shop.getBombFruitPrice(), gameState.getBombFruit() ? 1 : 0);
		show(18, shop.getPlasmaRechargePrice(), gameState.getPlasmaRecharge());
		show(19, shop.getShockSystemPrice(), gameState.getShockSystem());
	}

	/** Show an item's count and price on its row */
	private void show(int item, int price, int used) {
		displays[item].setUsed(used);
		displays[item].setPrice(price);
		// Only a LOCKED price disables the area; a MAXED or ENABLED row stays clickable, and the
		// shop's buy method decides what the click does.
		setEnabled(ITEMS[item], price != Shop.LOCKED);
		// The constants are tested before falling back to a dollar amount. For example, item 1
		// with 2 bombs at price 250 reads "SMART BOMB 2 $250": the dots become spaces and the name
		// is upper-cased.
		String priceText = price == Shop.MAXED ? "MAXED" : price == Shop.LOCKED ? "LOCKED" : price == Shop.ENABLED ? "ENABLED" : "$" + price;
		getArea(ITEMS[item]).setText(ITEMS[item].toUpperCase().replace('.', ' ') + " " + used + " " + priceText);
	}

	@Override
	protected void onClicked(String id) {
		LorlenexGameState gameState = Lorlenex.getGameState();
		if (ID_DONE.equals(id)) {
			// Back to the game: players take damage again, and the level sequence goes on once this no
			// longer blocks the game screen
			for (int p = 1; p <= gameState.getPlayerCount(); p++) {
				// Players are numbered from 1, so the loop runs up to and including
				// getPlayerCount.
				gameState.getPlayer(p).setInShop(false);
			}
			close(false);
			return;
		}
		// The shop's buy method decides whether the purchase goes through
		Shop shop = gameState.getShop();
		// An id that matches no case buys nothing, but the rows are still refreshed below.
		switch (id) {
			case "shield": shop.buyShield(); break;
			case "smart.bomb": shop.buySmartBomb(); break;
			case "power": shop.buyPower(); break;
			case "shooty.pet": shop.buyShootyPet(); break;
			case "laser.pet": shop.buyLaserPet(); break;
			case "rocket.pet": shop.buyRocketPet(); break;
			case "pet.range": shop.buyPetRange(); break;
			case "slurp.range": shop.buySlurpRange(); break;
			case "smart.drones": shop.buySmartDrones(); break;
			case "turbo.power": shop.buyTurboPower(); break;
			case "turbo.recharge": shop.buyTurboRecharge(); break;
			case "quantum.shift": shop.buyQuantumShift(); break;
			case "auto.smarts": shop.buyAutoSmarts(); break;
			case "plasma.grenades": shop.buyPlasmaGrenades(); break;
			case "contact.grenades": shop.buyContactGrenades(); break;
			case "drone.repair": shop.buyDroneRepair(); break;
			case "pet.levelup": shop.buyPetLevelup(); break;
			case "bomb.fruit": shop.buyBombFruit(); break;
			case "plasma.recharge": shop.buyPlasmaRecharge(); break;
			case "shock.system": shop.buyShockSystem(); break;
		}
		// Runs after every click, including a purchase the shop turned down, so counts, prices and
		// locks always follow the game state.
		refresh();
	}

	@Override
	protected void doCleanup() {
		// Relies on onOpen having filled displays and renderer for this opening of the screen.
		for (ShowPowerDisplay display : displays) {
			display.cleanup();
		}
		renderer.remove();
	}
}
