/*
 * Buff lists the player buffs, each holding a difficulty factor, optional sound and layers
 * resource names, a HUD position, HUD active and inactive animation names, and a temporary flag.
 * The getters resolve names through Resources.get and return null when a name is absent. Player
 * calls onSet when a buff is applied, and some constants override it to cancel buffs that conflict
 * with them, so among the rapid-fire, berserk and slow buffs the latest one set wins.
 */
package lorlenex.entities;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.sprites.Appearance;

import lorlenex.features.LayersFeature;

/**
 * The Buffs.
 */
public enum Buff {
    /**
     * Arguments run: difficulty factor, sound, layers, HUD x, HUD y, HUD active animation, HUD
     * inactive animation, temporary.
     */
    TWINSHOT(1.125f,null,null,-24,28,"hud.twinshot.active.anim","hud.twinshot.inactive.anim",false),
    THREEWAY(1.125f,null,null,-12,36.5f,"hud.threeway.active.anim","hud.threeway.inactive.anim",false),

    POWERBOOST(1.125f,null,null,22.5f,28, "hud.powerboost.active.anim","hud.powerboost.inactive.anim", false),
    BOUNCY(1.125f,null,null,-30.5f,16,"hud.bouncy.active.anim","hud.bouncy.inactive.anim", false),
    RAPIDFIRE(1.125f,null,null,30,16,"hud.rapidfire.active.anim","hud.rapidfire.inactive.anim", false) {
        @Override
        public void onSet(Player player) {
            player.cancelBuff(SLOWGUN);
        }
    },
    /**
     * BEZERK has no HUD animations, so isHud is false for it.
     */
    BEZERK(1.250f,"bezerk.buffer", "bezerk.layers",0,0,null,null, true) {
        @Override
        public void onSet(Player player) {
            player.cancelBuff(SLOWGUN);
            player.cancelBuff(SLOWMOVEMENT);
        }
    },
    INVULNERABLE(1.250f,"invulnerability.buffer","invulnerability.layers", 12.5f, 37.0f, "hud.invulnerable.active.anim","hud.invulnerable.inactive.anim",true),
    /**
     * SLOWGUN and RAPIDFIRE cancel each other, as do SLOWGUN and BEZERK, so whichever was set last
     * remains.
     */
    SLOWGUN(1,"slowGun.buffer","slowGun.layers",0,0,null,null, true) {
        @Override
        public void onSet(Player player) {
            player.cancelBuff(SLOWMOVEMENT);
            player.cancelBuff(RAPIDFIRE);
            player.cancelBuff(BEZERK);
        }
    },SLOWMOVEMENT(1,"slow.buffer","slow.layers",0,0,null,null, true) {
        @Override
        public void onSet(Player player) {
            player.cancelBuff(SLOWGUN);
            player.cancelBuff(BEZERK);
        }
    };

    private final float difficultyFactor;
    private final String sound;
    private final String layers;
    private final float x;
    private final float y;
    private final String hudInactiveAppearance;
    private final String hudActiveAppearance;
    private final boolean temporary;

    /**
     * The active animation name comes before the inactive one here, although the fields are
     * declared the other way round.
     */
    Buff(float difficultyFactor,String sound, String layers, float x, float y, String hudActiveAppearance, String hudInactiveAppearance,  boolean temporary) {
        this.difficultyFactor = difficultyFactor;
        this.sound = sound;
        this.layers = layers;
        this.x = x;
        this.y = y;
        this.hudActiveAppearance = hudActiveAppearance;
        this.hudInactiveAppearance = hudInactiveAppearance;
        this.temporary = temporary;
    }

    /**
     * True only when both HUD animation names are present; a buff with either missing is not drawn
     * in the HUD.
     */
    public boolean isHud() {
        if (hudActiveAppearance!=null && hudInactiveAppearance!=null) {
            return true;
        }
        return false;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDifficultyFactor() {
        return difficultyFactor;
    }

    /**
     * A null name returns null without a resource lookup, the same pattern as the getters below.
     */
    public LayersFeature getLayers() {
        if (layers==null) {
            return null;
        }
        return Resources.get(layers);
    }

    public ALBuffer getSound() {
        if (sound==null) {
            return null;
        }
        return Resources.get(sound);
    }

    public Appearance getHUDActiveAppearance() {
        if (hudActiveAppearance==null) {
            return null;
        }
        return Resources.get(hudActiveAppearance);
    }

    public Appearance getHUDInactiveAppearance() {
        if (hudInactiveAppearance==null) {
            return null;
        }
        return Resources.get(hudInactiveAppearance);
    }

    /**
     * The default does nothing; constants that conflict with other buffs override it.
     */
    public void onSet(Player player) {
    }

    public boolean isTemporary() {
        return temporary;
    }
}
