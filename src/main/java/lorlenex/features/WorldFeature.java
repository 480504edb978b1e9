/*
 * Holds the GidrahFeature resources for one world in five arrays: a general list plus drone,
 * support, exotic and spawned groups. Each registered instance is added to a static list, so a
 * world can be fetched by its registration index. Lookup by name scans four of the groups in a
 * fixed order. Each random picker walks one group cyclically and counts down a random number of
 * entries that the base gidrah does not exclude.
 */
package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.ResourceArray;
import com.shavenpuppy.jglib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Gidrah that appear in a perticular world
 */
public class WorldFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance; doRegister appends to it and getWorld reads from it, so
	 * registration order fixes each world's index.
	 */
	private static final List<WorldFeature> WORLDS = new ArrayList<WorldFeature>();

	private ResourceArray gidrahs;
	private ResourceArray drone;
	private ResourceArray support;
	private ResourceArray exotic;
	private ResourceArray spawned;

	public WorldFeature(String name) {
		super(name);

		setAutoCreated();
	}

	public GidrahFeature getGidrah(int idx) {
		return (GidrahFeature) gidrahs.getResource(idx);
	}

	public GidrahFeature getGidrahByName(String name) {
		// Searches drone, then support, exotic and spawned, and the first match wins. A name
		// present in two groups therefore resolves to the earlier group, and the general gidrahs
		// array is never searched. Each loop starts i at -1 and pre-increments, so it visits 0 to
		// n-1.
		for (int i = -1; ++i < drone.getNumResources();) {
			final GidrahFeature gf = (GidrahFeature) drone.getResource(i);
			if (gf.getName().contentEquals(name)) {
				return gf;
			}
		}

		for (int i = -1; ++i < support.getNumResources();) {
			final GidrahFeature gf = (GidrahFeature) support.getResource(i);
			if (gf.getName().contentEquals(name)) {
				return gf;
			}
		}

		for (int i = -1; ++i < exotic.getNumResources();) {
			final GidrahFeature gf = (GidrahFeature) exotic.getResource(i);
			if (gf.getName().contentEquals(name)) {
				return gf;
			}
		}

		for (int i = -1; ++i < spawned.getNumResources();) {
			final GidrahFeature gf = (GidrahFeature) spawned.getResource(i);
			if (gf.getName().contentEquals(name)) {
				return gf;
			}
		}

		// With assertions disabled, a missing name falls through to null.
		assert false : "could not get a gidrah called " + name;
		return null;
	}

	public GidrahFeature getDroneGidrah(int idx) {
		return (GidrahFeature) drone.getResource(idx);
	}

	public GidrahFeature getSupportGidrah(int idx) {
		return (GidrahFeature) support.getResource(idx);
	}

	public GidrahFeature getExoticGidrah(int idx) {
		return (GidrahFeature) exotic.getResource(idx);
	}

	public int getNumGidrahs() {
		return gidrahs.getNumResources();
	}

	public int getNumDroneGidrahs() {
		return drone.getNumResources();
	}

	public int getNumSupportGidrahs() {
		return support.getNumResources();
	}

	public int getNumExoticGidrahs() {
		return exotic.getNumResources();
	}

	@Override
	protected void doRegister() {
		WORLDS.add(this);
	}

	public static WorldFeature getWorld(int idx) {
		// The index wraps modulo the count, e.g. with 3 worlds idx 4 gives world 1. At least one
		// world must be registered and idx must not be negative.
		return WORLDS.get(idx % WORLDS.size());
	}

	public GidrahFeature getNonExcludedDroneGidrah(GidrahFeature base) {
		// c comes from Util.random(1, 10). The walk starts at index 0 and wraps, and only
		// non-excluded entries decrement c. With drone [A,B,C] and nothing excluded, c=3 returns C
		// and c=5 wraps round to B. p caps the walk at 100 steps, after which null is returned,
		// e.g. when every entry is excluded.
		int c = Util.random(1, 10);
		int p = 100;
		int i = -1;
		do {
			i++;
			if (i == drone.getNumResources()) {
				i = 0;
			}
			GidrahFeature rv = (GidrahFeature) drone.getResource(i);
			if (!base.isExcluded(rv)) {
				c--;
				if (c == 0) {
					return rv;
				}
			}
		} while (--p > 0);

		return null;
	}

	public GidrahFeature getNonExcludedSupportGidrah(GidrahFeature base) {
		// Same walk as the drone picker, over the support group.
		int c = Util.random(1, 10);
		int p = 100;
		int i = -1;
		do {
			i++;
			if (i == support.getNumResources()) {
				i = 0;
			}
			GidrahFeature rv = (GidrahFeature) support.getResource(i);
			if (!base.isExcluded(rv)) {
				c--;
				if (c == 0) {
					return rv;
				}
			}
		} while (--p > 0);

		return null;
	}

	public GidrahFeature getNonExcludedExoticGidrah(GidrahFeature base) {
		// Same walk as the drone picker, over the exotic group.
		int c = Util.random(1, 10);
		int p = 100;
		int i = -1;
		do {
			i++;
			if (i == exotic.getNumResources()) {
				i = 0;
			}
			GidrahFeature rv = (GidrahFeature) exotic.getResource(i);
			if (!base.isExcluded(rv)) {
				c--;
				if (c == 0) {
					return rv;
				}
			}
		} while (--p > 0);

		return null;
	}
}
