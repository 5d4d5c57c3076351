package app.registry;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import key.ClassKey;

public final class DecoderRegistry {

    public final AtomicReference<ClassKey> lookupKey = new AtomicReference<>();

    /**
     * Maps each ClassKey to its list of resource classes.
     */
    public final ArrayMap<ClassKey, List<Class<?>>> resourceClasses = new ArrayMap<>();
}
