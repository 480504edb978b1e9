/*
 * Adds a pair of buttons to the options screen that toggle swapped controls, showing one button at
 * a time to match the setting.
 */
package lorlenex;

/**
 * Options screen
 */
public class OptionsScreen extends net.puppygames.applet.screens.OptionsScreen {

	private static final long serialVersionUID = 1L;

	private static final String SWAPCONTROLS_ON = "swap_controls_on";
	private static final String SWAPCONTROLS_OFF = "swap_controls_off";

	public OptionsScreen(String elementName) {
		super(elementName);
	}

	@Override
	protected void onClicked(String s) {
		super.onClicked(s);
		// The on button shows while controls are swapped, so clicking it turns swapping off;
		// enableButtons then flips which button shows.
		if (SWAPCONTROLS_ON.equals(s)) {
			Lorlenex.setSwapControls(false);
			enableButtons();
		} else if (SWAPCONTROLS_OFF.equals(s)) {
			Lorlenex.setSwapControls(true);
			enableButtons();
		}
	}

	@Override
	protected void enableButtons() {
		super.enableButtons();
		getArea(SWAPCONTROLS_ON).init();
		getArea(SWAPCONTROLS_OFF).init();
		boolean controlsSwapped = Lorlenex.getSwapControls();
		setVisible(SWAPCONTROLS_ON, controlsSwapped);
		setVisible(SWAPCONTROLS_OFF, !controlsSwapped);
	}

}
