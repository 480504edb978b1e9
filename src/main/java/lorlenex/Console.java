package lorlenex;

import java.util.ArrayList;
import java.util.List;

/**
 * The console at the bottom of the game screen: the last few lines written, the oldest scrolling
 * away every second.
 */
public class Console {

	/** Most lines shown */
	private static final int MAX_LINES = 5;

	/** Ticks between the oldest line scrolling away */
	private static final int SCROLL_RATE = 60;

	/** The lines shown, oldest first */
	private static final List<String> LINES = new ArrayList<String>();

	/** Ticks since the last line was written or scrolled away */
	private static int tick;

	/**
	 * Writes text, which may hold several lines split by \n
	 */
	public static void writeln(String text) {
		// String.split drops trailing empty strings, so a closing \n adds no blank line, while an
		// empty text still adds one empty line.
		for (String line : text.split("\n")) {
			LINES.add(line);
		}
		// Drop the oldest lines first, keeping at most MAX_LINES.
		while (LINES.size() > MAX_LINES) {
			LINES.remove(0);
		}
		// A fresh write restarts the count, so the newest line stays a full SCROLL_RATE ticks
		// before anything scrolls.
		tick = 0;
		show();
	}

	/**
	 * Scrolls the oldest line away every SCROLL_RATE ticks
	 */
	public static void tick() {
		// The count only runs while there are lines to scroll.
		if (!LINES.isEmpty() && ++tick >= SCROLL_RATE) {
			LINES.remove(0);
			tick = 0;
			show();
		}
	}

	private static void show() {
		GameScreen.getConsole().setText(String.join("\n", LINES));
	}
}
