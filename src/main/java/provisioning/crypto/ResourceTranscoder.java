/*
 * Converts a Glide resource of type Z into one of type R, given the load options.
 */
package provisioning.crypto;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public abstract interface ResourceTranscoder<Z, R> {
    public abstract Resource<R> transcode(Resource<Z> resource, Options options);
}
