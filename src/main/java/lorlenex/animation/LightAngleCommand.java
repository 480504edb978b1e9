package lorlenex.animation;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.sprites.Command;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.XMLUtil;

import org.lwjgl.util.vector.Vector2f;
import org.w3c.dom.Element;

import lorlenex.GameScreen;
import lorlenex.Lorlenex;

/**
 * Keeps a sprite angled towards the player
 */
public class LightAngleCommand extends Command {

	public static final long serialVersionUID = 1L;
	
	private static final Vector2f scratch = new Vector2f();
	
	/** Speed to turn */
	private int rate;

	/**
	 * Static, so all instances share one buffer. It is passed into getLocation and replaced with
	 * the result on every call.
	 */
	private static Vector2f location;

	/* (non-Javadoc)
	 * @see com.shavenpuppy.jglib.sprites.Command#execute(com.shavenpuppy.jglib.sprites.Sprite)
	 */
	@Override
	public boolean execute(Sprite target) {
		
		// Remember the current sequence position so we can advance past this command
		int sequence = target.getSequence();
		
		// Calculate angle between my position and the player's
		location = target.getLocation(location);
		// Removes the sprite offset so the position is compared in the same space as the player's
		// collision point.
		float x = location.getX() - GameScreen.getSpriteOffset().getX();
		float y = location.getY() - GameScreen.getSpriteOffset().getY();
		float targetX = Lorlenex.getGameState().getPlayer().getCollisionX();
		float targetY = Lorlenex.getGameState().getPlayer().getCollisionY();
		int angle = FPMath.fpYaklyDegrees(Math.atan2(targetY - y, targetX - x));
		
		// Now, turn towards the new angle at a constant speed
		int oldAngle = target.getAngle();
		int difference = Math.abs(angle - oldAngle);
		int newAngle;
		// Within one step of the target, snap to it so the sprite does not overshoot and
		// oscillate.
		if (difference < rate) {
			newAngle = angle;
		} else {
			// Angles use 65536 per turn. Past half a turn the short way crosses zero, so the
			// direction flips: from 1000 towards 64000 it turns down through 0.
			if (difference > FPMath.HALF) {
				if (angle < oldAngle) {
					newAngle = oldAngle + rate;
				} else {
					newAngle = oldAngle - rate;
				}
			} else {
				if (angle < oldAngle) {
					newAngle = oldAngle - rate;
				} else {
					newAngle = oldAngle + rate;
				}
			}
		}
		// Results outside one turn are wrapped, e.g. 1000 - 2000 = -1000 becomes 64536, and
		// 65000 + 2000 = 67000 becomes 1464.
		while (newAngle < 0) {
			newAngle += FPMath.ONE;
		}
		while (newAngle >= FPMath.ONE) {
			newAngle -= FPMath.ONE;
		}
		target.setAngle(newAngle);
		target.setSequence(sequence+1);
		return true;
	}

	@Override
	protected void doCreate() {
	}

	@Override
	protected void doDestroy() {
	}

	@Override
	public void load(Element e, Resource.Loader loader) throws Exception {
		// The default of a full turn exceeds any possible difference, so the sprite snaps straight
		// to the target angle.
		this.rate = XMLUtil.getInt(e, "rate", 65536);
	}
	
	
}
