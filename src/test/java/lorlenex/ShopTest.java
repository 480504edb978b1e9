package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

/**
 * The shop between levels, and its prices, caps and unlocks.
 */
class ShopTest {

	@Test
	void afterLevelOneTheShopSellsRefusesAndClosesIntoLevelTwo() {
		Play.game();
		assertTrue(Play.fight(() -> shop().isOpen(), 60 * 60 * 6), Play.printed());
		LorlenexGameState gs = Play.state();
		assertEquals(1, gs.getLevel());
		assertTrue(Play.printed("screen open: shop.screen"));
		assertEquals("SHIELD " + gs.getShields() + " $" + gs.getShop().getShieldPrice(), shop().getArea("shield").getText());
		assertEquals("POWER 0 $1000", shop().getArea("power").getText());
		assertEquals("SHOOTY PET 0 LOCKED", shop().getArea("shooty.pet").getText());

		// Three shields and $1500: a shield costs $1000, leaving too little for power
		gs.setShields(3);
		gs.addMoney(1500 - gs.getMoney());
		Play.type("click shield", "click power", "click shooty.pet");
		Play.frames(1);
		assertEquals(4, gs.getShields());
		assertEquals(500, gs.getMoney());
		assertEquals(0, gs.getPower());
		assertEquals(0, gs.getShootyPets());
		assertEquals("SHIELD 4 $1500", shop().getArea("shield").getText());

		// No damage while shopping
		gs.getPlayer().damage(1);
		assertEquals(4, gs.getShields());

		// Closed, the next level starts and hits count again
		Play.type("click done");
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
		// Before its level a pet's row is locked and cannot be clicked; at its level it has a price
		String[][] rows = {{"4", "LOCKED", "LOCKED", "LOCKED"}, {"5", "$2000", "LOCKED", "LOCKED"}, {"14", "$2000", "LOCKED", "LOCKED"},
				{"15", "$2000", "$2500", "LOCKED"}, {"24", "$2000", "$2500", "LOCKED"}, {"25", "$2000", "$2500", "$3000"}};
		for (String[] row : rows) {
			gs.setLevel(Integer.parseInt(row[0]));
			ShopScreen.show();
			Play.frames(1);
			assertEquals("SHOOTY PET 0 " + row[1], shop().getArea("shooty.pet").getText(), row[0]);
			assertEquals("LASER PET 0 " + row[2], shop().getArea("laser.pet").getText(), row[0]);
			assertEquals("ROCKET PET 0 " + row[3], shop().getArea("rocket.pet").getText(), row[0]);
			assertEquals(!row[3].equals("LOCKED"), shop().getArea("rocket.pet").isEnabled(), row[0]);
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
		gs.addMoney(18375 + 1800 + 45000 + 17000 + 1000);
		ShopScreen.show();
		Play.frames(1);
		int money = gs.getMoney();
		buy("shield", 11);
		assertEquals(18375, money - gs.getMoney());
		assertEquals(10, gs.getShields());
		assertEquals("SHIELD 10 MAXED", shop().getArea("shield").getText());
		money = gs.getMoney();
		buy("smart.bomb", 4);
		assertEquals(1800, money - gs.getMoney());
		assertEquals("SMART BOMB 3 MAXED", shop().getArea("smart.bomb").getText());
		money = gs.getMoney();
		buy("power", 10);
		assertEquals(45000, money - gs.getMoney());
		assertEquals("POWER 9 MAXED", shop().getArea("power").getText());
		money = gs.getMoney();
		buy("shooty.pet", 5);
		assertEquals(17000, money - gs.getMoney());
		assertEquals("SHOOTY PET 4 MAXED", shop().getArea("shooty.pet").getText());
		buy("auto.smarts", 2);
		assertEquals("AUTO SMARTS 1 ENABLED", shop().getArea("auto.smarts").getText());
		assertEquals(0, gs.getMoney());
	}

	@Test
	void thePetLevelupPriceFollowsItsUnlockFlag() {
		// A checkpoint has the level-up unlocked, with no pet yet
		Play.start();
		Preferences checkpoint = Game.getRoamingPreferences();
		checkpoint.putInt("checkpoint", 11);
		checkpoint.node("11").put("shields", "3");
		checkpoint.node("11").put("petLevelupUnlock", "true");
		Play.type("pad 0 press 7", "wait 2", "pad 0 release 7", "click world.1.checkpoint");
		Play.frames(5);
		LorlenexGameState gs = Play.state();
		assertEquals(11, gs.getLevel());
		assertEquals(0, gs.getShootyPets() + gs.getLaserPets() + gs.getRocketPets());
		ShopScreen.show();
		Play.frames(1);
		assertEquals("PET LEVELUP 0 $5000", shop().getArea("pet.levelup").getText());
	}


	/** Click an item n times */
	private static void buy(String id, int n) {
		for (int i = 0; i < n; i++) {
			Play.type("click " + id);
		}
		Play.frames(1);
	}

	private static Screen shop() {
		return (Screen) Resources.get("shop.screen");
	}
}
