/*
 * Picks where tasks run: the single-thread TaskExecutor singleton when SdkStatus reports the SDK
 * enabled, otherwise the TaskQueue singleton. It also acts as a Glide ResourceTranscoder whose
 * transcode returns its input unchanged.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class ExecutorProvider implements ResourceTranscoder {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public static TaskCallback selectExecutor() {
        boolean cond = SdkStatus.checkEnabled();
        return cond ? TaskExecutor.SingletonHolder.INSTANCE : TaskQueue.InstanceHolder.INSTANCE;
    }

    @Override
    public Resource transcode(@NonNull Resource toTranscode, @NonNull Options options) {
        return toTranscode;
    }
}
