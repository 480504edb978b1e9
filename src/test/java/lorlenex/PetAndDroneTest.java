package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

import lorlenex.effects.PetTargetEffect;
import lorlenex.entities.Bullet;
import lorlenex.entities.DefenceDrone;
import lorlenex.entities.Pet;
import lorlenex.entities.Player;
import lorlenex.features.EnemyBulletFeature;
import lorlenex.powerups.DefenceDronePowerup;

/**
 * Pets and defence drones: they follow the player, fire, are dropped and picked up again.
 */
class PetAndDroneTest {

	@Test
	void aPetBoughtFollowsFiresByItselfLevelsUpAndIsPickedUpAgainWhenDropped() {
		LorlenexGameState gs = Play.game();
		Player player = gs.getPlayer();
		gs.setLevel(5);
		// 2000 for the pet and 5000 for its level-up; the purchase leaves 0
		gs.addMoney(2000 + 5000);
		ShopScreen.show();
		Play.type("click shooty.pet", "click pet.levelup", "click done");
		Play.frames(2);
		assertEquals(0, gs.getMoney());
		assertTrue(gs.getPetLevelup());
		Pet pet = gs.getShootyPet();
		assertTrue(pet.isCollected());

		// It follows the player about
		Play.type("pad 0 move 1 0", "wait 40", "pad 0 move 0 0");
		Play.frames(50);
		// The player is now more than 20 pixels right of half the scale, and the pet within 32 of
		// it
		assertTrue(player.getX() > Game.getScale() / 2 + 20);
		assertTrue(pet.getDistanceTo(player.getX(), player.getY()) < 32);

		// The player holds fire: the pet aims, fires and kills by itself
		boolean aimed = false, fired = false;
		// At most 3600 frames, ending early once level 2 is printed
		for (int f = 0; f < 60 * 60 && !Play.printed().contains("leveled up to level 2"); f++) {
			// Shields topped up to 3 each frame so the player lasts the wait
			gs.setShields(Math.max(3, gs.getShields()));
			// While the pet is dropped, the player is steered onto it to pick it up again
			if (pet.isCollected()) {
				Play.type("pad 0 move 0 0");
				Play.frames(1);
			} else {
				moveTo(pet);
			}
			aimed |= pet.getTarget() != null;
			for (Entity e : Play.entities()) {
				fired |= e instanceof Bullet && ((Bullet) e).getSource() == pet;
			}
		}
		assertTrue(aimed);
		assertTrue(fired);
		assertTrue(Play.printed().contains("leveled up to level 2"), Play.printed());
		// The getter returns 1 once the printed level is 2
		assertEquals(1, pet.getLevel());

		// A gidrah's shot knocks it off
		shoot(pet);
		boolean dropped = false;
		// Any frame of the ten counts, since the pet may be picked up again before they are over
		for (int f = 0; f < 10; f++) {
			Play.frames(1);
			dropped |= !pet.isCollected();
		}
		assertTrue(dropped);
		assertTrue(Play.printed().contains("You've lost a pet!"), Play.printed());

		// Dropped, it waits to be run over
		for (int f = 0; f < 600 && !pet.isCollected(); f++) {
			gs.setShields(Math.max(3, gs.getShields()));
			moveTo(pet);
		}
		assertTrue(pet.isCollected());
	}

	@Test
	void aTargetLostDuringTheResInFadesOutFromTheRingsSize() throws Exception {
		LorlenexGameState gs = Play.game();
		// The player has no target: after its first tick of res-in the effect fades out
		PetTargetEffect effect = new PetTargetEffect(gs.getPlayer(), 30, 10f);
		effect.spawn(GameScreen.getInstance());
		Field radius = PetTargetEffect.class.getDeclaredField("radius");
		radius.setAccessible(true);
		Play.frames(1);
		float resIn = radius.getFloat(effect);
		Play.frames(1);
		// Within 1 of the res-in radius: the fade starts from the ring's size
		assertEquals(resIn, radius.getFloat(effect), 1f);
	}

	@Test
	void aDroneFollowsCopiesFireIsPickedUpAgainAndIsRepairedBetweenLevels() {
		LorlenexGameState gs = Play.game();
		Player player = gs.getPlayer();
		// Drone repair bought up front, for the mending checked at the end
		gs.addDroneRepair();
		DefenceDronePowerup powerup = new DefenceDronePowerup();
		// Placed on the player so it is collected within the two frames
		powerup.setLocation(player.getCollisionX(), player.getCollisionY());
		powerup.spawn(GameScreen.getInstance());
		Play.frames(2);
		DefenceDrone drone = null;
		for (Entity e : Play.entities()) {
			if (e instanceof DefenceDrone) {
				drone = (DefenceDrone) e;
			}
		}
		// The last drone found; if none was, this throws and the test fails
		assertTrue(drone.isCollected());
		assertEquals(1, gs.getDefenceDrones());
		assertTrue(Play.printed().contains("Defence drone activated"), Play.printed());

		// It follows the player about
		Play.type("pad 0 move 1 0", "wait 40", "pad 0 move 0 0");
		Play.frames(50);
		assertTrue(player.getX() > Game.getScale() / 2 + 20);
		assertTrue(drone.getDistanceTo(player.getX(), player.getY()) < 32);

		// Firing drops it, and it fires the same way
		Play.type("pad 0 aim 0 1");
		boolean fired = false;
		for (int f = 0; f < 30; f++) {
			Play.frames(1);
			for (Entity e : Play.entities()) {
				fired |= e instanceof Bullet && ((Bullet) e).getSource() == drone;
			}
		}
		assertFalse(drone.isCollected());
		assertTrue(fired);

		// Away from it, a gidrah's shot hits it; run over without firing, it is picked up again
		Play.type("pad 0 aim 0 0", "pad 0 move 0 1", "wait 30", "pad 0 move 0 0");
		Play.frames(40);
		shoot(drone);
		Play.frames(10);
		for (int f = 0; f < 600 && !drone.isCollected(); f++) {
			moveTo(drone);
		}
		assertTrue(drone.isCollected());

		// Drone repair mends the hit between levels
		assertTrue(Play.fight(() -> ((Screen) Resources.get("shop.screen")).isOpen(), 60 * 60 * 6));
		Play.type("click done");
		// 200 frames for the next level to begin and the repair to be shown
		Play.frames(200);
		assertTrue(drone.isActive());
		assertTrue(Play.printed("1 of 1 drones repaired"), Play.printed());
		assertTrue(Play.printed("label: REPAIR"), Play.printed());
	}


	/** A gidrah's bullet fired at an entity from close by, on its side away from the player */
	private static void shoot(Entity e) {
		Player p = Play.state().getPlayer();
		// Angle from the player to the entity; the shot starts 12 pixels further along it, beyond
		// the entity
		double a = Math.atan2(e.getCollisionY() - p.getCollisionY(), e.getCollisionX() - p.getCollisionX());
		float x = e.getCollisionX() + 12 * (float) Math.cos(a), y = e.getCollisionY() + 12 * (float) Math.sin(a);
		((EnemyBulletFeature) Resources.get("gidrah.bullet")).spawn(e).init(x, y, e.getCollisionX(), e.getCollisionY());
	}

	/** One frame of pad 0 moving the player towards an entity */
	private static void moveTo(Entity e) {
		Player p = Play.state().getPlayer();
		double a = Math.atan2(e.getCollisionY() - p.getCollisionY(), e.getCollisionX() - p.getCollisionX());
		// Locale.ROOT keeps a dot as the decimal sign whatever the default locale; sin is negated
		// as in PlayTest.stick
		Play.type(String.format(Locale.ROOT, "pad 0 move %.3f %.3f", Math.cos(a), -Math.sin(a)));
		Play.frames(1);
	}
}
