/*
 * Checks powerups by driving a scripted game through Play. At level 3 the test fights until
 * "label: $250" is printed, then steers the player onto the active powerup until it is picked up.
 * At level 12 the fight must leave an active nerf powerup. Each kind built from the rows of
 * powerups() is spawned on the player, and the test checks its label and the count or buff it
 * changes. The helpers powerup() and nerf() scan Play.entities(), and message() reads a powerup's
 * label by reflection.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import lorlenex.entities.Buff;
import lorlenex.entities.Player;
import lorlenex.entities.Powerup;
import lorlenex.powerups.BombNerf;
import lorlenex.powerups.ScorePowerup;
import lorlenex.powerups.ShieldPowerup;
import lorlenex.powerups.SmartBombPowerup;
import lorlenex.powerups.TwinPowerup;

/**
 * Saucers and nerfroids, and what each kind of powerup does when the player runs over it.
 */
class PowerupTest {

	@Test
	void aShotSaucerPaysAndDropsAPowerupThatIsPickedUp() {
		LorlenexGameState gs = Play.game();
		gs.setLevel(3);
		assertTrue(Play.fight(() -> Play.printed("label: $250"), 60 * 30), Play.printed());
		// The at-least check allows money gained from other sources during the fight besides the
		// $250.
		assertTrue(gs.getMoney() >= 250);
		Powerup powerup = powerup();
		assertFalse(powerup.isNerf());
		// The label is read before pickup so it can later be matched against the printed label.
		String label = message(powerup);
		Play.type("pad 0 aim 0 0");
		// The loop stops once the powerup goes inactive, meaning it was picked up, or after 600
		// frames, whichever comes first.
		for (int f = 0; f < 600 && powerup.isActive(); f++) {
			Player p = gs.getPlayer();
			// This is the angle from the player to the powerup. The y part is negated in the move
			// command, so the pad's y runs opposite to collision y; with dx 0 and dy 10, a is pi/2
			// and the move is 0.000 -1.000.
			double a = Math.atan2(powerup.getCollisionY() - p.getCollisionY(), powerup.getCollisionX() - p.getCollisionX());
			// Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
			Play.type(String.format(Locale.ROOT, "pad 0 move %.3f %.3f", Math.cos(a), -Math.sin(a)));
			Play.frames(1);
		}
		Play.frames(2);
		assertFalse(powerup.isActive());
		assertTrue(Play.printed("label: " + label), label + "\n" + Play.printed());
	}

	@Test
	void aShotNerfroidFromLevelTwelveDropsANerfBomb() {
		LorlenexGameState gs = Play.game();
		gs.setLevel(12);
		// fight keeps running while nerf() gives null, and passes once an active nerf powerup lies
		// in play.
		assertTrue(Play.fight(() -> nerf() != null, 60 * 30), Play.printed());
	}

	@ParameterizedTest(name = "{1}")
	@MethodSource("powerups")
	void aPowerupRunOverShowsItsLabelAndTakesEffect(Supplier<Powerup> kind, String label, ToIntFunction<LorlenexGameState> count, int change, Buff buff, boolean buffed) {
		LorlenexGameState gs = Play.game();
		Player player = gs.getPlayer();
		// A row that expects a buff to be cancelled starts with that buff set, so losing it shows.
		// Rows that grant a buff start without it.
		if (buff != null && !buffed) {
			player.setBuff(buff);
		}
		// Rows with no count use 0 and skip the count check.
		int before = count == null ? 0 : count.applyAsInt(gs);
		Powerup powerup = kind.get();
		// Spawning at the player's collision point means it is run over without any steering.
		powerup.setLocation(player.getCollisionX(), player.getCollisionY());
		powerup.spawn(GameScreen.getInstance());
		Play.frames(30);
		assertFalse(powerup.isActive());
		assertTrue(Play.printed("label: " + label), Play.printed());
		if (count != null) {
			// The shield row expects before + 1 and the nerf bomb row before - 1.
			assertEquals(before + change, count.applyAsInt(gs));
		}
		if (buff != null) {
			assertEquals(buffed, player.isBuffed(buff));
		}
	}

	/** Each kind, its label, and the count it changes by how much, or the buff it sets or (false) cancels */
	static Stream<Arguments> powerups() {
		return Stream.of(
				row(ShieldPowerup::new, "EXTRA SHIELD", LorlenexGameState::getShields, 1, null, false),
				row(SmartBombPowerup::new, "SMART BOMB", LorlenexGameState::getSmartBombs, 1, null, false),
				row(ScorePowerup::new, "5000 POINTS", LorlenexGameState::getScore, 5000, null, false),
				// The buff powerups all take one path
				row(TwinPowerup::new, "TWIN SHOT", null, 0, Buff.TWINSHOT, true),
				// The nerf bomb's shock costs a shield and the buffs
				row(BombNerf::new, "NERF BOMB!", LorlenexGameState::getShields, -1, Buff.TWINSHOT, false));
	}

	/**
	 * Keeps each row in the test method's parameter order and types.
	 */
	private static Arguments row(Supplier<Powerup> kind, String label, ToIntFunction<LorlenexGameState> count, int change, Buff buff, boolean buffed) {
		return Arguments.of(kind, label, count, change, buff, buffed);
	}

	/** The label a powerup shows when picked up */
	private static String message(Powerup powerup) {
		try {
			// getDeclaredMethod finds only a method declared on Powerup itself, and setAccessible
			// lets it be called even if it is not public.
			Method getMessage = Powerup.class.getDeclaredMethod("getMessage");
			getMessage.setAccessible(true);
			return (String) getMessage.invoke(powerup);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure becomes a test failure.
			throw new AssertionError(e);
		}
	}

	/** The powerup lying in play */
	private static Powerup powerup() {
		// Gives the first active powerup in entity order.
		for (Entity e : Play.entities()) {
			if (e instanceof Powerup && e.isActive()) {
				return (Powerup) e;
			}
		}
		throw new AssertionError("no powerup");
	}

	/** The nerf bomb lying in play, or null */
	private static Powerup nerf() {
		for (Entity e : Play.entities()) {
			if (e instanceof Powerup && e.isActive() && ((Powerup) e).isNerf()) {
				return (Powerup) e;
			}
		}
		// Returning null rather than throwing lets the fight condition keep polling.
		return null;
	}
}
