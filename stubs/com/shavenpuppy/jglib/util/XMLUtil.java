/* Stand-in for com.shavenpuppy.jglib.util.XMLUtil (the real engine cannot be had): DOM helpers. */
package com.shavenpuppy.jglib.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading XML elements.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * @return the direct child elements with the tag
	 */
	public static List<Element> getChildren(Element element, String tag) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				ret.add((Element) n);
			}
		}
		return ret;
	}

	/**
	 * @return the attribute, or null when absent
	 */
	public static String getString(Element element, String attribute) {
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
	}

	public static int getInt(Element element, String attribute, int defaultValue) {
		return element.hasAttribute(attribute) ? Integer.parseInt(element.getAttribute(attribute).trim()) : defaultValue;
	}

	/**
	 * @return the element's text, or the default when it has none
	 */
	public static String getText(Element element, String defaultValue) {
		String text = element.getTextContent().trim();
		return text.isEmpty() ? defaultValue : text;
	}
}
