package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Screen;

/**
 * The shop between levels, and its prices, caps and unlocks.
 */
class ShopTest {

	@Test
	void afterLevelOneTheShopSellsRefusesAndClosesIntoLevelTwo() {
		Play.game();
		// At most 60 * 60 * 6 = 21600 frames for level 1 to end in the shop.
		assertTrue(Play.fight(() -> shop().isOpen(), 60 * 60 * 6), Play.printed());
		LorlenexGameState gs = Play.state();
		assertEquals(1, gs.getLevel());
		assertTrue(Play.printed("screen open: shop.screen"));

		// Three shields and $1200: a shield costs $1000, leaving too little for power or a smart bomb;
		// a refused smart bomb keeps its price
		gs.setShields(3);
		// Makes the money exactly $1200, whatever the fight earned.
		gs.addMoney(1200 - gs.getMoney());
		int smartBombs = gs.getSmartBombs();
		// After the $1000 shield, $200 is left, too little for power or a smart bomb. The shooty
		// pet is still locked at level 1; it unlocks at 5.
		Play.type("click shield", "click power", "click smart.bomb", "click shooty.pet");
		Play.frames(1);
		assertEquals(4, gs.getShields());
		assertEquals(200, gs.getMoney());
		assertEquals(0, gs.getPower());
		assertEquals(smartBombs, gs.getSmartBombs());
		assertEquals(0, gs.getShootyPets());
		// The next shield now shows at $1500.
		assertTrue(Play.printed("text: SHIELD 4 $1500"), Play.printed());
		assertEquals(500, gs.getShop().getSmartBombPrice());

		// No damage while shopping
		gs.getPlayer().damage(1);
		assertEquals(4, gs.getShields());

		// Closed, the next level starts and hits count again
		Play.type("click done");
		// At most 600 frames for the next level to start.
		for (int f = 0; f < 600 && !gs.isPlaying(); f++) {
			Play.frames(1);
		}
		assertTrue(Play.printed("screen close: shop.screen"), Play.printed());
		assertTrue(Play.printed("label: LEVEL 2"), Play.printed());
		assertEquals(2, gs.getLevel());
		assertTrue(gs.isPlaying());
		gs.getPlayer().damage(1);
		assertEquals(3, gs.getShields());
	}

	@Test
	void petsUnlockAtLevelsFiveFifteenAndTwentyFive() {
		LorlenexGameState gs = Play.game();
		// Before its level a pet is locked and its row cannot be clicked; at its level it has a price
		final int locked = Shop.LOCKED;
		// Each row is a level, then the shooty, laser and rocket pet prices at that level.
		int[][] levels = {{4, locked, locked, locked}, {5, 2000, locked, locked}, {14, 2000, locked, locked},
				{15, 2000, 2500, locked}, {24, 2000, 2500, locked}, {25, 2000, 2500, 3000}};
		for (int[] level : levels) {
			gs.setLevel(level[0]);
			ShopScreen.show();
			Play.frames(1);
			assertEquals(level[1], gs.getShop().getShootyPetPrice(), "level " + level[0]);
			assertEquals(level[2], gs.getShop().getLaserPetPrice(), "level " + level[0]);
			assertEquals(level[3], gs.getShop().getRocketPetPrice(), "level " + level[0]);
			// The rocket pet's row can be clicked only once it has a price.
			assertEquals(level[3] != locked, shop().getArea("rocket.pet").isEnabled(), "level " + level[0]);
			// Closed each time, so the next show opens the shop afresh at the new level.
			Play.type("click done");
			Play.frames(1);
		}
	}

	@Test
	void pricesRiseAlongTheTablesAndShowMaxedAtTheCap() {
		LorlenexGameState gs = Play.game();
		// Shields 125 to 4000 (10), smart bombs 500, 600, 700 (3), power 1000 to 9000 (9), shooty pets
		// 2000 to 6500 (4), auto smarts 1000 once; one click more than each cap is refused
		gs.setLevel(5);
		gs.setShields(0);
		// The five totals, 83175 in all; the last assertion expects every bit of it spent.
		gs.addMoney(18375 + 1800 + 45000 + 17000 + 1000);
		ShopScreen.show();
		Play.frames(1);
		// Money is taken before each item, so each table's total is checked on its own.
		int money = gs.getMoney();
		// Eleven clicks: the eleventh is past the cap of 10 and must be refused.
		buy("shield", 11);
		assertEquals(18375, money - gs.getMoney());
		assertEquals(10, gs.getShields());
		assertTrue(Play.printed("text: " + "SHIELD 10 MAXED"));
		money = gs.getMoney();
		buy("smart.bomb", 4);
		assertEquals(1800, money - gs.getMoney());
		assertTrue(Play.printed("text: " + "SMART BOMB 3 MAXED"));
		money = gs.getMoney();
		buy("power", 10);
		assertEquals(45000, money - gs.getMoney());
		assertTrue(Play.printed("text: " + "POWER 9 MAXED"));
		money = gs.getMoney();
		buy("shooty.pet", 5);
		assertEquals(17000, money - gs.getMoney());
		assertTrue(Play.printed("text: " + "SHOOTY PET 4 MAXED"));
		buy("auto.smarts", 2);
		assertTrue(Play.printed("text: " + "AUTO SMARTS 1 ENABLED"));
		assertEquals(0, gs.getMoney());
	}

	@Test
	void lockedItemsAreNotSoldEvenWhenAskedForDirectly() {
		LorlenexGameState gs = Play.game();
		// Level 1, before the shop has unlocked anything: each of these is priced -2 (locked)
		gs.addMoney(100000 - gs.getMoney());
		Shop shop = gs.getShop();
		shop.buySlurpRange();
		shop.buySmartDrones();
		shop.buyTurboPower();
		shop.buyTurboRecharge();
		shop.buyAutoSmarts();
		shop.buyPlasmaGrenades();
		shop.buyContactGrenades();
		shop.buyDroneRepair();
		shop.buyPetLevelup();
		shop.buyPlasmaRecharge();
		shop.buyShockSystem();
		// Unchanged money shows that every one of these purchases was refused.
		assertEquals(100000, gs.getMoney());
		assertEquals(0, gs.getSlurpRange());
		assertFalse(gs.getAutoSmarts());
	}

	/** Click an item n times */
	private static void buy(String id, int n) {
		for (int i = 0; i < n; i++) {
			Play.type("click " + id);
		}
		// One frame carries out all the queued clicks.
		Play.frames(1);
	}

	private static Screen shop() {
		return Resources.get("shop.screen");
	}
}
