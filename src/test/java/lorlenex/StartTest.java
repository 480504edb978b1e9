/*
 * Checks that starting and running one frame prints the title screen opening.
 */
package lorlenex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startOpensTheTitleScreen() {
		Play.start();
		Play.frames(1);
		assertTrue(Play.printed("screen open: title.screen"), Play.printed());
	}
}
