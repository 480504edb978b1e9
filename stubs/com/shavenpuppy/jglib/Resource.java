/* Stand-in for com.shavenpuppy.jglib.Resource (the real engine cannot be had): a named resource with
 * the load / register / create / destroy lifecycle; the base load and doCreate do the reflection work. */
package com.shavenpuppy.jglib;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base of every resource. A registered resource serializes by name.
 */
public abstract class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Registered name, or null */
	String name;

	/** Created and not yet destroyed */
	private transient boolean created;

	/** Created by the registry once the whole document is loaded */
	transient boolean autoCreated;

	/**
	 * Builds resources from elements of one document. References by name are resolved at the end.
	 */
	public static class Loader {

		/** Work left until the whole document is loaded */
		final List<Runnable> later = new ArrayList<Runnable>();

		/** Every resource built, in document order */
		final List<Resource> built = new ArrayList<Resource>();

		Loader() {
		}

		/**
		 * Builds and loads the resource of the class named by the element's class attribute (registered
		 * when it has a name attribute).
		 */
		public Resource load(Element element) throws Exception {
			return Resources.build(element, this);
		}
	}

	protected Resource() {
	}

	protected Resource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isCreated() {
		return created;
	}

	public void create() {
		if (created) {
			return;
		}
		created = true;
		doCreate();
	}

	public void destroy() {
		if (!created) {
			return;
		}
		doDestroy();
		created = false;
	}

	/**
	 * Marks the resource as part of another (nothing depends on it here).
	 */
	protected void setSubResource(boolean subResource) {
	}

	protected void setAutoCreated() {
		autoCreated = true;
	}

	/**
	 * Fills the fields from the element's attributes and from child elements that name a class.
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		Resources.fill(this, element, loader);
	}

	/**
	 * Creates the resources held in fields, then fills each transient field from the String field whose
	 * name is its longest prefix (followed by an upper-case letter), when that names a resource of the
	 * field's type.
	 */
	protected void doCreate() {
		try {
			List<Field> strings = new ArrayList<Field>();
			List<Field> transients = new ArrayList<Field>();
			for (Field f : Resources.fields(this)) {
				if (Modifier.isTransient(f.getModifiers())) {
					transients.add(f);
				} else if (f.getType() == String.class) {
					strings.add(f);
				} else if (f.get(this) instanceof Resource) {
					((Resource) f.get(this)).create();
				}
			}
			for (Field t : transients) {
				Field best = null;
				for (Field s : strings) {
					String sn = s.getName(), tn = t.getName();
					if (tn.length() > sn.length() && tn.startsWith(sn) && Character.isUpperCase(tn.charAt(sn.length()))
							&& (best == null || sn.length() > best.getName().length())) {
						best = s;
					}
				}
				if (best != null && best.get(this) != null) {
					Object o = Resources.get((String) best.get(this));
					if (t.getType().isInstance(o)) {
						t.set(this, o);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	protected void doDestroy() {
	}

	protected void doRegister() {
	}

	protected void doDeregister() {
	}

	/** A registered resource is written as its name */
	protected Object writeReplace() {
		return name != null && Resources.registry.get(name) == this ? new ByName(name) : this;
	}

	/** The serialized form of a registered resource */
	private static class ByName implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;

		ByName(String name) {
			this.name = name;
		}

		private Object readResolve() {
			return Resources.get(name);
		}
	}
}
