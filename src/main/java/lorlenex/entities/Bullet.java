/*
 * Bullet is the abstract projectile entity whose contract concrete bullets fill in: the firing
 * source and player index, damage and feature, split count, bounce, reverse and slow-down
 * behaviour, and flags for whether the bullet is dangerous, bouncy and able to destroy other
 * bullets.
 */
package lorlenex.entities;

import lorlenex.Entity;
import lorlenex.Projectile;
import lorlenex.features.BulletFeature;

public abstract class Bullet extends Entity implements Projectile {

    private static final long serialVersionUID = 1L;

    public abstract Entity getSource();

    public abstract int getSourcePlayer();

    public abstract int getDamage();

    public abstract void bounce(Entity target);

    public abstract void ignore(Entity e);

    public abstract BulletFeature getFeature();

    public abstract int getSplitCount();

    public abstract void setSplitCount(int newCount);

    public abstract void slowDown();

    public abstract void reverse();

    public abstract boolean isDangerous();

    public abstract void setBouncyBullet();

    public abstract void setDangerous();

    public abstract void setCanKillBullets(boolean b);

    public abstract boolean canKillBullets();
}
