/* Stand-in for net.puppygames.applet.ControllerType (the real engine cannot be had): the kind of pad in
 * a controller slot. */
package net.puppygames.applet;

/**
 * Kind of controller.
 */
public enum ControllerType {
	NONE,
	GAMEPAD
}
