package lorlenex.animation;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.sprites.Command;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.XMLUtil;

import org.w3c.dom.Element;

import lorlenex.ThingWithLayers;
import lorlenex.features.LayersFeature;

/**
 * Command that sets the appearance layers of a sprite's owner
 */
public class LayersCommand extends Command {

	/** Serial version */
	private static final long serialVersionUID = 1L;

	/** Layers */
	private String layers;
	
	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.sprites.Command#execute(com.shavenpuppy.jglib.sprites.Sprite)
	 */
	public boolean execute(Sprite target) {
		// Advance past this command, whether or not the layers are found
		target.setSequence(target.getSequence() + 1);
		// The cast throws a ClassCastException if the named resource exists but is not a
		// LayersFeature.
		LayersFeature feature = (LayersFeature) Resources.get(layers);
		if (feature != null) {
			((ThingWithLayers) target.getOwner()).requestSetAppearance(feature);
			return false;
		} else {
			System.out.println("Failed to find layers "+layers);
		}
		// Reached only when no resource is registered under the name; the owner's appearance is
		// left unchanged.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.sprites.Command#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element e, Resource.Loader loader) throws Exception {
		layers = XMLUtil.getString(e, "layers");
	}

}
