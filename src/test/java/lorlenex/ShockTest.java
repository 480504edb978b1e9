package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import lorlenex.entities.Bomb;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.features.GidrahFeature;

/**
 * The smart bomb, the shock system's EMP and plasma grenades.
 */
class ShockTest {

	/**
	 * A snapshot: gidrahs that come into play later are not in it.
	 */
	private static List<Gidrah> aliveGidrahs() {
		List<Gidrah> ret = new ArrayList<>();
		for (Entity e : PlayTest.inPlay()) {
			if (e instanceof Gidrah && ((Gidrah) e).isAlive()) {
				ret.add((Gidrah) e);
			}
		}
		return ret;
	}

	@Test
	void aSmartBombClearsTheGidrahsInReachAndUsesOneBomb() {
		LorlenexGameState state = Play.game();
		state.addSmartBombs(2);
		// Full shields, so the player lives through the wait for ten gidrahs.
		state.setShields(LorlenexGameState.MAX_SHIELDS);
		List<Gidrah> gidrahs = aliveGidrahs();
		// Waits at most 3000 frames for ten gidrahs to be alive at once.
		for (int f = 0; f < 3000 && gidrahs.size() < 10; f++) {
			Play.frames(1);
			gidrahs = aliveGidrahs();
		}
		assertTrue(gidrahs.size() >= 10);

		// The button is held: one bomb goes off
		Play.type("pad 0 press 0");
		Play.frames(40);
		assertEquals(1, state.getSmartBombs());
		// Checks the gidrahs seen before the bomb, so ones spawned after it don't count.
		assertTrue(gidrahs.stream().noneMatch(Gidrah::isActive), "every gidrah in reach is gone");
		assertTrue(state.getScore() >= 100);
		assertTrue(Play.printed("achievement: smartbomb_massacre1"));
	}

	@Test
	void theShockSystemsEmpStunsTheGidrahsItReaches() {
		LorlenexGameState state = Play.game();
		state.addShockSystem();
		Player player = state.getPlayer1();
		// A gidrah appears just inside the EMP's reach (on a free tile)
		Gidrah gidrah = null;
		// Tries up to four places, in this order: (+68, 0), (-68, 0), (+68, +16), (-68, +16). It
		// tries the next one when a spawn leaves the gidrah inactive.
		for (int i = 0; i < 4 && (gidrah == null || !gidrah.isActive()); i++) {
			gidrah = ((GidrahFeature) Resources.get("exotic.gidrah")).newInstance();
			gidrah.setLocation(player.getX() + (i % 2 == 0 ? 68 : -68), player.getY() + (i / 2 % 2 == 0 ? 0 : 16));
			gidrah.spawn(GameScreen.getInstance());
		}
		assertTrue(gidrah.isActive());
		// At most 100 frames for the gidrah to become collidable, and 100 more below for it to
		// wake.
		for (int f = 0; f < 100 && !gidrah.canCollide(); f++) {
			Play.frames(1);
		}

		// A shot lands on the player, whose shock system sends out an EMP
		PlayTest.fireAt(player);
		Play.frames(1);
		for (int f = 0; f < 100 && !gidrah.isAlive(); f++) {
			Play.frames(1);
		}

		// Once awake the gidrah would walk off at once; stunned, it only rocks in the blast
		float x = gidrah.getX();
		float y = gidrah.getY();
		double furthest = 0;
		for (int f = 0; f < 100; f++) {
			Play.frames(1);
			furthest = Math.max(furthest, Math.hypot(gidrah.getX() - x, gidrah.getY() - y));
		}
		// Rocking in the blast stays within 4 units of where it stood once awake.
		assertTrue(gidrah.isAlive() && furthest < 4, "moved " + furthest);
	}

	@Test
	void aPlasmaGrenadeBouncesBackFromACornerAndOffAGidrah() {
		LorlenexGameState state = Play.game();
		// Thrown into the bottom left corner, it crosses both walls in one tick and turns back on both
		Bomb grenade = grenade(state.getPlayer1(), 2, 2, 0, 0);
		for (int f = 0; f < 10; f++) {
			Play.frames(1);
			// The grenade must never pass below 1 on either axis.
			assertTrue(grenade.getCollisionX() >= 1 && grenade.getCollisionY() >= 1, grenade.getCollisionX() + ", " + grenade.getCollisionY());
		}

		// Thrown straight along x, it meets a gidrah just above its path and glances off downwards
		Gidrah gidrah = CollisionTest.awakeGidrah("exotic.gidrah");
		// 4 below the gidrah's centre. Thrown along +x from 15 to its left, it hits the gidrah's
		// lower side.
		float y = gidrah.getCollisionY() - 4;
		grenade = grenade(state.getPlayer1(), gidrah.getCollisionX() - 15, y, gidrah.getCollisionX() + 100, y);
		grenade.bounce(gidrah);
		assertTrue(grenade.getVX() < 0 && grenade.getVY() < 0, grenade.getVX() + ", " + grenade.getVY());
	}

	/** A plasma grenade thrown as the player throws one */
	private static Bomb grenade(Player player, float sx, float sy, float tx, float ty) {
		Bomb b = new Bomb(player, Res.getGrenadeBombFeature());
		b.spawn(GameScreen.getInstance());
		b.init(sx, sy, tx, ty);
		return b;
	}
}
