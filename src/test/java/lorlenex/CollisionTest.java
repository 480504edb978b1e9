package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import lorlenex.entities.Bullet;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.features.BulletFeature;
import lorlenex.features.EnemyBulletFeature;
import lorlenex.features.GidrahFeature;

/**
 * The collision pass, on the game's own entities.
 */
class CollisionTest {

	/** A gidrah of the named kind, awake on a free tile 88 pixels from the player, who stands at 160, 160 */
	static Gidrah awakeGidrah(String name) {
		Gidrah gidrah = null;
		// Up to four tiles are tried, a new gidrah on each, until one is active after spawning;
		// the loop ends on the first that is
		for (int i = 0; i < 4 && (gidrah == null || !gidrah.isActive()); i++) {
			gidrah = ((GidrahFeature) Resources.get(name)).newInstance();
			// The middle of a tile is 8 right of its left edge, on its top edge
			gidrah.setLocation(i % 2 == 0 ? 248 : 72, i < 2 ? 160 : 176);
			gidrah.spawn(GameScreen.getInstance());
		}
		// Up to 100 frames to wake; if it never does, the assert below fails the test
		for (int f = 0; f < 100 && !gidrah.isAlive(); f++) {
			Play.frames(1);
		}
		assertTrue(gidrah.isAlive());
		return gidrah;
	}

	@Test
	void bothSidesOfATouchingPairAreTold() {
		LorlenexGameState state = Play.game();
		// The player was stored first, so the bullet hears of the touch first and is used up by it
		EnemyBullet bullet = PlayTest.fireAt(state.getPlayer1());
		Play.frames(1);
		assertFalse(bullet.isActive(), "the bullet was told");
		assertEquals(2, state.getShields(), "the player was told too");
	}

	@Test
	void anEntityRemovedInThePassIsSkippedAfterwards() {
		LorlenexGameState state = Play.game();
		Player player = state.getPlayer1();
		float px = player.getCollisionX();
		float py = player.getCollisionY();
		// A drone 20 pixels right of the player, clear of it
		DefenceDrone drone = new DefenceDrone(player);
		drone.spawn(GameScreen.getInstance());
		drone.setLocation(px + 20, py - drone.getRadius());
		// A shot passing between them touches both; the player's pair comes first and uses it up
		EnemyBullet bullet = ((EnemyBulletFeature) Resources.get("gidrah.bullet")).spawn(null);
		// Starts 8 right of the player's middle, between it and the drone 20 right, and heads down
		// the field
		bullet.init(px + 8, py, px + 8, py + 100);
		Play.frames(1);
		assertFalse(bullet.isActive());
		// False: the drone has no hit to mend
		assertFalse(drone.repairDrone(), "the drone was not hit by the spent bullet");
	}

	@Test
	void aBulletHitsWhatItReachesOnce() {
		LorlenexGameState state = Play.game();
		Player player = state.getPlayer1();
		// Two hit points against shots of one damage
		Gidrah gidrah = awakeGidrah("drone.gidrah");
		int score = state.getScore();
		Bullet first = BulletFeature.getGun(0).spawn(player);
		// Starts 12 pixels left of the gidrah's middle, heading at it, so it lands within the two
		// frames
		first.init(gidrah.getCollisionX() - 12, gidrah.getCollisionY(), gidrah.getCollisionX(), gidrah.getCollisionY());
		Play.frames(2);
		assertFalse(first.isActive(), "the bullet was used up");
		assertTrue(gidrah.isAlive(), "one hit, one damage");

		Bullet second = BulletFeature.getGun(0).spawn(player);
		second.init(gidrah.getCollisionX() - 12, gidrah.getCollisionY(), gidrah.getCollisionX(), gidrah.getCollisionY());
		Play.frames(2);
		assertFalse(second.isActive() || gidrah.isAlive(), "the second hit kills");
		// Both hits together add 10 to the score
		assertEquals(score + 10, state.getScore());
	}
}
