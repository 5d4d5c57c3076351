package app.registry;

import androidx.collection.ArrayMap;

import com.cyvirio.android.acetm.common.internal.e0_2;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import key.ClassKey;

public final class EmptyEngineCache {
    public static final LoadPath<?, ?, ?> emptyEngine;
    public final ArrayMap<ClassKey, LoadPath<?, ?, ?>> engines = new ArrayMap<>();
    public final AtomicReference<ClassKey> currentKey = new AtomicReference<>();

    static {
        // Built once when the class loads. Every type parameter is Object, and the single
        // DecodePath has an empty decoder list.
        Class cls = Object.class;
        emptyEngine = new LoadPath(cls, cls, cls, Collections.singletonList(new DecodePath(cls, cls, cls, Collections.emptyList(), new e0_2(), null)), null);
    }
}
