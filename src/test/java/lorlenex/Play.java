package lorlenex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.puppygames.applet.Game;
import net.puppygames.applet.Launcher;
import net.puppygames.applet.MiniGame;

import lorlenex.entities.Gidrah;
import lorlenex.entities.Player;
import lorlenex.entities.Saucer;
import lorlenex.entities.Turret;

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
			// Only a fresh name is wanted: the file is deleted at once, so each run starts with no
			// saved game
			SAVE = File.createTempFile("lorlenex", ".save");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		SAVE.delete();
		SAVE.deleteOnExit();
		// Set in the static initialiser, so before any method of this class starts the program
		System.setProperty(Game.PREFS_PROPERTY, PREFS);
		System.setProperty(MiniGame.SAVE_PROPERTY, SAVE.getPath());
		// Wiped again at exit so the node does not outlive the run
		Runtime.getRuntime().addShutdownHook(new Thread(Play::wipe));
	}

	/**
	 * The real console, kept before System.out is replaced
	 */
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
		// A new buffer on each restart, so printed() covers only this run
		printed = new ByteArrayOutputStream();
		// Each byte goes to the buffer and to the real console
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
			// Writes the node's removal through to the backing store
			Preferences.userRoot().flush();
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
		SAVE.delete();
	}

	/**
	 * Start afresh and begin a game with pad 0's start button, running until its player is in play.
	 */
	static LorlenexGameState game() {
		start();
		type("pad 0 press 7", "wait 2", "pad 0 release 7");
		frames(3);
		// In play once the player can collide
		while (!state().getPlayer().canCollide()) {
			frames(1);
		}
		return state();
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
		// Newlines on both sides match whole lines only: "text: 5" does not match "text: 50"; the
		// added leading newline lets the first line match
		return ("\n" + printed()).contains("\n" + line + "\n");
	}

	/** The running game state */
	static LorlenexGameState state() {
		return Lorlenex.getGameState();
	}

	/** The game state's entities (what a player sees on screen) */
	@SuppressWarnings("unchecked")
	static List<Entity> entities() {
		try {
			Field f = LorlenexGameState.class.getDeclaredField("entities");
			f.setAccessible(true);
			// A copy, so callers can loop over it while frames change the list
			return new ArrayList<>((List<Entity>) f.get(state()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Play with pad 0 as a steady player would until done or out of frames: each frame it aims at a
	 * saucer, or else at the nearest gidrah or turret (not a boss's body); the shields are kept at 3
	 * at least. False if not done.
	 */
	static boolean fight(BooleanSupplier done, int frames) {
		for (int f = 0; f < frames; f++) {
			if (done.getAsBoolean()) {
				return true;
			}
			Player p = state().getPlayer();
			state().setShields(Math.max(3, state().getShields()));
			Entity target = null;
			float best = Float.MAX_VALUE;
			for (Entity e : entities()) {
				// && binds tighter than ||: the boss check applies to gidrahs only, while every
				// kind must be active, collidable and not ruined
				if (e.isActive() && e.canCollide() && !e.isRuined() && (e instanceof Gidrah && !((Gidrah) e).isBoss() || e instanceof Turret || e instanceof Saucer)) {
					// A saucer counts as nearer by the scale, so it wins over a gidrah or turret
					// less than that much closer
					float d = e.getDistanceTo(p.getCollisionX(), p.getCollisionY()) - (e instanceof Saucer ? Game.getScale() : 0);
					if (d < best) {
						best = d;
						target = e;
					}
				}
			}
			if (target == null) {
				type("pad 0 aim 0 0");
			} else {
				double a = Math.atan2(target.getCollisionY() - p.getCollisionY(), target.getCollisionX() - p.getCollisionX());
				// Locale.ROOT keeps a dot as the decimal sign; sin is negated as in PlayTest.stick
				type(String.format(Locale.ROOT, "pad 0 aim %.3f %.3f", Math.cos(a), -Math.sin(a)));
			}
			frames(1);
		}
		// Checked once more after the last frame
		return done.getAsBoolean();
	}
}
