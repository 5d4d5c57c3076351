package app.transform2;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.x_2;

import java.security.MessageDigest;

import k2.g_2;

/**
 * A transformation that returns the input value without altering it.
 */
public final class IdentityTransformation<T> implements g_2<T> {
  /**
   * Shared instance; the class holds no fields, so one copy serves every caller.
   */
  public static final IdentityTransformation instance = new IdentityTransformation();

  /**
   * Returns the same {@code input} without transforming it.
   */
  @Override public final x_2 a(d_2 context, x_2 input, int width, int height) {
    return input;
  }

  /**
   * Writes nothing into the digest.
   */
  @Override public final void b(MessageDigest digest) {}
}
