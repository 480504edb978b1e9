/*
 * Plays whole-game scenarios through Play: saving with the pad's back button and restoring from
 * the title, a save file overwritten with junk, and the world choice offered when roaming
 * preferences hold a checkpoint. Before saving, the tests set or record values (money, gidrah
 * count, player x) and compare them after restore. saveAndQuit holds button 6 for two waits and
 * then polls for the title screen. screen() looks screens up by resource name.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

/**
 * Save and quit, restore, and choosing a world from a checkpoint.
 */
class SaveAndWorldTest {

	@Test
	void backButtonSavesAndRestoreResumes() {
		Play.start();
		// From the title, button 7 starts play. Holding the stick right for 20 waits moves the
		// player so its x can prove the position was restored.
		Play.type("pad 0 press 7", "wait 2", "pad 0 release 7", "pad 0 move 1 0", "wait 20", "pad 0 move 0 0");
		Play.frames(600);
		// The later equality with 123 assumes money was 0 before this.
		Play.state().addMoney(123);
		int gidrahs = Play.state().getNumGidrahs();
		float x = Play.state().getPlayer().getX();
		assertTrue(gidrahs > 0);
		// The player must have moved more than 10 past half the game scale.
		assertTrue(x > Game.getScale() / 2 + 10, "x " + x);
		saveAndQuit();
		assertTrue(Play.SAVE.exists());
		Play.type("click restore");
		Play.frames(30);
		assertTrue(Play.printed("label: RESUMING GAME"), Play.printed());
		assertTrue(screen("game.screen").isOpen());
		assertEquals(123, Play.state().getMoney());
		assertEquals(gidrahs, Play.state().getNumGidrahs());
		// Exact float equality: the restored position must match exactly.
		assertEquals(x, Play.state().getPlayer().getX());
		assertTrue(Play.state().getPlayer().canCollide());
	}

	@Test
	void aCorruptSaveFailsToRestoreAndTheTitleStays() throws IOException {
		Play.start();
		Play.type("click play");
		Play.frames(70);
		LorlenexGameState old = Play.state();
		saveAndQuit();
		// Replaces the save with bytes that are not a saved game.
		try (FileOutputStream out = new FileOutputStream(Play.SAVE)) {
			out.write("not a game".getBytes());
		}
		Play.type("click restore");
		Play.frames(5);
		// The state from before the save stays uninitialised, and the failed restore leaves the
		// title open with no resume label.
		assertFalse(old.isInited());
		assertFalse(screen("game.screen").isOpen());
		assertTrue(screen("title.screen").isOpen());
		assertFalse(Play.printed("label: RESUMING GAME"));
	}

	@Test
	void aCheckpointLetsANewGameStartInALaterWorld() {
		Play.start();
		Preferences roaming = Game.getRoamingPreferences();
		// Stores checkpoint 41 and, under node "31", the values that the world choice shows and
		// then starts with.
		roaming.putInt("checkpoint", 41);
		Preferences node = roaming.node("31");
		node.putInt("score", 31000);
		node.putInt("money", 777);
		node.putInt("shields", 6);
		node.putInt("smartBombs", 2);
		node.putInt("power", 4);
		Play.type("pad 0 press 7", "wait 2", "pad 0 release 7");
		Play.frames(3);
		assertTrue(Play.printed("screen open: selectworld.screen"), Play.printed());
		// Matches the stored node: score 31000, money $777, 6 shields, 2 smart bombs.
		assertTrue(Play.printed("text: 31000") && Play.printed("text: $777") && Play.printed("text: 6") && Play.printed("text: 2"), Play.printed());
		assertFalse(screen("game.screen").isOpen());
		Play.type("click world.3.checkpoint");
		Play.frames(5);
		assertTrue(Play.printed("label: PREPARE TO DIE"), Play.printed());
		LorlenexGameState state = Play.state();
		assertEquals(31, state.getLevel());
		assertEquals(31000, state.getScore());
		assertEquals(777, state.getMoney());
		assertEquals(6, state.getShields());
		assertEquals(2, state.getSmartBombs());
		assertEquals(4, state.getPower());
		// The pad that started the game still plays it
		assertEquals(0, state.getPlayer().getControllerIndex());
	}

	@Test
	void cancellingTheWorldChoiceReturnsToTheTitle() {
		Play.start();
		// A stored checkpoint makes "click play" open the world choice, as the check below
		// confirms.
		Game.getRoamingPreferences().putInt("checkpoint", 11);
		Play.type("click play", "click cancel");
		// One frame runs both queued clicks: play opens the choice and cancel closes it again.
		Play.frames(1);
		assertTrue(Play.printed("screen open: selectworld.screen"), Play.printed());
		assertFalse(screen("selectworld.screen").isOpen());
		assertTrue(screen("title.screen").isOpen());
		assertFalse(screen("game.screen").isOpen());
	}

	/** Press the pad's back button during play for two frames, then wait for the title */
	private static void saveAndQuit() {
		// Button 6 is held for two waits and then released.
		Play.type("pad 0 press 6", "wait 2", "pad 0 release 6");
		// Polls for up to 1000 frames; on timeout the assert below reports the printed output.
		for (int i = 0; i < 1000 && !screen("title.screen").isOpen(); i++) {
			Play.frames(1);
		}
		assertTrue(screen("title.screen").isOpen(), Play.printed());
	}

	private static Screen screen(String name) {
		// The generic get infers Screen from the return type.
		return Resources.get(name);
	}
}
