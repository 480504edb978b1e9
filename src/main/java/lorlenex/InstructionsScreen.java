/*
 * Shows only the controls text that matches the current swap-controls setting.
 */
package lorlenex;

/**
 * Instructions
 */
public class InstructionsScreen extends net.puppygames.applet.screens.InstructionsScreen {

	private static final long serialVersionUID = 1L;

	private static final String CONTROLS = "controlsText";
	private static final String ALT_CONTROLS = "controlsTextSwapped";

	public InstructionsScreen(String name) {
		super(name);
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		// This runs after the superclass has opened the screen, and exactly one of the two text
		// areas is left visible.
		boolean altControls = Lorlenex.getSwapControls();
		setVisible(CONTROLS, !altControls);
		setVisible(ALT_CONTROLS, altControls);
	}

}
