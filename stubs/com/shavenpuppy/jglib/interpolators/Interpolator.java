/* Stand-in for com.shavenpuppy.jglib.interpolators.Interpolator (the real engine cannot be had). */
package com.shavenpuppy.jglib.interpolators;

import java.io.Serializable;

/**
 * Goes from a at ratio 0 to b at ratio 1.
 */
public interface Interpolator extends Serializable {

	float interpolate(float a, float b, float ratio);
}
