/* Stand-in for net.puppygames.steam.SteamException (the real library cannot be had): never thrown. */
package net.puppygames.steam;

/**
 * A failed Steam call.
 */
public class SteamException extends Exception {

	private static final long serialVersionUID = 1L;
}
