/* Stand-in for com.shavenpuppy.jglib.resources.MappedColor (the real engine cannot be had): a colour
 * loaded from XML as "r,g,b" or "r,g,b,a". */
package com.shavenpuppy.jglib.resources;

import java.io.Serializable;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * A colour loaded from XML.
 */
public class MappedColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Color color;

	public MappedColor(Color color) {
		this.color = color;
	}

	/**
	 * @return the colour
	 */
	public ReadableColor getColor() {
		return color;
	}
}
