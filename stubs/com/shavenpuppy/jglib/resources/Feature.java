/* Stand-in for com.shavenpuppy.jglib.resources.Feature (the real engine cannot be had): a plain
 * Resource that game features extend. */
package com.shavenpuppy.jglib.resources;

import com.shavenpuppy.jglib.Resource;

/**
 * A resource loaded from XML that describes a kind of thing.
 */
public class Feature extends Resource {

	private static final long serialVersionUID = 1L;

	public Feature() {
	}

	public Feature(String name) {
		super(name);
	}
}
