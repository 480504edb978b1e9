/* Stand-in for net.puppygames.steam.Steam (the real library cannot be had): Steam is always created
 * and running; each achievement set is printed as "achievement: <id>". */
package net.puppygames.steam;

/**
 * Access to Steam.
 */
public class Steam {

	/** The overlay settings */
	public static class Utils {

		public void setOverlayNotificationPosition(NotificationPosition position) {
		}
	}

	/** The player's statistics and achievements */
	public static class UserStats {

		public void requestCurrentStats() throws SteamException {
		}

		/**
		 * Prints "achievement: " and the id.
		 */
		public void setAchievement(String id) throws SteamException {
			System.out.println("achievement: " + id);
		}

		public void storeStats() throws SteamException {
		}
	}

	private static final Utils UTILS = new Utils();
	private static final UserStats USER_STATS = new UserStats();

	private Steam() {
	}

	public static boolean isCreated() {
		return true;
	}

	public static boolean isSteamRunning() {
		return true;
	}

	public static Utils getUtils() {
		return UTILS;
	}

	public static UserStats getUserStats() {
		return USER_STATS;
	}
}
