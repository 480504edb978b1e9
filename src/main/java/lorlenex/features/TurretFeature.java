package lorlenex.features;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.effects.EmitterFeature;

/**
 * Feature descriptor for a Turret
 */
public class TurretFeature extends Feature {

    private static final long serialVersionUID = 1L;

    /* For construction */

    /** Whether the turret rotates */
    private boolean rotate;

    /** Whether to reset the dead rotation */
    private boolean resetDeadRotation;

    /** Hit points */
    private int hitPoints;

    /** The weapon the turret fires */
    private String weapon;

    /** X pos */
    private float x;

    /** Y pos */
    private float y;

    /** Radius when pets can blow it up */
    private float radius;

    /** Death emitter */
    private String deathEmitter;

    /** Deflect emitter */
    private String deflectEmitter;

    /** Is it armoured against pet attack? */
    private boolean armoured;

    /** Is it a dummy turret? */
    private boolean dummy;

    /**
     * These resources are resolved from the name fields and not serialized; the getters return
     * these resolved objects, not the names.
     */
    private transient EmitterFeature deathEmitterResource;
    private transient EmitterFeature deflectEmitterResource;
    private transient WeaponFeature weaponResource;

    /**
     * Constructor
     * @param name
     */
    public TurretFeature(String name) {
        super(name);
        setAutoCreated();
    }

    /**
     * Is it auto rotating?
     * @return
     */
    public boolean isRotate() {
        return rotate;
    }

    /**
     * Should we reset the dead rotation?
     * @return
     */
    public boolean isResetDeadRotation() {
        return resetDeadRotation;
    }

    /**
     * Gets hit points
     * @return
     */
    public int getHitPoints() {
        return hitPoints;
    }

    /**
     * Gets the weapon
     * @return
     */
    public WeaponFeature getWeapon() {
        return weaponResource;
    }

    /**
     * Gets the x
     * @return
     */
    public float getX() {
        return x;
    }

    /**
     * Gets the y
     * @return
     */
    public float getY() {
        return y;
    }

    /**
     * Gets the radius that pets can blow it with
     * @return
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Gets the death emitter
     * @return
     */
    public EmitterFeature getDeathEmitter() {
        return deathEmitterResource;
    }

    /**
     * Gets the deflection emitter
     * @return
     */
    public EmitterFeature getDeflectEmitter() {
        return deflectEmitterResource;
    }

    /**
     * Is the turret armoured against pet attack?
     * @return
     */
    public boolean isArmoured() {
        return armoured;
    }

    /**
     * Is this a dummy turret?
     * @return
     */
    public boolean isDummy() {
        return dummy;
    }
}
