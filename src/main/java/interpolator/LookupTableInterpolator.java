/*
 * Linear interpolation over an evenly spaced table: values[i] is the output at input i/(n-1), and
 * inputs between two samples blend those neighbours.
 */
package interpolator;

import android.view.animation.Interpolator;

/** Allows for interpolator lookup tables to be injected. */
public abstract class LookupTableInterpolator implements Interpolator {

  public final float step;
  public final float[] values;

  public LookupTableInterpolator(float[] values) {
    this.values = values;
    this.step = 1f / (values.length - 1);
  }

  @Override
  public final float getInterpolation(float input) {
    if (input >= 1.0f) {
      return 1.0f;
    }
    if (input <= 0f) {
      return 0f;
    }
    // Clamping position to length-2 keeps position+1 in range. With 5 values and input 0.3: step
    // is 0.25, position 1, weight 0.2, so the result is values[1] + 0.2*(values[2] - values[1]).
    int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
    float quantized = position * step;
    float diff = input - quantized;
    float weight = diff / step;
    return (values[position + 1] - values[position]) * weight + values[position];
  }
}
