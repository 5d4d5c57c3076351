package app.transform2;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A transformation that returns the input value without altering it.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
  /**
   * Shared instance; the class holds no fields, so one copy serves every caller.
   */
  public static final IdentityTransformation instance = new IdentityTransformation();

  /**
   * Returns the same {@code input} without transforming it.
   */
  @Override public final Resource transform(Context context, Resource input, int width, int height) {
    return input;
  }

  /**
   * Writes nothing into the digest.
   */
  @Override public final void updateDiskCacheKey(MessageDigest digest) {}
}
