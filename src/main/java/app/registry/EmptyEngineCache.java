/*
 * Maps MultiClassKey to Glide LoadPath objects, with an atomic slot for one key and a static
 * LoadPath shared by every instance.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

public final class EmptyEngineCache {
    public static final LoadPath<?, ?, ?> emptyEngine;
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> engines = new ArrayMap<>();
    public final AtomicReference<MultiClassKey> currentKey = new AtomicReference<>();

    static {
        Class cls = Object.class;
        // Built once at class load, using Object for every type and one DecodePath that has no
        // decoders and uses the unit transcoder.
        emptyEngine = new LoadPath(cls, cls, cls, Collections.singletonList(new DecodePath(cls, cls, cls, Collections.emptyList(), UnitTranscoder.get(), null)), null);
    }
}
