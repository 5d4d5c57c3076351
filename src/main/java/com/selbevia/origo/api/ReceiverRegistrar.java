/*
 * Registers a screen-off receiver on the given context with the exported flag, so broadcasts sent
 * by other apps can also reach it.
 */
package com.selbevia.origo.api;

import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrar {

  public static void register(Context context,
      ScreenOffReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
  }
}
