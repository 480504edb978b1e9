package lorlenex.features;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteAllocator;
import com.shavenpuppy.jglib.util.XMLUtil;

import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.ThingWithLayers;

/**
 * A look made of several sprites and emitters, each at an offset. Loaded from
 * <code>&lt;layer appearance="name" x="0" y="0" layer="0" subLayer="0"/&gt;</code> and
 * <code>&lt;emitter emitter="name" x="0" y="0"/&gt;</code> children; x, y, layer and subLayer
 * default to 0.
 */
public class LayersFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/**
	 * One sprite of the look
	 */
	private static class Layer {
		String appearance;
		int x, y, layer, subLayer;
	}

	/**
	 * One emitter of the look
	 */
	private static class EmitterLayer {
		String emitter;
		int x, y;
	}

	/** The sprites, bottom first */
	private final List<Layer> layers = new ArrayList<Layer>();

	/** The emitters */
	private final List<EmitterLayer> emitters = new ArrayList<EmitterLayer>();

	/**
	 * Constructor for LayersFeature
	 */
	public LayersFeature(String name) {
		super(name);
		setAutoCreated();
	}

	@Override
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		// Layers are kept in document order; index i here is sprite i in createSprites and
		// updateLocation, so the two must stay in step.
		for (Element child : XMLUtil.getChildren(element, "layer")) {
			Layer l = new Layer();
			// No default: createSprites looks the appearance up by this name.
			l.appearance = XMLUtil.getString(child, "appearance");
			l.x = XMLUtil.getInt(child, "x", 0);
			l.y = XMLUtil.getInt(child, "y", 0);
			l.layer = XMLUtil.getInt(child, "layer", 0);
			l.subLayer = XMLUtil.getInt(child, "subLayer", 0);
			layers.add(l);
		}

		for (Element child : XMLUtil.getChildren(element, "emitter")) {
			EmitterLayer e = new EmitterLayer();
			e.emitter = XMLUtil.getString(child, "emitter");
			e.x = XMLUtil.getInt(child, "x", 0);
			e.y = XMLUtil.getInt(child, "y", 0);
			emitters.add(e);
		}
	}

	/**
	 * Allocates one sprite per layer, owned by owner, and hands them to owner.setSprites.
	 */
	public void createSprites(SpriteAllocator allocator, ThingWithLayers owner) {
		// Fresh sprites on every call; with no layer children the owner gets an empty array.
		Sprite[] sprite = new Sprite[layers.size()];
		for (int i = 0; i < sprite.length; i++) {
			Layer l = layers.get(i);
			sprite[i] = allocator.allocateSprite(owner);
			// A name that resolves to something other than an Appearance fails here with a
			// ClassCastException.
			sprite[i].setAppearance((Appearance) Resources.get(l.appearance));
			sprite[i].setLayer(l.layer);
			sprite[i].setSubLayer(l.subLayer);
		}
		owner.setSprites(sprite);
	}

	/**
	 * Places sprites made by createSprites at x, y plus each layer's offset. The sprites are not
	 * sorted by y, so ySortOffset is not used.
	 */
	public void updateLocation(Sprite[] sprite, float x, float y, float ySortOffset) {
		// sprite must come from createSprites on this feature; a longer array makes layers.get(i)
		// throw.
		for (int i = 0; i < sprite.length; i++) {
			sprite[i].setLocation(x + layers.get(i).x, y + layers.get(i).y);
		}
	}

	/**
	 * Spawns the emitters at x, y plus each one's offset.
	 */
	public Emitter[] createEmitters(Screen screen, float x, float y) {
		// With no emitter children an empty array comes back.
		Emitter[] emitter = new Emitter[emitters.size()];
		for (int i = 0; i < emitter.length; i++) {
			EmitterLayer e = emitters.get(i);
			emitter[i] = ((EmitterFeature) Resources.get(e.emitter)).spawn(screen);
			emitter[i].setLocation(x + e.x, y + e.y);
		}
		return emitter;
	}

	/**
	 * Moves emitters made by createEmitters to x, y plus each one's offset.
	 */
	public void updateEmitters(Emitter[] emitter, float x, float y) {
		// emitter must come from createEmitters on this feature; a longer array makes
		// emitters.get(i) throw.
		for (int i = 0; i < emitter.length; i++) {
			emitter[i].setLocation(x + emitters.get(i).x, y + emitters.get(i).y);
		}
	}
}
