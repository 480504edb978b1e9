package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import lorlenex.entities.Bullet;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.features.BulletFeature;

/**
 * Counters that run once a frame or tick, the field's last row, the knockback clamp and a bullet's
 * fractional speed.
 */
class CountersAndLimitsTest {

	@Test
	void theBackgroundFadeOutCountsOnceAFrame() throws Exception {
		Play.game();
		Play.frames(30);
		// The arena fades the normal background out to black over 20 frames
		GameScreen.initArena();
		Play.frames(5);
		// A private static field, read by reflection with no instance
		Field tick = GameScreen.class.getDeclaredField("backgroundFadeTick");
		tick.setAccessible(true);
		// Five frames after the arena opened, the tick stands at 5: one step a frame, not more
		assertEquals(5, tick.getInt(null));
	}

	@Test
	void aDefenceDronesImmunityCountsDownOnceATick() {
		LorlenexGameState state = Play.game();
		Player player = state.getPlayer1();
		DefenceDrone drone = new DefenceDrone(player);
		drone.spawn(GameScreen.getInstance());
		drone.setLocation(player.getX() + 40, player.getY());
		// Shot every frame for 30 frames: hit at once, and again when its 20 ticks of immunity are out
		for (int f = 0; f < 30; f++) {
			PlayTest.fireAt(drone);
			Play.frames(1);
		}
		int hits = 0;
		// Each call that returns true mends one hit, so the calls count the hits taken
		while (drone.repairDrone()) {
			hits++;
		}
		assertEquals(2, hits);
	}

	@Test
	void aSwarmerNeverLandsOnRow20() {
		LorlenexGameState state = Play.game();
		// Swarms burst on the bottom row, 19; each swarmer slides out to a free tile up to 3 away
		for (int i = 0; i < 3; i++) {
			state.spawnSwarmers(10, 19, 25, 25, "drone.gidrah");
		}
		// Slid into place and waiting to wake
		Play.frames(60);
		int swarmers = 0;
		for (Entity e : PlayTest.inPlay()) {
			if (e instanceof Gidrah && ((Gidrah) e).isSpawned()) {
				swarmers++;
				// With 16-pixel tiles, row 20 starts at y 320
				assertTrue(e.getY() < 20 * 16, "landed at y " + e.getY());
			}
		}
		// The level's own gidrahs may hold the tiles of a burst
		assertTrue(swarmers > 10);
	}

	@Test
	void aKnockbackIsClampedToMaxKnockback() {
		LorlenexGameState state = Play.game();
		// Twelve hit points: a power 9 shot (damage 10, a push of 5) leaves it alive
		Gidrah gidrah = CollisionTest.awakeGidrah("exotic.gidrah");
		Bullet bullet = BulletFeature.getGun(9).spawn(state.getPlayer1());
		bullet.init(gidrah.getCollisionX() - 12, gidrah.getCollisionY(), gidrah.getCollisionX(), gidrah.getCollisionY());
		// At most 10 frames for the shot to land
		for (int f = 0; f < 10 && bullet.isActive(); f++) {
			Play.frames(1);
		}
		// The gidrah is pushed on its next tick
		float x = gidrah.getX();
		float y = gidrah.getY();
		Play.frames(1);
		assertTrue(gidrah.isAlive());
		// The push of 5 must come out as exactly 3 pixels
		assertEquals(3.0, Math.hypot(gidrah.getX() - x, gidrah.getY() - y), 0.01);
	}

	@Test
	void aBulletMovesItsVelocityATickKeepingTheFraction() throws Exception {
		LorlenexGameState state = Play.game();
		Player player = state.getPlayer1();
		for (String velocity : new String[] {"2", "2.5"}) {
			BulletFeature feature = new BulletFeature("test.bullet");
			feature.load(element("<bullet velocity='" + velocity + "' radius='1' damage='1'/>"), null);
			Bullet bullet = feature.spawn(player);
			bullet.init(player.getX(), player.getY(), player.getX(), player.getY() + 100);
			float y = bullet.getY();
			Play.frames(10);
			// At 2.5 a tick, 10 frames must move 25, not 20: the half is carried over
			assertEquals(Float.parseFloat(velocity) * 10, bullet.getY() - y, 0.01f, velocity);
		}
	}

	private static Element element(String xml) throws Exception {
		// Parses the string as a whole XML document and returns its root element
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}
}
