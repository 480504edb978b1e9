/*
 * Loads from XML a row of bar animation names, spacing, layer, scale, optional anchors and price
 * settings, then spawns ShowPowerDisplay instances that draw the row as sprites on a screen.
 * doCreate must resolve the bar names to Animation resources before spawn is called, because
 * setUsed reads them. Each spawned display keeps its own sprites, price text and top-left
 * position. spawn runs init, then setLocation, then setUsed(0), and that order matters because
 * setLocation moves the sprites and price text that init creates. A priceWidth of -1 turns off
 * every price-related call.
 */
package lorlenex;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.opengl.GLString;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.MappedColor;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.SimpleRenderer;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Anchor;
import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;
import org.w3c.dom.Element;

/**
 * A feature for displaying in the shop: a row of bars with an optional price.
 */
public class ShopPowerDisplayFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** The bar animations */
	private String[] barAnimation;
	/** The unused animation */
	private String unusedAnimation;
	/** The un-checked animation */
	private String uncheckedAnimation;
	/** The distance between bars */
	private int gap;
	/** The gap after the first bar */
	private int checkGap;
	/** The location */
	private Point location;
	/** The layer */
	private int layer;
	/** Price display field width; -1 for no price */
	private int priceWidth;
	/** Sprite offset */
	private Point offset;
	/** Scale */
	private float scale;
	/** Anchor set */
	private ArrayList<Anchor> anchors;
	/** Price color */
	private MappedColor priceColor;
	/** Price color when mouse hover */
	private MappedColor priceOnColor;
	/** Price color when disabled */
	private MappedColor priceDisabledColor;

	/**
	 * For persistence
	 */
	public ShopPowerDisplayFeature() {
		setAutoCreated();
	}

	/**
	 * @param name
	 */
	public ShopPowerDisplayFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * The bar animations, as resources
	 */
	private transient Animation[] barAnimationResource;

	/**
	 * The unused animation, as a resource
	 */
	private transient Animation unusedAnimationResource;

	/**
	 * The unchecked animation, as a resource
	 */
	private transient Animation uncheckedAnimationResource;
	/*
	 * (non-Javadoc)
	 * @see com.shavenpuppy.jglib.resources.Feature#load(org.w3c.dom.Element,
	 * com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		// Each bar child element's text names one animation, in document order, and the count of
		// bar elements sets how many sprites each spawned display allocates.
		List<Element> bars = XMLUtil.getChildren(element, "bar");
		barAnimation = new String[bars.size()];
		int count = 0;
		for (Element barElement : bars) {
			barAnimation[count++] = XMLUtil.getText(barElement, "--missing bar animation--");
		}

		// With no offset given, the sprite offset defaults to zero so setLocation can always add it.
		if (offset == null) {
			offset = new Point();
		}

		List<Element> anchorElements = XMLUtil.getChildren(element, "anchor");
		// anchors stays null when no anchor element is present, and onResized then falls back to
		// centring from location.
		if (anchorElements.size() > 0) {
			anchors = new ArrayList<Anchor>(anchorElements.size());
			for (Element anchorChild : anchorElements) {
				Anchor anchor = (Anchor) loader.load(anchorChild);
				anchors.add(anchor);
			}
		}

	}

	protected void doCreate() {
		super.doCreate();
		// Names are looked up once here, and the array indexes match barAnimation, so sprite i of
		// a display shows barAnimationResource[i] when it counts as used.
		barAnimationResource = new Animation[barAnimation.length];
		for (int i = 0; i < barAnimation.length; i++) {
			barAnimationResource[i] = (Animation) Resources.get(barAnimation[i]);
		}
	}

	/**
	 * Create an instance of this feature
	 * @return a new instance
	 */
	public ShowPowerDisplay spawn(Screen screen) {
		ShowPowerDisplay ret = new ShowPowerDisplay() {
			Sprite[] sprite;
			GLString priceString;
			int x, y;
			// Starts at -1 so the first setUsed(0) from spawn never takes the early return and
			// sets every sprite's animation.
			int used = -1;
			@Override
			public ReadableRectangle getBounds() {
				return new Rectangle(x, y, 0, 0);
			}

			@Override
			public void setBounds(int x, int y, int w, int h) {
				setLocation(x, y);
			}

			private void setVisible(boolean visible) {
				for (Sprite element: sprite) {
					element.setVisible(visible);
				}
			}

			@Override
			public void onResized() {
				if (anchors != null) {
					Iterator<Anchor> i = anchors.iterator();
					while (i.hasNext()) {
						Anchor anchor = i.next();
						anchor.apply(this);
					}
				} else if (location != null) {
					boolean centreX = screen.isCentred() || screen.isCentredX();
					boolean centreY = screen.isCentred() || screen.isCentredY();
					// Position changes only when the screen centres on at least one axis, and
					// centring adds half the spare width to the configured location: with width
					// 800 and scale 640, newX is 80 plus location x.
					if (centreX || centreY) {
						// Position it appropriately!

						int newX = centreX ? (Game.getWidth() - Game.getScale())/2 + location.getX() : location.getX();
						int newY = centreY ? (Game.getHeight() - Game.getScale())/2 + location.getY() : location.getY();

						setLocation(newX, newY);
					}
				}

			}

			@Override
			public void setUsed(int used) {
				if (this.used == used) return;
				this.used = used;
				// With four sprites and used 2, sprites 0 and 1 get their own bar animations and
				// sprites 2 and 3 take the unused animation. With used 0, sprite 0 gets the
				// unchecked animation if one is loaded. A negative used skips this loop, and the
				// next loop starts at 0.
				for (int i=0; i<Math.min(sprite.length, used); i++) {
					sprite[i].setAnimation(barAnimationResource[i]);
				}
				for (int i=Math.max(0, used); i<sprite.length; i++) {
					if (i == 0 && uncheckedAnimationResource != null) {
						sprite[i].setAnimation(uncheckedAnimationResource);
					} else {
						sprite[i].setAnimation(unusedAnimationResource);
					}
				}
			}

			@Override
			public void setLocation(int x, int y) {
				this.x = x;
				this.y = y;
				// The price text is placed from the unshifted x and y, before the loop below
				// advances the parameter x.
				updatePriceLocation();

				// The first step after sprite 0 uses checkGap when it is positive, and later steps
				// use gap: from x 10 with checkGap 20 and gap 8, the sprites land at 10, 30 and 38
				// before offset is added.
				boolean firstDit = checkGap > 0;
				for (Sprite element: sprite) {
					element.setLocation(x + offset.getX(), y + offset.getY());
					x += firstDit ? checkGap : gap;
					firstDit = false;
				}
			}

			@Override
			public void setPrice(int price) {
				if (priceWidth == -1) {
					return;
				}

				// MAXED, LOCKED and ENABLED are sentinel prices from Shop. LOCKED hides the bars,
				// and any other value is shown as a dollar amount.
				switch (price) {
					case Shop.MAXED : {
						priceString.setText("MAXED");
						priceString.setColour(priceDisabledColor);
						setVisible(true);
						break;
					}

					case Shop.LOCKED : {
						priceString.setText("");
						priceString.setColour(priceDisabledColor);
						setVisible(false);
						break;
					}

					case Shop.ENABLED : {
						priceString.setText("");
						priceString.setColour(priceDisabledColor);
						setVisible(true);
						break;
					}

					default : {
						setVisible(true);
						priceString.setText("$" + price);
						// A price above the player's current money is drawn in the disabled
						// colour.
						if (price > Lorlenex.getGameState().getMoney()) {
							priceString.setColour(priceDisabledColor);
						} else {
							priceString.setColour(priceColor);
						}
					}

				}

				// The text width may have changed, so the right alignment is redone.
				updatePriceLocation();
			}

			/**
			 * Right-align the price within the price field
			 */
			private void updatePriceLocation() {
				if (priceWidth == -1) {
					return;
				}

				Rectangle bounds = priceString.getBounds(null);
				// Right-aligns the text: at x 100 with priceWidth 60 and text 24 wide, the text
				// starts at 136.
				priceString.setLocation(x + priceWidth - bounds.getWidth(), y);
			}

			@Override
			public void render(SimpleRenderer renderer) {
				if (priceWidth == -1) {
					return;
				}
				priceString.render(renderer);
			}

			@Override
			public void init(Screen newScreen) {
				sprite = new Sprite[barAnimation.length];
				for (int i=0; i<sprite.length; i++) {
					sprite[i] = newScreen.allocateSprite(newScreen);
					if (sprite[i] == null) {
						// Sprites already allocated in this loop are released before this throws.
						for (int j=0; j<i; j++) {
							sprite[j].deallocate();
						}
						throw new RuntimeException("Ran out of sprites");
					}
					sprite[i].setLayer(layer);
					sprite[i].setScale(FPMath.fpValue(scale));
				}

				if (priceWidth == -1) {
					return;
				}

				priceString = new GLString(6);
				priceString.setFont(net.puppygames.applet.Res.getTinyFont());
			}

			@Override
			public void cleanup() {
				// Returns early once cleaned up, since sprite is set to null below, so a second
				// cleanup call deallocates nothing.
				if (sprite == null) return;
				for (Sprite element: sprite) {
					element.deallocate();
				}

				sprite = null;
			}

			@Override
			public void hover(boolean on) {
				if (priceWidth == -1) {
					return;
				}
				// Hover only switches between the hover and normal colours, so while hovered, and
				// after un-hovering, the colour no longer reflects a disabled colour chosen by
				// setPrice.
				priceString.setColour(on ? priceOnColor : priceColor);

			}

		};
		ret.init(screen);
		ret.setLocation(location.getX(), location.getY());
		// setUsed(0) gives the row its starting look, with no bars used.
		ret.setUsed(0);
		return ret;
	}

}
