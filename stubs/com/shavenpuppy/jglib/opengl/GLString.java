/* Stand-in for com.shavenpuppy.jglib.opengl.GLString (the real engine cannot be had): holds a line of
 * text and prints "text: <text>" when it changes; nothing is drawn. */
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.resources.MappedColor;
import com.shavenpuppy.jglib.sprites.SimpleRenderer;

/**
 * A single line of text.
 */
public class GLString {

	/** Size of a character, for the bounds */
	private static final int CHAR_WIDTH = 8, CHAR_HEIGHT = 8;

	private String text;
	private int x, y;

	public GLString(int maxChars) {
	}

	/**
	 * Sets the text, printing it when it changes.
	 */
	public void setText(String text) {
		this.text = GLTextArea.changed(this.text, text);
	}

	public void setColour(MappedColor colour) {
	}

	public void setFont(GLFont font) {
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the bounds of the text, 8 by 8 units a character, in dest (allocated when null)
	 */
	public Rectangle getBounds(Rectangle dest) {
		if (dest == null) {
			dest = new Rectangle();
		}
		dest.setBounds(x, y, text == null ? 0 : text.length() * CHAR_WIDTH, CHAR_HEIGHT);
		return dest;
	}

	public void render(SimpleRenderer renderer) {
	}
}
