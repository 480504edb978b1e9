/* Stand-in for net.puppygames.applet.Screen (the real engine cannot be had): a named screen resource
 * with areas from its <area> child elements; open/close, blocking, clicks, and per-frame ticks of its
 * effects, tickables and tickable objects; prints "screen open: <name>" / "screen close: <name>". */
package net.puppygames.applet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteAllocator;
import com.shavenpuppy.jglib.util.XMLUtil;

import net.puppygames.applet.effects.Effect;

/**
 * A screen. Opening a screen closes the other open screens, unless it is modal (attribute
 * modal="true"): a modal screen opens on top and blocks the screens below it.
 */
public abstract class Screen extends Feature implements SpriteAllocator {

	private static final long serialVersionUID = 1L;

	/** The open screens, in opening order */
	private static final List<Screen> OPEN = new ArrayList<Screen>();

	/** Opens on top of the other screens instead of closing them */
	protected boolean modal;

	private transient Map<String, Area> areas = new LinkedHashMap<String, Area>();
	private transient List<Effect> effects = new ArrayList<Effect>();
	private transient List<Tickable> tickables = new ArrayList<Tickable>();
	private transient List<TickableObject> objects = new ArrayList<TickableObject>();

	public Screen(String name) {
		super(name);
	}

	/**
	 * Loads the fields, then the areas from the &lt;area&gt; child elements.
	 */
	@Override
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);
		for (Element child : XMLUtil.getChildren(element, "area")) {
			Area area = new Area(child);
			areas.put(area.getId(), area);
		}
	}

	@Override
	protected void doCreate() {
		super.doCreate();
		doCreateScreen();
	}

	/**
	 * Close every screen, for a new start: a game left running is cleaned up with its screen.
	 */
	static void reset() {
		for (int i = OPEN.size(); --i >= 0;) {
			OPEN.get(i).close(true);
		}
	}

	/**
	 * Show the screen: creates it if need be, closes the others (unless modal), then onOpen.
	 */
	public void open() {
		if (OPEN.contains(this)) {
			return;
		}
		create();
		if (!modal) {
			for (int i = OPEN.size(); --i >= 0;) {
				OPEN.get(i).close(true);
			}
		}
		OPEN.add(this);
		System.out.println("screen open: " + getName());
		onOpen();
	}

	/**
	 * Close the screen: doCleanup, and its effects are removed.
	 * @param immediately (there are no transitions)
	 */
	public void close(boolean immediately) {
		if (!OPEN.remove(this)) {
			return;
		}
		System.out.println("screen close: " + getName());
		doCleanup();
		for (Effect effect : new ArrayList<Effect>(effects)) {
			effect.remove();
		}
		tickables.clear();
		objects.clear();
	}

	/**
	 * Emergency reset: close at once, and show the title screen if nothing else is open.
	 */
	public void panic() {
		close(true);
		if (OPEN.isEmpty()) {
			MiniGame.showTitleScreen();
		}
	}

	public boolean isOpen() {
		return OPEN.contains(this);
	}

	public boolean isOpening() {
		return false;
	}

	/**
	 * @return true if a screen opened later is on top of this one
	 */
	public boolean isBlocked() {
		int i = OPEN.indexOf(this);
		return i != -1 && i < OPEN.size() - 1;
	}

	/**
	 * @return the area, or null
	 */
	public Area getArea(String id) {
		return areas.get(id);
	}

	public void setVisible(String id, boolean visible) {
		getArea(id).setVisible(visible);
	}

	public void setEnabled(String id, boolean enabled) {
		getArea(id).setEnabled(enabled);
	}

	public void setGroupVisible(String group, boolean visible) {
		for (Area area : areas.values()) {
			if (group.equals(area.getGroup())) {
				area.setVisible(visible);
			}
		}
	}

	public void setGroupAlpha(String group, int alpha) {
		for (Area area : areas.values()) {
			if (group.equals(area.getGroup())) {
				area.setAlpha(alpha);
			}
		}
	}

	public int getWidth() {
		return Game.getWidth();
	}

	public int getHeight() {
		return Game.getHeight();
	}

	public int getMouseX() {
		return 0;
	}

	public int getMouseY() {
		return 0;
	}

	public boolean isCentred() {
		return false;
	}

	public boolean isCentredX() {
		return false;
	}

	public boolean isCentredY() {
		return false;
	}

	protected float logicalXtoPhysicalX(float x) {
		return x;
	}

	protected float logicalYtoPhysicalY(float y) {
		return y;
	}

	protected float logicalWtoPhysicalW(float w) {
		return w;
	}

	protected float logicalHtoPhysicalH(float h) {
		return h;
	}

	@Override
	public Sprite allocateSprite(Object owner) {
		return new Sprite(owner);
	}

	/**
	 * The screen ticks the tickable each tick, and updates it each frame, until it is not active.
	 */
	public void addTickable(Tickable tickable) {
		tickables.add(tickable);
	}

	/**
	 * Called by Effect.spawn.
	 */
	public void addEffect(Effect effect) {
		effects.add(effect);
	}

	/**
	 * Called by Effect.remove.
	 */
	public void removeEffect(Effect effect) {
		effects.remove(effect);
	}

	void addObject(TickableObject object) {
		objects.add(object);
	}

	void removeObject(TickableObject object) {
		objects.remove(object);
	}

	/**
	 * One frame for every open screen, in opening order: doTick, then its effects and tickables tick;
	 * then doUpdate, its tickables update, and its effects and tickable objects render.
	 */
	static void frame() {
		for (Screen screen : new ArrayList<Screen>(OPEN)) {
			if (screen.isOpen()) {
				screen.doTick();
				for (Effect effect : new ArrayList<Effect>(screen.effects)) {
					effect.tick();
				}
				for (Tickable tickable : new ArrayList<Tickable>(screen.tickables)) {
					if (tickable.isActive()) {
						tickable.tick();
					} else {
						screen.tickables.remove(tickable);
					}
				}
			}
		}
		for (Screen screen : new ArrayList<Screen>(OPEN)) {
			if (screen.isOpen()) {
				screen.doUpdate();
				for (Tickable tickable : new ArrayList<Tickable>(screen.tickables)) {
					tickable.update();
				}
				for (Effect effect : new ArrayList<Effect>(screen.effects)) {
					effect.render();
				}
				for (TickableObject object : new ArrayList<TickableObject>(screen.objects)) {
					object.render();
				}
			}
		}
	}

	/**
	 * @return the topmost open screen holding a visible, enabled area of that id, or null
	 */
	static Screen findClickable(String id) {
		for (int i = OPEN.size(); --i >= 0;) {
			Area area = OPEN.get(i).getArea(id);
			if (area != null && area.isVisible() && area.isEnabled()) {
				return OPEN.get(i);
			}
		}
		return null;
	}

	/**
	 * Called once, after the areas exist, before the first onOpen.
	 */
	protected void doCreateScreen() {
	}

	protected void onOpen() {
	}

	protected void doTick() {
	}

	protected void doUpdate() {
	}

	protected void preRender() {
	}

	protected void postRender() {
	}

	protected void onResized() {
	}

	protected void doCleanup() {
	}

	/**
	 * A visible, enabled area was clicked.
	 */
	protected void onClicked(String id) {
	}
}
