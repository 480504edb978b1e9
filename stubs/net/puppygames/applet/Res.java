/* Stand-in for net.puppygames.applet.Res (the real engine cannot be had): the engine's own resources,
 * the three fonts, named by the fields bigFont, smallFont and tinyFont. */
package net.puppygames.applet;

import com.shavenpuppy.jglib.opengl.GLFont;
import com.shavenpuppy.jglib.resources.Feature;

/**
 * Engine resources; the game extends it.
 */
public class Res extends Feature {

	private static final long serialVersionUID = 1L;

	/** The registered instance */
	static Res instance;

	private String bigFont = "bigfont.glfont";
	private String smallFont = "smallfont.glfont";
	private String tinyFont = "tinyfont.glfont";

	private transient GLFont bigFontResource;
	private transient GLFont smallFontResource;
	private transient GLFont tinyFontResource;

	@Override
	protected void doRegister() {
		super.doRegister();
		instance = this;
	}

	public static GLFont getBigFont() {
		return instance.bigFontResource;
	}

	public static GLFont getSmallFont() {
		return instance.smallFontResource;
	}

	public static GLFont getTinyFont() {
		return instance.tinyFontResource;
	}
}
