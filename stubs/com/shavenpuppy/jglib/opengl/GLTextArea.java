/* Stand-in for com.shavenpuppy.jglib.opengl.GLTextArea (the real engine cannot be had): holds text and
 * prints "text: <text>" when it changes; nothing is drawn. */
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A box of text.
 */
public class GLTextArea {

	public static final int TOP = 0, BOTTOM = 2;

	private String text;
	private final Rectangle bounds = new Rectangle();

	public void setVerticalAlignment(int verticalAlignment) {
	}

	public void setFont(GLFont font) {
	}

	/**
	 * Sets the text, printing it when it changes.
	 */
	public void setText(String text) {
		this.text = changed(this.text, text);
	}

	public void setBounds(ReadableRectangle bounds) {
		this.bounds.setBounds(bounds);
	}

	public void render(SimpleRenderer renderer) {
	}

	/**
	 * Prints "text: " and the new text, its lines joined by " / ", when it differs from the old and is
	 * not empty.
	 * @return the new text
	 */
	static String changed(String oldText, String newText) {
		if (newText != null && !newText.isEmpty() && !newText.equals(oldText)) {
			System.out.println("text: " + newText.replace("\n", " / "));
		}
		return newText;
	}
}
