/* Stand-in for net.puppygames.applet.screens.HiscoresScreen (the real engine cannot be had): the hiscore
 * table kept for the run (best 10); its lines print as "text: <rank>. <points>[ <mode>]" when they
 * change; its back button returns to the title. */
package net.puppygames.applet.screens;

import java.util.ArrayList;
import java.util.List;

import net.puppygames.applet.shared.Score;

/**
 * The hiscores screen.
 */
public class HiscoresScreen extends MenuScreen {

	private static final long serialVersionUID = 1L;

	private static final int SIZE = 10;

	/** The table, best first */
	private final List<Score> table = new ArrayList<Score>();

	/** The lines last shown */
	private final String[] lines = new String[SIZE];

	public HiscoresScreen(String name) {
		super(name);
	}

	/**
	 * Add the score (if any) to the table, and show the table.
	 * @param score a new score, or null just to view the table
	 */
	public static void show(Score score) {
		HiscoresScreen instance = get(HiscoresScreen.class);
		List<Score> table = instance.table;
		if (score != null) {
			int i = 0;
			while (i < table.size() && table.get(i).getPoints() >= score.getPoints()) {
				i++;
			}
			table.add(i, score);
			if (table.size() > SIZE) {
				table.remove(SIZE);
			}
		}
		instance.open();
		for (int i = 0; i < table.size(); i++) {
			Score s = table.get(i);
			String line = (i + 1) + ". " + s.getPoints() + (s.getMode() == null ? "" : " " + s.getMode());
			if (!line.equals(instance.lines[i])) {
				System.out.println("text: " + line);
				instance.lines[i] = line;
			}
		}
	}

	public static void hide() {
		get(HiscoresScreen.class).close(true);
	}
}
