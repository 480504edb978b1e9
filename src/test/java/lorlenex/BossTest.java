/*
 * Plays from level 10 through the boss fight and the shop, checking the boss, its turrets, the win
 * and the saved checkpoint. It waits for the boss label and collects the boss and turrets from the
 * live entities. It then steps one frame at a time, looking for enemy bullets beside a turret,
 * until the win label prints. Last, it closes the shop and reads the checkpoint back from roaming
 * preferences.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

import lorlenex.entities.EnemyBullet;
import lorlenex.entities.Gidrah;
import lorlenex.entities.Turret;

/**
 * The boss at level 10 and the checkpoint written after it.
 */
class BossTest {

	@Test
	void theBossFallsWithItsTurretsAndTheCheckpointIsWritten() throws BackingStoreException {
		Play.game().setLevel(10);
		assertTrue(Play.fight(() -> Play.printed("label: DESTROY IEIUNITAS!!!"), 60 * 60 * 5), Play.printed());
		Gidrah boss = null;
		List<Turret> turrets = new ArrayList<>();
		for (Entity e : Play.entities()) {
			if (e instanceof Gidrah && ((Gidrah) e).isBoss()) {
				boss = (Gidrah) e;
			} else if (e instanceof Turret) {
				turrets.add((Turret) e);
			}
		}
		assertTrue(boss != null && boss.isActive());
		// The level 10 boss must carry exactly two turrets.
		assertEquals(2, turrets.size());

		// A turret fires: an enemy bullet appears where it stands
		Set<Entity> seen = new HashSet<>();
		// The seen set checks each bullet only on the first frame it appears. A bullet then within
		// 8 units of a turret counts as that turret firing.
		boolean turretFired = false;
		for (int f = 0; f < 60 * 60 && !Play.printed("label: WELL DONE!"); f++) {
			Play.fight(() -> false, 1);
			for (Entity e : Play.entities()) {
				if (e instanceof EnemyBullet && seen.add(e)) {
					for (Turret t : turrets) {
						turretFired |= e.getDistanceTo(t.getX(), t.getY()) < 8;
					}
				}
			}
		}
		assertTrue(turretFired);
		assertTrue(Play.printed("label: WELL DONE!"), Play.printed());
		for (Turret t : turrets) {
			assertFalse(t.isDangerous());
		}
		assertFalse(boss.isActive());
		assertTrue(Play.printed("achievement: ieiunitas"));

		// The shop opens after the congratulations; closing it writes the checkpoint for level 11
		assertTrue(Play.fight(() -> ((Screen) Resources.get("shop.screen")).isOpen(), 60 * 20));
		// Sets money to exactly 1234 by adding the difference, so the saved value can be checked
		// against a known number.
		Play.state().addMoney(1234 - Play.state().getMoney());
		Play.type("click done");
		Play.frames(100);
		assertTrue(Play.printed("label: CHECKPOINT REACHED"), Play.printed());
		Preferences prefs = Game.getRoamingPreferences();
		// Clearing level 10 makes the checkpoint level 11, saved in its own preferences node with
		// money and score.
		assertEquals(11, prefs.getInt("checkpoint", 0));
		assertTrue(prefs.nodeExists("11"));
		assertEquals(1234, prefs.node("11").getInt("money", 0));
		assertEquals(Play.state().getScore(), prefs.node("11").getInt("score", -1));
		assertEquals(11, Play.state().getLevel());
	}
}
