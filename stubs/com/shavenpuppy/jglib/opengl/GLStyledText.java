/* Stand-in for com.shavenpuppy.jglib.opengl.GLStyledText (the real engine cannot be had): holds text
 * and prints "text: <text>" when it changes; nothing is drawn. */
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * Text with styles (used as the game's console).
 */
public class GLStyledText {

	public static final int BOTTOM = GLTextArea.BOTTOM;

	/**
	 * Makes the styled pieces of text (nothing here).
	 */
	public static class DefaultStyledTextFactory {

		public DefaultStyledTextFactory(Object font, Object colour, Object style) {
		}
	}

	private String text;
	private final Rectangle bounds = new Rectangle();

	public void setBounds(int x, int y, int w, int h) {
		bounds.setBounds(x, y, w, h);
	}

	public void setFactory(DefaultStyledTextFactory factory) {
	}

	public void setVerticalAlignment(int verticalAlignment) {
	}

	/**
	 * Sets the text, printing it when it changes.
	 */
	public void setText(String text) {
		this.text = GLTextArea.changed(this.text, text);
	}

	public void render(SimpleRenderer renderer) {
	}
}
