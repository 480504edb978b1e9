/* Stand-in for net.puppygames.steam.NotificationPosition (the real library cannot be had). */
package net.puppygames.steam;

/**
 * Where Steam shows its overlay notifications.
 */
public enum NotificationPosition {
	TopRight
}
