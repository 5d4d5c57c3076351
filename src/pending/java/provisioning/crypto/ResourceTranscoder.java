package provisioning.crypto;

import com.bumptech.glide.load.engine.x_2;

import options.EncodeOptions;

public abstract interface ResourceTranscoder<Z, R> {
    public abstract x_2<R> transcode(x_2<Z> resource, EncodeOptions options);
}
