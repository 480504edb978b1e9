/*
 * Drives the challenge stage at level 7 and the dodge stage at level 18, then checks the saucer
 * tallies and the printed labels. Each test sets the level, waits for the stage label, and reads
 * the counters from the game state.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lorlenex.entities.Saucer;

/**
 * The challenge stage every 7th level, and the dodge stage.
 */
class ChallengeTest {

	@Test
	void theChallengeStageAtLevelSevenPaysForTheSpidroidsShot() {
		LorlenexGameState gs = Play.game();
		gs.setLevel(7);
		assertTrue(Play.fight(() -> Play.printed("label: CHALLENGE STAGE"), 60 * 60 * 5), Play.printed());
		int score = gs.getScore();
		assertTrue(Play.fight(() -> Play.printed().contains(" POINTS\n"), 60 * 60), Play.printed());
		assertTrue(Play.printed("label: SHOOT ALL SPIDROIDS"), Play.printed());
		assertTrue(Play.printed("label: CHALLENGE COMPLETE"), Play.printed());
		// This is an integer percentage, rounded down: 9 shot of 10 spawned gives 90, and a bonus
		// of 90 * 200 = 18000.
		int shot = gs.getSaucersShot(), spawned = gs.getSaucersSpawned(), ratio = 100 * shot / spawned;
		assertTrue(spawned > 0 && shot > 0);
		assertTrue(Play.printed(ratio == 100 ? "label: PERFECT!" : "label: SHOT " + shot + " / " + spawned + " : " + ratio + "%"), Play.printed());
		assertTrue(Play.printed("label: BONUS " + ratio + "% x 200 = " + ratio * 200 + " POINTS"), Play.printed());
		// This passes only if the bonus is the sole score gained since score was read after the
		// stage label.
		assertEquals(score + ratio * 200, gs.getScore());
		assertEquals(ratio == 100, Play.printed("achievement: challenge"));
	}

	@Test
	void anEnemyBombOverASpidroidCountsNoShot() {
		LorlenexGameState gs = Play.game();
		gs.setLevel(7);
		assertTrue(Play.fight(() -> Play.printed("label: CHALLENGE STAGE"), 60 * 60 * 5), Play.printed());
		// Holding fire, a gidrah's bomb goes off over a spidroid
		Play.type("pad 0 aim 0 0");
		Saucer saucer = null;
		for (int f = 0; f < 60 * 60 && saucer == null; f++) {
			Play.frames(1);
			for (Entity e : Play.entities()) {
				// Picks a challenge saucer that can collide, so the bomb has a live target.
				if (e instanceof Saucer && ((Saucer) e).isChallenge() && e.canCollide()) {
					saucer = (Saucer) e;
				}
			}
		}
		int shot = gs.getSaucersShot();
		// The bomb is spawned with the saucer as its owner, at the saucer's collision point, and
		// then ten frames run.
		Res.getGidrahBombFeature().spawn(saucer).init(saucer.getCollisionX(), saucer.getCollisionY());
		Play.frames(10);
		// An unchanged count means an enemy bomb credits the player with no shot.
		assertEquals(shot, gs.getSaucersShot());
	}

	@Test
	void theDodgeStageAtLevelEighteenCountsTheNerfroidsDodged() {
		LorlenexGameState gs = Play.game();
		gs.setLevel(18);
		assertTrue(Play.fight(() -> Play.printed("label: DODGE STAGE"), 60 * 60 * 5), Play.printed());
		Play.type("pad 0 aim 0 0");
		for (int f = 0; f < 60 * 60 && !Play.printed().contains(" POINTS\n"); f++) {
			// Keeps at least 3 shields on every frame while waiting for the POINTS line.
			gs.setShields(Math.max(3, gs.getShields()));
			Play.frames(1);
		}
		assertTrue(Play.printed("label: AVOID ALL NERFROIDS"), Play.printed());
		// Dodged nerfroids are those removed without being shot. For example, 10 removed and 2
		// shot gives 8 dodged, and 8 of 10 spawned gives 80%.
		int dodged = gs.getSaucersRemoved() - gs.getSaucersShot(), spawned = gs.getSaucersSpawned(), ratio = 100 * dodged / spawned;
		assertTrue(dodged > 0);
		assertTrue(Play.printed(ratio == 100 ? "label: PERFECT!" : "label: DODGED " + dodged + " / " + spawned + " : " + ratio + "%"), Play.printed());
	}
}
