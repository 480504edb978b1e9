/*
 * Drives the title screen's menu through Play and checks the outcome in printed lines, open
 * screens and visible areas. Each test begins with Play.start, which wipes the run's preferences
 * and saved game, so no test sees settings left by another. Input lines are only queued by
 * Play.type; they take effect during the following Play.frames calls. Screens are fetched by
 * resource name through the screen helper, so the same Screen object can be checked before and
 * after moving between menus. Play.frames returning false is how a test sees the program exit.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Screen;

/**
 * The title screen's menu: new game by click and by pad, options, instructions, credits, hiscores, exit.
 */
class MenuTest {

	@Test
	void clickPlayStartsAGameAtLevelOne() {
		Play.start();
		Play.type("click play");
		// Five frames let the queued click open the game screen and show its opening label before
		// the asserts read the printed output.
		Play.frames(5);
		assertTrue(Play.printed("screen open: game.screen"), Play.printed());
		assertTrue(Play.printed("label: PREPARE TO DIE"), Play.printed());
		assertEquals(1, Play.state().getLevel());
	}

	@Test
	void padStartStartsAGameThatFollowsThePad() {
		Play.start();
		// Button 7 is held for two frames and then released, the same start press that Play.game
		// uses.
		Play.type("pad 0 press 7", "wait 2", "pad 0 release 7");
		Play.frames(5);
		assertTrue(Play.printed("label: PREPARE TO DIE"), Play.printed());
		// The pad that pressed start, pad 0, becomes the player's controller.
		assertEquals(0, Play.state().getPlayer().getControllerIndex());
		float x = Play.state().getPlayer().getX();
		float y = Play.state().getPlayer().getY();
		// Stick x of 1 and y of 0: over 10 frames the player must move more than 5 pixels right
		// while y stays within half a pixel.
		Play.type("pad 0 move 1 0");
		Play.frames(10);
		assertTrue(Play.state().getPlayer().getX() > x + 5, Play.state().getPlayer().getX() + " from " + x);
		assertEquals(y, Play.state().getPlayer().getY(), 0.5f);
	}

	@Test
	void swappedControlsAreKeptAcrossARestart() throws ReflectiveOperationException {
		Play.start();
		// Clicking the swap_controls_off area turns swapping on, after which the options screen
		// shows the _on area in its place.
		Play.type("click options", "click swap_controls_off");
		Play.frames(1);
		assertTrue(Play.printed("screen open: options.screen"), Play.printed());
		assertTrue(Lorlenex.getSwapControls());
		assertTrue(screen("options.screen").getArea("swap_controls_on").isVisible());
		assertFalse(screen("options.screen").getArea("swap_controls_off").isVisible());
		// A new run starts with the field's default; only the preference can bring the choice back
		Field swap = Lorlenex.class.getDeclaredField("swapControls");
		swap.setAccessible(true);
		// Play.restart keeps the preferences node and saved game, so after this reset the true
		// value can only come back from the stored preference.
		swap.setBoolean(null, false);
		Play.restart();
		Play.frames(1);
		assertTrue(Lorlenex.getSwapControls());
	}

	@Test
	void instructionsShowTheControlsOfTheSwapSetting() {
		Play.start();
		Play.type("click help");
		Play.frames(1);
		Screen help = screen("instructions.screen");
		assertTrue(help.isOpen());
		assertTrue(help.getArea("controlsText").isVisible());
		assertFalse(help.getArea("controlsTextSwapped").isVisible());
		// Returns to the title, turns swapping on in options and reopens help; the same help
		// Screen object is checked again.
		Play.type("click back", "click options", "click swap_controls_off", "click back", "click help");
		Play.frames(1);
		assertTrue(help.isOpen());
		assertTrue(help.getArea("controlsTextSwapped").isVisible());
		assertFalse(help.getArea("controlsText").isVisible());
	}

	@Test
	void creditsAndHiscoresReturnToTheTitle() {
		Play.start();
		Play.type("click credits");
		Play.frames(1);
		assertTrue(screen("credits.screen").isOpen());
		Play.type("click back");
		Play.frames(1);
		assertTrue(screen("title.screen").isOpen());
		Play.type("click hiscores");
		Play.frames(1);
		assertTrue(screen("hiscores.screen").isOpen());
		assertFalse(screen("title.screen").isOpen());
		Play.type("click back");
		Play.frames(1);
		assertTrue(screen("title.screen").isOpen());
		assertFalse(screen("hiscores.screen").isOpen());
	}

	@Test
	void exitAsksAndYesEndsTheProgram() {
		Play.start();
		Play.type("click exit");
		assertTrue(Play.frames(1));
		assertTrue(Play.printed("dialog: EXIT GAME | CENTRAL NEXUS MOCKS YOUR COWARDICE! ARE YOU SURE YOU WANT TO FLEE?"), Play.printed());
		Play.type("click yes");
		// False means Launcher.frame reported that the program ended.
		assertFalse(Play.frames(1));
	}

	@Test
	void exitCancelKeepsTheProgramRunning() {
		Play.start();
		// Both clicks are queued together, and ten running frames show that cancel did not exit.
		Play.type("click exit", "click cancel");
		assertTrue(Play.frames(10));
		assertTrue(screen("title.screen").isOpen());
		assertFalse(screen("yescancel.dialog").isOpen());
		Play.type("click play");
		Play.frames(1);
		assertTrue(screen("game.screen").isOpen());
	}

	private static Screen screen(String name) {
		return Resources.get(name);
	}
}
