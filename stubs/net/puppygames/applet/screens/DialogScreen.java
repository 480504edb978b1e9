/* Stand-in for net.puppygames.applet.screens.DialogScreen (the real engine cannot be had): a modal
 * question; prints "dialog: <title> | <message>"; area yes = option 0, cancel = option 1. */
package net.puppygames.applet.screens;

import net.puppygames.applet.Screen;

/**
 * A modal dialog on top of the other screens.
 */
public class DialogScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private transient Runnable callback;
	private int option = -1;

	public DialogScreen(String name) {
		super(name);
		modal = true;
	}

	/**
	 * Show the question; when a button is clicked the dialog closes and the callback runs.
	 */
	public void doModal(String title, String message, Runnable onClose) {
		System.out.println("dialog: " + title + " | " + message);
		callback = onClose;
		option = -1;
		open();
	}

	/**
	 * @return the button chosen: 0 yes, 1 cancel
	 */
	public int getOption() {
		return option;
	}

	@Override
	protected void onClicked(String id) {
		option = "yes".equals(id) ? 0 : 1;
		close(true);
		callback.run();
	}
}
