/*
 * Central store of game assets: string fields hold resource names, and matching transient fields
 * hold the live sound buffers, emitters, textures, appearances, fonts and bomb features that
 * static getters hand out through one shared instance. doRegister publishes that instance,
 * instantiate runs the inherited create step on it, and doCreate builds numbered names to fill the
 * HUD, drone, boss-shield and pet image arrays. Every static getter dereferences the shared
 * instance, so calls only work between registration and deregistration. The array getters also
 * need doCreate to have run and doDestroy not yet. Ratio getters round a fraction to the nearest
 * array slot, and level getters map small integers onto fixed resources.
 */
package lorlenex;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.GLBaseTexture;
import com.shavenpuppy.jglib.opengl.GLFont;
import com.shavenpuppy.jglib.opengl.GLTexture;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.Appearance;
import com.shavenpuppy.jglib.sprites.SpriteImage;

import net.puppygames.applet.effects.EmitterFeature;

import lorlenex.features.BombFeature;
import lorlenex.features.LayersFeature;

/**
 * Game resources
 *
 */
public class Res extends net.puppygames.applet.Res {

    /**
     * Fixed serialization version id. Because every resolved resource field below is transient, a
     * serialized copy of this class carries only the string name fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared object read by every static getter and by instantiate. It is set in doRegister and
     * cleared in doDeregister, so it is null before registration and after deregistration, and any
     * getter called then throws NullPointerException.
     */
    private static Res instance;

    /**
     * Works only after doRegister has set instance; called earlier, instance.create() throws
     * NullPointerException. It runs the inherited create step on the registered object rather than
     * on a new one.
     */
    public static void instantiate() {
        instance.create();
    }

    /**
     * Carries the same name as crosshair below, so the mouseAppearance and crosshairResource
     * fields are tied to one resource name.
     */
    private String mouse = "spriteimage.crosshair";

    private String shadow = "spriteimage.generic.shadow.01";

    private String missileShadow = "missile.background.animation";

    /**
     * Mine names for levels 0 to 3, paired with the mine1Image to mine4Image fields that
     * getMineImage chooses between.
     */
    private String mine1 = "gidrah.0.mine.animation";

    private String mine2 = "gidrah.1.mine.animation";

    private String mine3 = "gidrah.2.mine.animation";

    private String mine4 = "gidrah.3.mine.animation";

    /**
     * Names ending in .buffer identify sounds; their loaded counterparts are the ALBuffer fields
     * further down, returned by getters such as getBreatherBuffer.
     */
    private String breather = "breather.buffer";

    private String smartBomb = "smartBomb.buffer";

    private String emp = "emp.buffer";

    private String miniSmartBomb = "miniSmartBomb.buffer";

    /**
     * Names ending in .emitter identify particle emitters; the loaded EmitterFeature fields below
     * are what the emitter getters return.
     */
    private String playerDeathEmitter = "playerdeath.emitter";

    private String droneDeathEmitter = "dronedeath.emitter";

    private String playerDamagedEmitter = "playerdamaged.emitter";

    private String petDamagedEmitter = "petdamaged.emitter";

    /**
     * Powerup appearance names; getters such as getPowerupGunAppearance return the Appearance
     * fields with the same stem and a Resource suffix.
     */
    private String powerupGunAppearance = "powerup.gun.power.animation";

    private String powerupShieldAppearance = "powerup.shield.animation";

    private String powerupRateAppearance = "powerup.gun.speed.animation";

    private String powerupSmartBombAppearance = "powerup.smart.animation";

    private String powerupBonusAppearance = "powerup.points.animation";

    private String powerupRocketAppearance = "powerup.teleport.animation";

    private String powerupSpecialCollectEmitter = "powerup.special.collect.emitter";

    private String smartBombTexture = "smartbomb.texture";

    private String powerupRicochetEmitter = "powerup.ricochet.emitter";

    private String nerfRicochetEmitter = "nerf.ricochet.emitter";

    private String powerupCollectEmitter = "powerupcollect.emitter";

    private String ricochetEmitter = "ricochet.emitter";

    private String shieldedEmitter = "shielded.emitter";

    private String deflectEmitter = "deflect.emitter";

    private String mineLaid = "mine.buffer";

    /**
     * Explosion names for mine levels 0 to 3, in the same order as mine1 to mine4, so
     * getMineExplosion can match an explosion to each mine image.
     */
    private String mine1Explosion = "mine.0.hard.explosion.emitter";

    private String mine2Explosion = "mine.1.hard.explosion.emitter";

    private String mine3Explosion = "mine.2.hard.explosion.emitter";

    private String mine4Explosion = "mine.3.hard.explosion.emitter";

    private String challengeBonus = "enemyBomb.buffer";

    private String bombDetonated = "bombDetonated.buffer";

    private String bonusDeactivated = "bonusDeactivated.buffer";

    private String enemyDeath = "enemyDeath.buffer";

    /**
     * Sounds for score multipliers 2 to 5, chosen by getBonusIncreased; no name exists for a
     * multiplier of 1.
     */
    private String times2multiplierActive = "times2multiplierActive.buffer";

    private String times3multiplierActive = "times3multiplierActive.buffer";

    private String times4multiplierActive = "times4multiplierActive.buffer";

    private String times5multiplierActive = "times5multiplierActive.buffer";

    private String wellDoneHumanoid = "wellDoneHumanoid.buffer";

    /**
     * Names ending in .layers pair with LayersFeature fields rather than Appearance fields, and
     * are returned by the saucer, nerfroid and spawn getters.
     */
    private String saucerAppearance = "saucer.layers";

    private String saucerShotEmitter = "saucer.shot.emitter";

    private String saucerCollisionEmitter = "saucer.collision.emitter";

    private String saucerTrailEmitter = "saucer.trail.emitter";

    private String saucerSound = "saucer.buffer";

    private String podburstSound = "podburst.buffer";

    private String bubbleUpSound = "bubbleUp.buffer";

    private String bubbleDownSound = "bubbleDown.buffer";

    private String bubbleHitSound = "bubblehit.buffer";

    private String missileFireSound = "missilefire.buffer";

    private String nerfroidAppearance = "nerfroid.layers";

    private String nerfroidEmitter = "nerfroid.emitter";

    private String nerfroidTrailEmitter = "nerfroid.trail.emitter";

    private String nerfroidSound = "nerfroid.buffer";

    private String defenceDroneAppearance = "defencedrone.animation";

    private String defenceDroneCollectedAppearance = "defencedrone.collected.animation";

    private String droneShieldsEmptyAppearance = "drone.shields.empty.animation";

    private String powerupInvulnerabilityAppearance = "powerup.invulnerability.animation";

    private String powerupRechargeAppearance = "powerup.recharge.animation";

    private String powerupAttackDroneAppearance = "powerup.attack.drone.animation";

    private String powerupDefenceDroneAppearance = "powerup.defence.drone.animation";

    private String powerupThreeWayAppearance = "powerup.threeway.animation";

    private String powerupBouncyAppearance = "powerup.bounce.animation";

    private String crosshair = "spriteimage.crosshair";

    private String rangeTexture = "range.texture";

    private String enemyBulletSound = "enemyShoot.buffer";

    private String nerfBombEmitter = "nerf.bomb.emitter";

    private String missileTrailEmitter = "missile.trail.emitter";

    private String orbiterTrailEmitter = "orbiter.trail.emitter";

    /**
     * Bomb names; the playerBombFeature, gidrahBombFeature and grenadeBombFeature fields near the
     * end hold the loaded features returned by the bomb getters.
     */
    private String playerBomb = "player.bomb";

    private String bossBomb = "boss.bomb";

    private String gidrahBomb = "gidrah.bomb";

    private String grenadeBomb = "grenade.bomb";

    private String messageFont = "messagefont.glfont";

    private String laserTexture = "laser.texture";

    private String saucerSpawnAppearance = "spawnpoint.layers";

    private String nerfSpawnAppearance = "spawnpoint.nerf.layers";

    private String turboSound = "turbo.buffer";

    private String turboReady = "turboReady.buffer";

    private String plasmaReady = "plasmaReady.buffer";

    private String plasmaGrenade = "plasmaGrenade.buffer";

    private String solidTexture = "solid.texture";

    private String droneCollect = "droneCollect.buffer";

    private String droneDrop = "droneDrop.buffer";

    private String shieldBubbleAppearance = "gidrah.shield.animation";

    /**
     * Transient fields from here on hold live objects and are left out of serialization, so after
     * deserialization they stay null until filled again.
     */
    private transient ALBuffer miniSmartBombResource;

    private transient ALBuffer challengeBonusResource;

    private transient ALBuffer breatherResource;

    private transient ALBuffer smartBombResource;

    private transient ALBuffer empResource;

    private transient ALBuffer bonusDeactivatedResource;

    private transient ALBuffer enemyDeathResource;

    private transient ALBuffer times2multiplierActiveResource;

    private transient ALBuffer times3multiplierActiveResource;

    private transient ALBuffer times4multiplierActiveResource;

    private transient ALBuffer times5multiplierActiveResource;

    private transient ALBuffer wellDoneHumanoidResource;

    private transient ALBuffer bombDetonatedResource;

    private transient ALBuffer mineLaidResource;

    private transient ALBuffer saucerSoundResource;

    private transient ALBuffer podburstSoundResource;

    private transient ALBuffer bubbleUpSoundResource;

    private transient ALBuffer bubbleDownSoundResource;

    private transient ALBuffer bubbleHitSoundResource;

    private transient ALBuffer missileFireSoundResource;

    private transient ALBuffer nerfroidSoundResource;

    private transient ALBuffer turboSoundResource;

    private transient ALBuffer turboReadySoundResource;

    private transient ALBuffer plasmaReadySoundResource;

    private transient ALBuffer plasmaGrenadeSoundResource;

    private transient ALBuffer droneCollectSoundResource;

    private transient ALBuffer droneDropSoundResource;

    private transient ALBuffer[] music;

    private transient EmitterFeature powerupRicochetEmitterFeature;

    private transient EmitterFeature nerfRicochetEmitterFeature;

    private transient EmitterFeature powerupCollectEmitterFeature;

    private transient EmitterFeature ricochetEmitterFeature;

    private transient EmitterFeature shieldedEmitterFeature;

    private transient EmitterFeature deflectEmitterFeature;

    private transient EmitterFeature playerDeathEmitterFeature;

    private transient EmitterFeature droneDeathEmitterFeature;

    private transient EmitterFeature playerDamagedEmitterFeature;

    private transient EmitterFeature petDamagedEmitterFeature;

    private transient EmitterFeature mine1ExplosionEmitterFeature;

    private transient EmitterFeature mine2ExplosionEmitterFeature;

    private transient EmitterFeature mine3ExplosionEmitterFeature;

    private transient EmitterFeature mine4ExplosionEmitterFeature;

    private transient EmitterFeature saucerShotEmitterFeature;

    private transient EmitterFeature saucerCollisionEmitterFeature;

    private transient EmitterFeature saucerTrailEmitterFeature;

    private transient EmitterFeature nerfroidEmitterFeature;

    private transient EmitterFeature nerfroidTrailEmitterFeature;

    private transient EmitterFeature powerupSpecialCollectEmitterFeature;

    private transient EmitterFeature nerfBombEmitterFeature;

    private transient EmitterFeature missileTrailEmitterFeature;

    private transient EmitterFeature orbiterTrailEmitterFeature;

    private transient GLBaseTexture smartBombTextureResource;

    private transient GLBaseTexture rangeTextureResource;

    private transient GLBaseTexture laserTextureResource;

    private transient Appearance shadowResource;

    private transient Appearance missileShadowResource;

    private transient Appearance mine1Image;

    private transient Appearance mine2Image;

    private transient Appearance mine3Image;

    private transient Appearance mine4Image;

    private transient Appearance powerupGunAppearanceResource;

    private transient Appearance powerupShieldAppearanceResource;

    private transient Appearance powerupRateAppearanceResource;

    private transient Appearance powerupSmartBombAppearanceResource;

    private transient Appearance powerupRocketAppearanceResource;

    private transient Appearance powerupBonusAppearanceResource;

    private transient Appearance powerupInvulnerabilityAppearanceResource;

    private transient Appearance powerupRechargeAppearanceResource;

    private transient Appearance powerupAttackDroneAppearanceResource;

    private transient Appearance powerupDefenceDroneAppearanceResource;

    private transient Appearance powerupThreeWayAppearanceResource;

    private transient Appearance powerupBouncyAppearanceResource;

    private transient Appearance defenceDroneAppearanceResource;

    private transient Appearance defenceDroneCollectedAppearanceResource;

    private transient Appearance droneShieldsEmptyAppearanceResource;

    private transient Appearance shieldBubbleAppearanceResource;

    /**
     * Typed as LayersFeature, not Appearance, so the saucer, nerfroid and spawn getters return
     * layered features that callers must handle as such.
     */
    private transient LayersFeature saucerAppearanceResource;

    private transient LayersFeature nerfroidAppearanceResource;

    private transient LayersFeature saucerSpawnAppearanceResource;

    private transient LayersFeature nerfSpawnAppearanceResource;

    /**
     * crosshairResource and mouseAppearance are both SpriteImage and both tied to the name
     * spriteimage.crosshair.
     */
    private transient SpriteImage crosshairResource;

    private transient SpriteImage mouseAppearance;

    private transient GLTexture solidTextureResource;

    /**
     * Like every getter below, returns the field from the shared instance with no checks. It
     * yields null if the field has not been filled and throws if no instance is registered.
     */
    public static ALBuffer getMiniSmartBombBuffer() {
        return instance.miniSmartBombResource;
    }

    public static ALBuffer getBreatherBuffer() {
        return instance.breatherResource;
    }

    public static ALBuffer getSmartBombBuffer() {
        return instance.smartBombResource;
    }

    public static ALBuffer getEMPBuffer() {
        return instance.empResource;
    }

    /**
     * @param level
     * @return Appearance
     */
    public static Appearance getMineImage(int level) {
        // Levels 0 to 3 select the four mine appearances. Any other level, such as -1 or 4, falls
        // back to the level 0 mine instead of failing.
        switch (level) {
            case 0 :
                return instance.mine1Image;
            case 1 :
                return instance.mine2Image;
            case 2 :
                return instance.mine3Image;
            case 3 :
                return instance.mine4Image;
            default :
                return instance.mine1Image;
        }
    }

    /**
     * @param level
     * @return EmitterFeature
     */
    public static EmitterFeature getMineExplosion(int level) {
        // Uses the same level mapping as getMineImage, including the fallback to level 0, so a
        // mine's image and its explosion always share a level.
        switch (level) {
            case 0 :
                return instance.mine1ExplosionEmitterFeature;
            case 1 :
                return instance.mine2ExplosionEmitterFeature;
            case 2 :
                return instance.mine3ExplosionEmitterFeature;
            case 3 :
                return instance.mine4ExplosionEmitterFeature;
            default :
                return instance.mine1ExplosionEmitterFeature;
        }
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getPlayerDamagedEmitter() {
        return instance.playerDamagedEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getPetDamagedEmitter() {
        return instance.petDamagedEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getPlayerDeathEmitter() {
        return instance.playerDeathEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getDroneDeathEmitter() {
        return instance.droneDeathEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getRicochetEmitter() {
        return instance.ricochetEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getShieldedEmitter() {
        return instance.shieldedEmitterFeature;
    }

    /**
     * @return EmitterFeature
     */
    public static EmitterFeature getDeflectEmitter() {
        return instance.deflectEmitterFeature;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupBonusAppearance() {
        return instance.powerupBonusAppearanceResource;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupGunAppearance() {
        return instance.powerupGunAppearanceResource;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupRateAppearance() {
        return instance.powerupRateAppearanceResource;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupShieldAppearance() {
        return instance.powerupShieldAppearanceResource;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupSmartBombAppearance() {
        return instance.powerupSmartBombAppearanceResource;
    }

    public static EmitterFeature getPowerupSpecialCollectEmitter() {
        return instance.powerupSpecialCollectEmitterFeature;
    }

    /**
     * @return Sound
     */
    public static ALBuffer getBonusDeactivated() {
        return instance.bonusDeactivatedResource;
    }

    public static EmitterFeature getPowerupCollectEmitterFeature() {
        return instance.powerupCollectEmitterFeature;
    }

    public static EmitterFeature getPowerupRicochetEmitterFeature() {
        return instance.powerupRicochetEmitterFeature;
    }

    public static EmitterFeature getNerfRicochetEmitterFeature() {
        return instance.nerfRicochetEmitterFeature;
    }

    public static GLBaseTexture getSmartBombTexture() {
        return instance.smartBombTextureResource;
    }

    /**
     * @param multiplier The multiplier level
     * @return Sound, or null if there is none for the multiplier
     */
    public static ALBuffer getBonusIncreased(int multiplier) {
        // Only multipliers 2 to 5 have a sound. Any other value, for example 1 or 6, returns null,
        // so callers must check before playing.
        switch (multiplier) {
            case 2 : return instance.times2multiplierActiveResource;
            case 3 : return instance.times3multiplierActiveResource;
            case 4 : return instance.times4multiplierActiveResource;
            case 5 : return instance.times5multiplierActiveResource;
            default : return null;
        }
    }

    /**
     * @return Sound
     */
    public static ALBuffer getWellDoneHumanoid() {
        return instance.wellDoneHumanoidResource;
    }

    /**
     * @return Sound
     */
    public static ALBuffer getBombDetonated() {
        return instance.bombDetonatedResource;
    }

    /**
     * @return Sound
     */
    public static ALBuffer getEnemyDeath() {
        return instance.enemyDeathResource;
    }

    /**
     * @return The mine laid sound
     */
    public static ALBuffer getMineLaid() {
        return instance.mineLaidResource;
    }

    /**
     * @return The saucer appearance
     */
    public static LayersFeature getSaucerAppearance() {
        return instance.saucerAppearanceResource;
    }

    /**
     * @return The nerfroid appearance
     */
    public static LayersFeature getNerfroidAppearance() {
        return instance.nerfroidAppearanceResource;
    }

    /**
     * @return The saucer shot emitter
     */
    public static EmitterFeature getSaucerShotEmitter() {
        return instance.saucerShotEmitterFeature;
    }

    /**
     * @return The saucer collision emitter
     */
    public static EmitterFeature getSaucerCollisionEmitter() {
        return instance.saucerCollisionEmitterFeature;
    }

    /**
     * @return The saucer sound
     */
    public static ALBuffer getSaucerSound() {
        return instance.saucerSoundResource;
    }

    /**
     * @return The sound played when an sub-bubble pops
     */
    public static ALBuffer getPodburstSound() {
        return instance.podburstSoundResource;
    }


    /**
     * @return The sound played when an pod ascends
     */
    public static ALBuffer getBubbleUpSound() {
        return instance.bubbleUpSoundResource;
    }


    /**
     * @return The sound played when an pod descends
     */
    public static ALBuffer getBubbleDownSound() {
        return instance.bubbleDownSoundResource;
    }


    /**
     * @return The sound played when an pod hits an alien
     */
    public static ALBuffer getBubbleHitSound() {
        return instance.bubbleHitSoundResource;
    }

    /**
     * @return The sound played when a rocket is fired
     */
    public static ALBuffer getMissileFireSound() {
        return instance.missileFireSoundResource;
    }

    /**
     * @return The shield bubble appearance for fancy shielded enemies
     */
    public static Appearance getShieldBubbleAppearance() {
        return instance.shieldBubbleAppearanceResource;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getNerfroidEmitter() {
        return instance.nerfroidEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getNerfBombEmitter() {
        return instance.nerfBombEmitterFeature;
    }

    /**
     * @return Sound
     */
    public static ALBuffer getNerfroidSound() {
        return instance.nerfroidSoundResource;
    }

    /**
     * @return the defenceDroneAppearance
     */
    public static Appearance getDefenceDroneAppearance() {
        return instance.defenceDroneAppearanceResource;
    }

    /**
     * @return the defenceDroneCollectedAppearance
     */
    public static Appearance getDefenceDroneCollectedAppearance() {
        return instance.defenceDroneCollectedAppearanceResource;
    }

    /**
     * @return the droneShieldsEmptyAppearance
     */
    public static Appearance getDroneShieldsEmptyAppearance() {
        return instance.droneShieldsEmptyAppearanceResource;
    }

    /**
     * @return the powerupAttackDroneAppearance
     */
    public static Appearance getAttackDronePowerupAppearance() {
        return instance.powerupAttackDroneAppearanceResource;
    }

    /**
     * @return the powerupDefenceDroneAppearance
     */
    public static Appearance getDefenceDronePowerupAppearance() {
        return instance.powerupDefenceDroneAppearanceResource;
    }

    /**
     * @return the powerupRecharge
     */
    public static Appearance getRechargePowerupAppearance() {
        return instance.powerupRechargeAppearanceResource;
    }

    /**
     * @return the powerupInvulnerabilityAppearance
     */
    public static Appearance getInvulnerabilityPowerupAppearance() {
        return instance.powerupInvulnerabilityAppearanceResource;
    }

    /**
     * @return the powerupThreeWay
     */
    public static Appearance getThreeWayPowerupAppearance() {
        return instance.powerupThreeWayAppearanceResource;
    }

    /**
     * @return the powerupBouncyAppearance
     */
    public static Appearance getBouncyPowerupAppearance() {
        return instance.powerupBouncyAppearanceResource;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getSaucerTrailEmitter() {
        return instance.saucerTrailEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getNerfroidTrailEmitter() {
        return instance.nerfroidTrailEmitterFeature;
    }

    /**
     * @return The challenge bonus sound
     */
    public static ALBuffer getChallengeBonus() {
        return instance.challengeBonusResource;
    }

    /**
     * @return Appearance
     */
    public static SpriteImage getCrosshair() {
        return instance.crosshairResource;
    }

    /**
     * @return the shadow
     */
    public static Appearance getShadow() {
        return instance.shadowResource;
    }

    /**
     * @return The missile background shadow
     */
    public static Appearance getMissileShadow() {
        return instance.missileShadowResource;
    }

    /**
     * @return Texture
     */
    public static GLBaseTexture getRangeTexture() {
        return instance.rangeTextureResource;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getMissileTrailEmitter() {
        return instance.missileTrailEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getOrbiterTrailEmitter() {
        return instance.orbiterTrailEmitterFeature;
    }

    /**
     * @return the mouse main image
     */
    public static SpriteImage getMouseAppearance() {
        return instance.mouseAppearance;
    }

    /**
     * @return Appearance
     */
    public static Appearance getPowerupRocketAppearance() {
        return instance.powerupRocketAppearanceResource;
    }

    /**
     * Test emitter names under an a.test prefix, exposed through getTestAEmitter to
     * getTestFEmitter along with one test particle sprite.
     */
    private String testAEmitter = "a.test.a.emitter";

    private String testBEmitter = "a.test.b.emitter";

    private String testCEmitter = "a.test.c.emitter";

    private String testDEmitter = "a.test.d.emitter";

    private String testEEmitter = "a.test.e.emitter";

    private String testFEmitter = "a.test.f.emitter";

    private String testEmitterSprite = "spriteimage.a.test.particle.02";

    private transient EmitterFeature testAEmitterFeature;

    private transient EmitterFeature testBEmitterFeature;

    private transient EmitterFeature testCEmitterFeature;

    private transient EmitterFeature testDEmitterFeature;

    private transient EmitterFeature testEEmitterFeature;

    private transient EmitterFeature testFEmitterFeature;

    private transient SpriteImage testEmitterSpriteResource;

    /**
     * Returns the first test emitter; the B to F getters below follow the same pattern.
     */
    public static EmitterFeature getTestAEmitter() {
        return instance.testAEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getTestBEmitter() {
        return instance.testBEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getTestCEmitter() {
        return instance.testCEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getTestDEmitter() {
        return instance.testDEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getTestEEmitter() {
        return instance.testEEmitterFeature;
    }

    /**
     * @return Emitter
     */
    public static EmitterFeature getTestFEmitter() {
        return instance.testFEmitterFeature;
    }

    /**
     * @return Sprite image
     */
    public static SpriteImage getTestEmitterSprite() {
        return instance.testEmitterSpriteResource;
    }

    /**
     * Loaded font for the messageFont name declared above, returned by getMessageFont.
     */
    private transient GLFont messageFontResource;

    /**
     * @return The message font
     */
    public static GLFont getMessageFont() {
        return instance.messageFontResource;
    }

    /**
     * @return The laser texture
     */
    public static GLBaseTexture getLaserTexture() {
        return instance.laserTextureResource;
    }

    /**
     * Rounds ratio to the nearest of the 8 gauge images by computing ratio*(length-1)+0.5 and
     * truncating. For example 0.5 gives 4.0, so index 4; 1.0 gives 7.5, so 7; 0.0 gives 0.5, so 0.
     * Ratio must stay within 0..1: 1.1 gives 8.2, so index 8, past the end. Down to about -0.2,
     * negatives truncate toward zero to 0, but -0.3 gives -1.6, so -1, and throws. It also throws
     * if gauge is null before doCreate.
     */
    public static Appearance getHUDGauge(float ratio) {
        return instance.gauge[(int) (ratio * (instance.gauge.length - 1) + 0.5f)];
    }

    /**
     * Rounds in the same way over the 6 drone shield animations. For example 0.25 gives
     * 0.25*5+0.5=1.75, so index 1; 0.5 gives 3.0, so 3; 1.0 gives 5.5, so 5.
     */
    public static Appearance getDroneHUDGauge(float ratio) {
        return instance.droneGauge[(int) (ratio * (instance.droneGauge.length - 1) + 0.5f)];
    }

    /**
     * Inverts ratio before rounding over the 20 shield images, so full shields pick the first
     * image and empty shields the last. For example 1.0 gives 0*19+0.5, so 0; 0.0 gives 19.5, so
     * 19; 0.25 gives 0.75*19+0.5=14.75, so 14.
     */
    public static Appearance getBossShields(float ratio) {
        return instance.bossShields[(int) ((1.0f - ratio) * (instance.bossShields.length - 1) + 0.5f)];
    }

    /**
     * i indexes a four-element array and is not clamped, so only 0 to 3 are valid; other values
     * throw ArrayIndexOutOfBoundsException. The laser and rocket getters below follow the same
     * rule.
     */
    public static Appearance getShootyPetHudImage(int i) {
        return instance.shootyPetHudImage[i];
    }

    public static Appearance getLaserPetHudImage(int i) {
        return instance.laserPetHudImage[i];
    }

    public static Appearance getRocketPetHudImage(int i) {
        return instance.rocketPetHudImage[i];
    }

    /**
     * Returns the layered spawn-point feature for saucers; the nerf variant below has its own
     * name, spawnpoint.nerf.layers.
     */
    public static LayersFeature getSaucerSpawnAppearance() {
        return instance.saucerSpawnAppearanceResource;
    }

    public static LayersFeature getNerfSpawnAppearance() {
        return instance.nerfSpawnAppearanceResource;
    }

    public static ALBuffer getTurboSound() {
        return instance.turboSoundResource;
    }

    public static ALBuffer getTurboReadySound() {
        return instance.turboReadySoundResource;
    }

    public static ALBuffer getPlasmaReadySound() {
        return instance.plasmaReadySoundResource;
    }

    public static ALBuffer getPlasmaGrenadeSound() {
        return instance.plasmaGrenadeSoundResource;
    }

    /**
     * @return the playerBomb
     */
    public static BombFeature getPlayerBombFeature() {
        // Returns the loaded player bomb feature stored in playerBombFeature; the gidrah and
        // grenade getters below read their own fields in the same way.
        return instance.playerBombFeature;
    }

    /**
     * @return the gidrahBomb
     */
    public static BombFeature getGidrahBombFeature() {
        return instance.gidrahBombFeature;
    }

    /**
     * @return the grenadeBomb
     */
    public static BombFeature getGrenadeBombFeature() {
        return instance.grenadeBombFeature;
    }

    /**
     * @return Texture
     */
    public static GLTexture getSolidTexture() {
        return instance.solidTextureResource;
    }

    /**
     * @return the droneCollectSound
     */
    public static ALBuffer getDroneCollectSound() {
        return instance.droneCollectSoundResource;
    }

    /**
     * @return the droneDropSound
     */
    public static ALBuffer getDroneDropSound() {
        return instance.droneDropSoundResource;
    }

    /**
     * The image arrays are created only in doCreate and set back to null in doDestroy, so the
     * ratio and index getters work only between those two calls.
     */
    private transient SpriteImage[] gauge;

    /**
     * Holds Animation rather than SpriteImage, yet getDroneHUDGauge returns its elements as
     * Appearance, which compiles only because Animation is assignable to Appearance.
     */
    private transient Animation[] droneGauge;

    private transient SpriteImage[] bossShields;

    /**
     * The three pet HUD arrays each hold four images, indexed 0 to 3 by the matching getters.
     */
    private transient SpriteImage[] shootyPetHudImage;

    private transient SpriteImage[] laserPetHudImage;

    private transient SpriteImage[] rocketPetHudImage;

    private transient BombFeature playerBombFeature;

    private transient BombFeature gidrahBombFeature;

    private transient BombFeature grenadeBombFeature;

    @Override
    protected void doRegister() {
        // Inherited registration runs first, and only then is this object published as instance;
        // from that point instantiate and the getters can reach it.
        super.doRegister();
        instance = this;
    }

    @Override
    protected void doCreate() {
        // The inherited creation step runs before any array is built.
        super.doCreate();

        // Names run from spriteimage.hud.gauge.01 to .08. The literal 0 plus i+1 gives two digits
        // only while i+1 is at most 9, so a length above 9 would produce names like .010.
        gauge = new SpriteImage[8];
        for (int i=0; i<gauge.length; i++) {
            // Each lookup is cast to SpriteImage, so a resource of another type under that name
            // throws ClassCastException here, during creation rather than at draw time.
            gauge[i] = (SpriteImage) Resources.get("spriteimage.hud.gauge.0" + (i + 1));
        }

        // Drone names carry no padding: drone.shields.1.animation up to drone.shields.6.animation.
        droneGauge = new Animation[6];
        for (int i=0; i<droneGauge.length; i++) {
            droneGauge[i] = (Animation) Resources.get("drone.shields." + (i + 1) + ".animation");
        }

        bossShields = new SpriteImage[20];
        for (int i=0; i<bossShields.length; i++) {
            // The pad keeps two digits across the full range of 20. i=0 gives 01, i=8 gives 09,
            // and from i=9 the pad drops, giving 10 up to 20.
            bossShields[i] = (SpriteImage) Resources.get("spriteimage.boss.shield." + (i < 9 ? "0" : "") + (i + 1));
        }

        // The middle number in the pet names picks the set: 0 for shooty, 1 for laser, 2 for
        // rocket. The last part runs 01 to 04, as in spriteimage.hud.pet.0.01.
        shootyPetHudImage = new SpriteImage[4];
        for (int i=0; i<shootyPetHudImage.length; i++) {
            shootyPetHudImage[i] = (SpriteImage) Resources.get("spriteimage.hud.pet.0.0" + (i + 1));
        }

        laserPetHudImage = new SpriteImage[4];
        for (int i=0; i<laserPetHudImage.length; i++) {
            laserPetHudImage[i] = (SpriteImage) Resources.get("spriteimage.hud.pet.1.0" + (i + 1));
        }

        rocketPetHudImage = new SpriteImage[4];
        for (int i=0; i<rocketPetHudImage.length; i++) {
            rocketPetHudImage[i] = (SpriteImage) Resources.get("spriteimage.hud.pet.2.0" + (i + 1));
        }
    }

    @Override
    protected void doDeregister() {
        // Clears instance before the inherited deregistration runs, so from here on instantiate
        // and every getter throw NullPointerException.
        instance = null;
        super.doDeregister();
    }

    @Override
    protected void doDestroy() {
        // The inherited teardown runs first, and only then are this class's arrays dropped.
        super.doDestroy();

        music = null;

        // After this, the ratio and index getters throw NullPointerException on the null arrays,
        // even while instance is still registered, until doCreate builds them again.
        gauge = null;
        droneGauge = null;
        bossShields = null;
        shootyPetHudImage = null;
        laserPetHudImage = null;
        rocketPetHudImage = null;
    }
}
