/* Stand-in for com.shavenpuppy.jglib.Resources (the real engine cannot be had): the registry by name,
 * and the loading of a resources.xml document into it. */
package com.shavenpuppy.jglib;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.shavenpuppy.jglib.resources.MappedColor;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.resources.ResourceArray;
import com.shavenpuppy.jglib.util.XMLUtil;

/**
 * The registry of resources by name, in registration order.
 */
public class Resources {

	static final Map<String, Resource> registry = new LinkedHashMap<String, Resource>();

	private Resources() {
	}

	/**
	 * @return the named resource, created on first get, or null for an unknown name
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String name) {
		Resource r = registry.get(name);
		if (r != null) {
			r.create();
		}
		return (T) r;
	}

	/**
	 * Loads a resources document: each child of the root is built, loaded and registered in document
	 * order; then references are resolved and the auto-created resources are created.
	 */
	public static void load(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		Resource.Loader loader = new Resource.Loader();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				loader.load((Element) n);
			}
		}
		for (Runnable r : loader.later) {
			r.run();
		}
		for (Resource r : loader.built) {
			if (r.autoCreated) {
				r.create();
			}
		}
	}

	static Resource build(Element element, Resource.Loader loader) throws Exception {
		Class<?> c = Class.forName(element.getAttribute("class"));
		String name = XMLUtil.getString(element, "name");
		Resource r;
		try {
			Constructor<?> k = c.getDeclaredConstructor(String.class);
			k.setAccessible(true);
			r = (Resource) k.newInstance(name);
		} catch (NoSuchMethodException e) {
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			r = (Resource) k.newInstance();
			r.name = name;
		}
		r.load(element, loader);
		loader.built.add(r);
		if (name != null) {
			registry.put(name, r);
			r.doRegister();
		}
		return r;
	}

	/** The non-static, non-synthetic fields of r's classes below Resource, made accessible */
	static List<Field> fields(Resource r) {
		List<Field> ret = new ArrayList<Field>();
		for (Class<?> c = r.getClass(); c != Resource.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					ret.add(f);
				}
			}
		}
		return ret;
	}

	static void fill(Resource r, Element element, Resource.Loader loader) throws Exception {
		for (Field f : fields(r)) {
			if (Modifier.isFinal(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
				continue;
			}
			if (element.hasAttribute(f.getName())) {
				set(r, f, element.getAttribute(f.getName()), loader);
				continue;
			}
			for (Element child : XMLUtil.getChildren(element, f.getName())) {
				if (child.hasAttribute("class") && f.getType().isAssignableFrom(Class.forName(child.getAttribute("class")))) {
					f.set(r, loader.load(child));
					break;
				}
			}
		}
	}

	private static void set(Resource r, Field f, String value, Resource.Loader loader) throws Exception {
		Class<?> t = f.getType();
		if (t == int.class) {
			f.setInt(r, Integer.parseInt(value.trim()));
		} else if (t == float.class) {
			f.setFloat(r, Float.parseFloat(value.trim()));
		} else if (t == boolean.class) {
			f.setBoolean(r, Boolean.parseBoolean(value.trim()));
		} else if (t == String.class) {
			f.set(r, value);
		} else if (t.isEnum()) {
			for (Object o : t.getEnumConstants()) {
				if (((Enum<?>) o).name().equalsIgnoreCase(value.trim())) {
					f.set(r, o);
				}
			}
		} else if (t == int[].class) {
			f.set(r, ints(value));
		} else if (t == Color.class) {
			f.set(r, color(ints(value)));
		} else if (t == MappedColor.class) {
			f.set(r, new MappedColor(color(ints(value))));
		} else if (t == Point.class) {
			int[] a = ints(value);
			f.set(r, new Point(a[0], a[1]));
		} else if (t == Range.class) {
			String[] s = value.split(",");
			f.set(r, new Range(Float.parseFloat(s[0].trim()), Float.parseFloat(s[s.length - 1].trim())));
		} else if (t == ResourceArray.class) {
			ResourceArray a = new ResourceArray(null);
			Field names = ResourceArray.class.getDeclaredField("resources");
			names.setAccessible(true);
			names.set(a, value);
			f.set(r, a);
		} else {
			// A reference to a resource by name, resolved once the whole document is loaded
			loader.later.add(() -> {
				Resource o = registry.get(value);
				if (t.isInstance(o)) {
					try {
						f.set(r, o);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				} else {
					System.err.println("No resource " + value + " for " + f);
				}
			});
		}
	}

	private static int[] ints(String value) {
		String[] s = value.split(",");
		int[] ret = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			ret[i] = Integer.parseInt(s[i].trim());
		}
		return ret;
	}

	private static Color color(int[] a) {
		return new Color(a[0], a[1], a[2], a.length > 3 ? a[3] : 255);
	}
}
