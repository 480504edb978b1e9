/*
 * Snaps the ratio down to the nearest quarter, clamped to the range 0 to 1, before interpolating
 * linearly, so the result moves in five steps: from 0 to 100 at ratio 0.6 it gives 50.
 */
package lorlenex;

import com.shavenpuppy.jglib.interpolators.Interpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;

public class SteppedInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;
	public static final SteppedInterpolator instance = new SteppedInterpolator();


	public float interpolate(float a, float b, float ratio) {
		if (ratio < 0.25f) {
			ratio = 0f;
		} else if (ratio < 0.5f) {
			ratio = 0.25f;
		} else if (ratio < 0.75f) {
			ratio = 0.5f;
		} else if (ratio < 1) {
			ratio = 0.75f;
		} else {
			ratio = 1;
		}
		return LinearInterpolator.instance.interpolate(a, b, ratio);
	}

}
