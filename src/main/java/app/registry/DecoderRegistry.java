/*
 * Holds a map from MultiClassKey to lists of resource classes and an atomic slot for one key; it
 * has no methods of its own.
 */
package app.registry;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

public final class DecoderRegistry {

    public final AtomicReference<MultiClassKey> lookupKey = new AtomicReference<>();

    public final ArrayMap<MultiClassKey, List<Class<?>>> resourceClasses = new ArrayMap<>();
}
