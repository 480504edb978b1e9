/*
 * Describes a kind of fruit by its appearances, value, speed and emitters. Every registered fruit
 * goes into one shared static list, and getFruit looks fruits up by their position in that list.
 * spawn makes a new Fruit tied to this feature and spawns it on the game screen.
 */
package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Appearance;

import java.util.ArrayList;
import java.util.List;

import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.GameScreen;
import lorlenex.entities.Fruit;

/**
 * Feature to define fruit
 */
public class FruitFeature extends Feature {
	private static final long serialVersionUID = 1L;

	/**
	 * Fruits sit in the order they were registered. Deregistering one shifts the later fruits down
	 * by one, so the same index can then name a different fruit.
	 */
	private static final List<FruitFeature> FRUITS = new ArrayList<>();
	
	private Appearance appearance;
	private Appearance followAppearance;
	private int value;
	private float speed;
	
	public EmitterFeature popEmitter;
	public EmitterFeature trailEmitter;
	
	/**
	 * Constructs a new <code>FruitFeature</code>.
	 */
	public FruitFeature(String name) {
		super(name);
		setAutoCreated();
	}
	
	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.resources.Feature#doRegister()
	 */
	@Override
	protected void doRegister() {
		FRUITS.add(this);
	}
	
	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.resources.Feature#doDeregister()
	 */
	@Override
	protected void doDeregister() {
		FRUITS.remove(this);
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public static FruitFeature getFruit(int idx) {
		// Throws IndexOutOfBoundsException when idx is negative or not below the number of fruits
		// currently registered.
		return FRUITS.get(idx);
	}
	
	public Fruit spawn() {
		Fruit ret = new Fruit(this);
		ret.spawn(GameScreen.getInstance());
		return ret;
	}

	public Appearance getAppearance() {
		return appearance;
	}

	/**
	 * @return Appearance
	 */
	public Appearance getFollowAppearance() {
		return followAppearance;
	}

	public int getValue() {
		return value;
	}

}
