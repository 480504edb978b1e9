/* Stand-in for net.puppygames.applet.Area (the real engine cannot be had): one button, label or region
 * of a screen, loaded from an <area> element (id, group, bounds="x,y,w,h", text, visible, enabled);
 * prints "text: <text>" when its text changes. */
package net.puppygames.applet;

import java.io.Serializable;

import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;
import org.w3c.dom.Element;

import com.shavenpuppy.jglib.sprites.Appearance;

/**
 * An element of a screen.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String group;
	private final Rectangle bounds = new Rectangle();
	private String text;
	private boolean visible, enabled;

	Area(Element element) {
		id = element.getAttribute("id");
		group = element.hasAttribute("group") ? element.getAttribute("group") : null;
		if (element.hasAttribute("bounds")) {
			String[] b = element.getAttribute("bounds").split(",");
			bounds.setBounds(Integer.parseInt(b[0].trim()), Integer.parseInt(b[1].trim()), Integer.parseInt(b[2].trim()), Integer.parseInt(b[3].trim()));
		}
		text = element.hasAttribute("text") ? element.getAttribute("text") : null;
		visible = !"false".equals(element.getAttribute("visible"));
		enabled = !"false".equals(element.getAttribute("enabled"));
	}

	String getId() {
		return id;
	}

	String getGroup() {
		return group;
	}

	/**
	 * Re-initialise the area after its state was toggled (nothing to redo here).
	 */
	public void init() {
	}

	public ReadableRectangle getBounds() {
		return bounds;
	}

	public void setAlpha(int alpha) {
	}

	/**
	 * Sets the text, printing it when it changes.
	 */
	public void setText(String newText) {
		if (newText != null && !newText.isEmpty() && !newText.equals(text)) {
			System.out.println("text: " + newText);
		}
		text = newText;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Shows or hides the area; a hidden area with text that is shown prints its text, as the text on
	 * screen changes.
	 */
	public void setVisible(boolean visible) {
		if (visible && !this.visible && text != null && !text.isEmpty()) {
			System.out.println("text: " + text);
		}
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMouseOffAppearance(Appearance appearance) {
	}

	public void setMouseOnAppearance(Appearance appearance) {
	}

	/**
	 * @return whether a pad made the click: a typed click is made by the pad that holds player 1, if
	 * any, else by the mouse
	 */
	public boolean wasClickedByController() {
		return getClickedByController() != -1;
	}

	/**
	 * @return the pad that made the click, or -1 for the mouse
	 */
	public int getClickedByController() {
		return Game.getMyControllerIndex(1);
	}
}
