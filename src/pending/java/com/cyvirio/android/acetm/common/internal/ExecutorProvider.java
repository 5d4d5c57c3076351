package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import options.EncodeOptions;
import provisioning.crypto.ResourceTranscoder;

public final class ExecutorProvider implements ResourceTranscoder {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    /**
     * The choice is re-evaluated on every call: TaskExecutor while the SDK is enabled, TaskQueue
     * otherwise.
     */
    public static TaskCallback selectExecutor() {
        boolean cond = SdkStatus.checkSdkEnabled();
        return cond ? TaskExecutor.SingletonHolder.INSTANCE : TaskQueue.InstanceHolder.INSTANCE;
    }

    @Override
    public com.bumptech.glide.load.engine.x_2 transcode(@NonNull com.bumptech.glide.load.engine.x_2 toTranscode, @NonNull EncodeOptions options) {
        return toTranscode;
    }
}
