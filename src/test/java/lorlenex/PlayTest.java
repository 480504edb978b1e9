/*
 * Plays stretches of the game with pads 0 and 1 and checks the results in printed lines and game
 * state. inPlay collects the entities on the field by sweeping lines across it, nearest picks the
 * closest of one class, stick turns a direction into a unit-length pad line, and fireAt places an
 * enemy shot beside a target. playFrame combines these into a simple player that aims, dodges and
 * collects dots. Tests run it for thousands of frames, topping up shields where survival is
 * needed, until a screen, level, score or printed line appears.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import lorlenex.entities.Dot;
import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Fruit;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.features.EnemyBulletFeature;

/**
 * Playing: a level, enemy fire and game over, hints, medals, a second player and fruit.
 */
class PlayTest {

	/** What a player sees on the field: the entities touching each of a stack of lines across it */
	static List<Entity> inPlay() {
		// The set drops an entity that touches several lines and keeps first-seen order.
		Set<Entity> seen = new LinkedHashSet<>();
		for (int y = -20; y <= 340; y += 4) {
			seen.addAll(Play.state().getEntitiesTouchingLine(-20, y, 340, y));
		}
		return new ArrayList<>(seen);
	}

	/**
	 * Distances are measured from the collision centre of from; only a strictly smaller distance
	 * replaces the current pick, so on a tie the earlier entity in seen wins. Returns null if no
	 * entity of that class is present.
	 */
	static <T extends Entity> T nearest(Entity from, List<Entity> seen, Class<T> kind) {
		T found = null;
		for (Entity e : seen) {
			if (kind.isInstance(e) && (found == null || e.getDistanceTo(from.getCollisionX(), from.getCollisionY()) < found.getDistanceTo(from.getCollisionX(), from.getCollisionY()))) {
				found = kind.cast(e);
			}
		}
		return found;
	}

	/** Push a stick of a pad ("aim" or "move") towards dx, dy; the pad's y axis points down the field */
	static void stick(int pad, String stick, float dx, float dy) {
		// The floor of 0.001 keeps a zero vector from dividing by zero: dx = dy = 0 gives 0/0.001
		// = 0, a centred stick. For dx 3, dy 4 the length is 5 and the line reads "0.600 -0.800".
		double length = Math.max(0.001, Math.hypot(dx, dy));
		// Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
		Play.type(String.format(Locale.ROOT, "pad %d %s %.3f %.3f", pad, stick, dx / length, -dy / length));
	}

	/** A gidrah's shot, about to land on the target */
	static EnemyBullet fireAt(Entity target) {
		EnemyBullet bullet = ((EnemyBulletFeature) Resources.get("gidrah.bullet")).spawn(null);
		// The shot starts 4 pixels right of the target's collision centre and heads straight at
		// it, so it has almost no distance to travel.
		bullet.init(target.getCollisionX() + 4, target.getCollisionY(), target.getCollisionX(), target.getCollisionY());
		return bullet;
	}

	/** One frame of player 1 firing at the nearest gidrah, dodging what comes close and picking up dots */
	static void playFrame() {
		Player p = Play.state().getPlayer1();
		List<Entity> seen = inPlay();
		Gidrah g = nearest(p, seen, Gidrah.class);
		EnemyBullet b = nearest(p, seen, EnemyBullet.class);
		Dot d = nearest(p, seen, Dot.class);
		if (g == null) {
			Play.type("pad 0 aim 0 0");
		} else {
			stick(0, "aim", g.getX() - p.getX(), g.getY() - p.getY());
		}
		// The move choice has a fixed priority: dodge a bullet within 40 pixels, else back away
		// from a gidrah within 40, else head for the nearest dot, else return to 160, 160.
		if (b != null && b.getDistanceTo(p.getX(), p.getY()) < 40) {
			// Adding the bullet's velocity turned a quarter (vy, -vx) sends the player sideways
			// off the shot's path as well as away from it.
			stick(0, "move", p.getX() - b.getX() + b.getVY(), p.getY() - b.getY() - b.getVX());
		} else if (g != null && g.getDistanceTo(p.getX(), p.getY()) < 40) {
			stick(0, "move", p.getX() - g.getX(), p.getY() - g.getY());
		} else if (d != null) {
			stick(0, "move", d.getX() - p.getX(), d.getY() - p.getY());
		} else {
			stick(0, "move", 160 - p.getX(), 160 - p.getY());
		}
		Play.frames(1);
	}

	@Test
	void aLevelIsPlayedAndTheNextStarts() {
		LorlenexGameState state = Play.game();
		// Ten shields keep the player of this test alive through the level
		state.setShields(LorlenexGameState.MAX_SHIELDS);
		Map<Entity, Float> lastX = new HashMap<>();
		boolean moved = false;
		// The loop ends when the game screen reports blocked, which the asserts below expect to
		// mean the shop has opened.
		for (int f = 0; f < 6000 && !GameScreen.getInstance().isBlocked(); f++) {
			playFrame();
			for (Entity e : inPlay()) {
				if (e instanceof Gidrah) {
					// put returns the previous x, so moved becomes true once any gidrah's x
					// differs between two frames.
					Float x = lastX.put(e, e.getX());
					moved |= x != null && x != e.getX();
				}
			}
		}
		assertTrue(moved, "gidrahs move");
		assertTrue(Play.printed("screen open: shop.screen"), "the level ended");
		assertTrue(state.getScore() >= 800 && Play.printed("text: " + state.getScore()), "kills score");
		assertTrue(Play.printed("label: $10") && state.getMoney() > 0 && Play.printed("text: $" + state.getMoney()), "dots picked up pay");

		Play.type("click done");
		for (int f = 0; f < 600 && !state.isPlaying(); f++) {
			Play.frames(1);
		}
		assertEquals(2, state.getLevel());
		assertTrue(state.isPlaying() && Play.printed("text: LEVEL 2"), "level 2 is under way");
	}

	@Test
	void leftAloneAfterAKillThePlayerIsShotDownAndTheScoreGoesInTheTable() {
		LorlenexGameState state = Play.game();
		Player player = state.getPlayer1();
		// Only the aim stick is used, so the player fires without moving until the first kill
		// scores.
		for (int f = 0; f < 5000 && state.getScore() == 0; f++) {
			Gidrah g = nearest(player, inPlay(), Gidrah.class);
			if (g != null) {
				stick(0, "aim", g.getX() - player.getX(), g.getY() - player.getY());
			}
			Play.frames(1);
		}
		assertTrue(state.getScore() > 0, "a gidrah was shot");

		// Centring the aim stick leaves the player idle while enemy fire wears the shields down.
		Play.type("pad 0 aim 0 0");
		boolean gameOverShown = false;
		for (int f = 0; f < 6000 && GameScreen.getInstance().isOpen(); f++) {
			Play.frames(1);
			// Sampled every frame because the game-over area may show only briefly before the
			// screen closes.
			gameOverShown |= GameScreen.getInstance().getArea("gameover").isVisible();
		}
		assertTrue(state.getShields() < 0 && gameOverShown, "the player died and the game-over text showed");
		assertTrue(Play.printed("screen open: hiscores.screen"));
		// MULTILINE lets ^ and $ match within each printed line, as in "text: 3. 1250".
		assertTrue(Pattern.compile("^text: \\d+\\. " + state.getScore() + "$", Pattern.MULTILINE).matcher(Play.printed()).find(), "the score is in the table");
	}

	@Test
	void theConsolePrintsTheBootLinesAndEachHintOnce() {
		String[] lines = {"Humanoid boot sequence initiated.", "Help systems activated.", "Useful information will be output here.", "Collect dots to earn cash"};
		Play.game();
		for (int f = 0; f < 900; f++) {
			playFrame();
		}
		assertTrue(Play.state().getMoney() >= 50, "several dots were picked up");
		// A line written is the last of the console's next text; a text that only lost its oldest line was not written
		Map<String, Integer> written = new HashMap<>();
		String before = "";
		// For example, if the previous text was "A / B / C", a text "B / C" only lost its oldest
		// line and is not counted, while "B / C / D" counts D.
		for (String line : Play.printed().split("\n")) {
			// Score, money and level readouts share the "text: " prefix and are skipped.
			if (line.startsWith("text: ") && !line.matches("text: (\\$?\\d+|LEVEL \\d+)")) {
				String text = line.substring(6);
				if (!before.endsWith(" / " + text)) {
					String[] shown = text.split(" / ");
					written.merge(shown[shown.length - 1], 1, Integer::sum);
				}
				before = text;
			}
		}
		for (String line : lines) {
			// A line never written gives null from get, which also fails the assert.
			assertEquals(1, written.get(line), line);
		}
	}

	@Test
	void medalsReachTheSteamStandIn() {
		LorlenexGameState state = Play.game();
		state.setShields(LorlenexGameState.MAX_SHIELDS);
		// printed(line) rebuilds the whole output as a string, so it is checked only every 60th
		// frame.
		for (int f = 0; f < 8000 && (f % 60 != 0 || !Play.printed("achievement: dots_100")); f++) {
			// Between levels the shop blocks the game screen; clicking done moves on.
			if (GameScreen.getInstance().isBlocked()) {
				Play.type("click done");
			}
			playFrame();
		}
		assertTrue(Play.printed("achievement: dots_100"));
	}

	@Test
	void aSecondPlayerJoinsRevivesTheFirstAndTagsTheHiscore() {
		LorlenexGameState state = Play.game();
		Player p1 = state.getPlayer1();
		for (int f = 0; f < 300; f++) {
			playFrame();
		}
		// Pad 1 presses start to join as player 2 while pad 0's sticks are centred.
		Play.type("pad 0 aim 0 0", "pad 0 move 0 0", "pad 1 press 7");
		Play.frames(2);
		Play.type("pad 1 release 7");
		Player p2 = state.getPlayer2();
		assertNotNull(p2, "pad 1 joined");
		assertTrue(p2.isPlayerTwo() && p2.isActive() && state.isTwoPlayer());

		// Out of shields and shot, player 1 goes down instead of dying
		state.setShields(0);
		for (int f = 0; f < 60 && !p1.isDown(); f++) {
			fireAt(p1);
			Play.frames(1);
		}
		assertTrue(p1.isDown() && p1.isActive(), "player 1 is down");
		// Player 2 stands on player 1 until it is back up
		state.setShields(LorlenexGameState.MAX_SHIELDS);
		for (int f = 0; f < 600 && p1.isDown(); f++) {
			// Pad 1 steers player 2 straight at player 1, where standing revives it.
			stick(1, "move", p1.getX() - p2.getX(), p1.getY() - p2.getY());
			Play.frames(1);
		}
		assertFalse(p1.isDown(), "player 1 was revived");

		// Down again with nobody to revive it: both die, and the hiscore is a two-player one
		Play.type("pad 1 move 0 0");
		state.setShields(0);
		for (int f = 0; f < 60 && !p1.isDown(); f++) {
			fireAt(p1);
			Play.frames(1);
		}
		// Waits up to 8000 frames for both players to die and the game screen to close.
		for (int f = 0; f < 8000 && GameScreen.getInstance().isOpen(); f++) {
			Play.frames(1);
		}
		// A two-player hiscore entry ends in " 2P".
		assertTrue(Pattern.compile("^text: \\d+\\. " + state.getScore() + " 2P$", Pattern.MULTILINE).matcher(Play.printed()).find(), "a two-player hiscore");
	}

	@Test
	void fruitAppearsFromLevel4AndIsPickedUp() {
		LorlenexGameState state = Play.game();
		Fruit fruit = null;
		for (int f = 0; f < 15000 && fruit == null; f++) {
			// Kept alive through three levels
			state.setShields(LorlenexGameState.MAX_SHIELDS);
			if (GameScreen.getInstance().isBlocked()) {
				Play.type("click done");
			}
			playFrame();
			fruit = nearest(state.getPlayer1(), inPlay(), Fruit.class);
		}
		assertNotNull(fruit, "fruit appeared");
		// The first fruit seen must appear on level 4.
		assertEquals(4, state.getLevel());

		Player p = state.getPlayer1();
		for (int f = 0; f < 600 && !fruit.isCollected(); f++) {
			stick(0, "move", fruit.getX() - p.getX(), fruit.getY() - p.getY());
			Play.frames(1);
		}
		// Picking up the fruit prints a label of 500.
		assertTrue(fruit.isCollected() && Play.printed("label: 500"), "the fruit was picked up and scored");
	}
}
