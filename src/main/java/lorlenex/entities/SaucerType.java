/*
 * Each constant sets a saucer variant's speed, the powerup it carries and the dot type it leaves
 * behind; the two challenge variants leave no dots and carry no powerup. Speed is worked out from
 * the current game level on every call, so it grows as levels advance.
 */
package lorlenex.entities;

import lorlenex.Lorlenex;

public enum SaucerType {

	NORMAL(DotType.NORMAL) {
		@Override
		public float getSpeed() {
			// At level 3 this gives 128 + 2 * 3 = 134, and Saucer turns that into (int) (960 /
			// 134) + 1 = 8 ticks per tile.
			return SPEED + SPEED_PER_LEVEL * Lorlenex.getGameState().getLevel();
		}

		@Override
		public Powerup getPowerup() {
			return Powerup.createPowerup();
		}
	},
	CHALLENGE(null) {
		@Override
		public float getSpeed() {
			return CHALLENGE_SPEED + CHALLENGE_SPEED_PER_LEVEL * Lorlenex.getGameState().getLevel();
		}
		@Override
		public Powerup getPowerup() {
			return null;
		}
	},
	NERF_CHALLENGE(null) {
		@Override
		public float getSpeed() {
			return NERFROID_CHALLENGE_SPEED + CHALLENGE_SPEED_PER_LEVEL * Lorlenex.getGameState().getLevel();
		}
		@Override
		public Powerup getPowerup() {
			return null;
		}
	},
	NERF(DotType.NERF) {
		@Override
		public float getSpeed() {
			return NERFROID_SPEED + SPEED_PER_LEVEL * Lorlenex.getGameState().getLevel();
		}

		@Override
		public Powerup getPowerup() {
			return Powerup.createNerf();
		}
	};

	// Base speed
	private static final float SPEED = 128f;
	private static final float CHALLENGE_SPEED = 128f;
	// Amount the speed is increased per level
	private static final float SPEED_PER_LEVEL = 2f;
	private static final float CHALLENGE_SPEED_PER_LEVEL = 0.5f;

	private static final float NERFROID_SPEED = SPEED * 0.75f;
	/**
	 * Works out to 64.32, about half the challenge base speed.
	 */
	private static final float NERFROID_CHALLENGE_SPEED = CHALLENGE_SPEED * 0.5025f;

	/** Trail type */
	private final DotType dotType;

	/**
	 * Constructor
	 * @param dotType
	 */
	private SaucerType(DotType dotType) {
		this.dotType = dotType;
	}

	/**
	 * Get the type of trail the saucer leaves behind it
	 * @return the DotType
	 */
	public DotType getDotType() {
		return dotType;
	}

	public abstract float getSpeed();

	public abstract Powerup getPowerup();

}
