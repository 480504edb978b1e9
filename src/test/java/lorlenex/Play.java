package lorlenex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.puppygames.applet.Game;
import net.puppygames.applet.Launcher;
import net.puppygames.applet.MiniGame;

/**
 * Drives the program as the start does, for tests: its own preferences node and saved-game file,
 * typed input, frames stepped without sleeping, and what it prints.
 */
final class Play {

	/** Preferences node and saved game of this test run */
	static final String PREFS = "/lorlenex-test-" + ProcessHandle.current().pid();
	static final File SAVE;
	static {
		try {
			SAVE = File.createTempFile("lorlenex", ".save");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		SAVE.delete();
		SAVE.deleteOnExit();
		System.setProperty(Game.PREFS_PROPERTY, PREFS);
		System.setProperty(MiniGame.SAVE_PROPERTY, SAVE.getPath());
	}

	private static final PrintStream CONSOLE = System.out;
	private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	private Play() {
	}

	/**
	 * Forget the preferences and saved game, then start afresh at the title screen.
	 */
	static void start() {
		wipe();
		restart();
	}

	/**
	 * Start afresh at the title screen, keeping the preferences and saved game.
	 */
	static void restart() {
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				CONSOLE.write(b);
			}
		}, true));
		Launcher.start();
	}

	static void wipe() {
		try {
			Preferences.userRoot().node(PREFS).removeNode();
			Preferences.userRoot().flush();
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
		SAVE.delete();
	}

	/** Queue typed lines */
	static void type(String... lines) {
		for (String line : lines) {
			Launcher.input(line);
		}
	}

	/** Run n frames; false if the game exited */
	static boolean frames(int n) {
		for (int i = 0; i < n; i++) {
			if (!Launcher.frame()) {
				return false;
			}
		}
		return true;
	}

	/** Everything printed since the start */
	static String printed() {
		return printed.toString();
	}

	/** Whether this line was printed since the start */
	static boolean printed(String line) {
		return ("\n" + printed()).contains("\n" + line + "\n");
	}

	/** The running game state */
	static LorlenexGameState state() {
		return Lorlenex.getGameState();
	}
}
