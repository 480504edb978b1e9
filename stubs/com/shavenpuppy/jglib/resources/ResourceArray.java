/* Stand-in for com.shavenpuppy.jglib.resources.ResourceArray (the real engine cannot be had): a list of
 * resource names, looked up in the registry when read. */
package com.shavenpuppy.jglib.resources;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;

/**
 * An array of resources named by a comma-separated list (attribute {@code resources}).
 */
public class ResourceArray extends Feature {

	private static final long serialVersionUID = 1L;

	/** Comma-separated names */
	private String resources = "";

	public ResourceArray(String name) {
		super(name);
	}

	private String[] names() {
		return resources.trim().isEmpty() ? new String[0] : resources.split(",");
	}

	public int getNumResources() {
		return names().length;
	}

	/**
	 * @return the created resource at the index, or null when its name is unknown
	 */
	public Resource getResource(int index) {
		return Resources.get(names()[index].trim());
	}
}
