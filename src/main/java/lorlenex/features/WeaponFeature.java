package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;

import lorlenex.Weapon;
import lorlenex.WeaponFirer;

/**
 * Feature descriptor for a Weapon
 */
public abstract class WeaponFeature extends Feature {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public WeaponFeature(String name) {
        super(name);
        setAutoCreated();
    }

    /**
     * Spawns an instance of a weapon, given "parent" weapon firer
     * @param firer
     * @return
     */
    public abstract Weapon spawn(WeaponFirer firer);

}
