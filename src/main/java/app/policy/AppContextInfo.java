/*
 * Wraps an Android Context as ItemParams and derives an event name from the context's class name,
 * with the app package prefix removed and dots turned into slashes.
 */
package app.policy;

import android.content.Context;
import android.util.Log;

import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.SdkCore;

public final class AppContextInfo implements ItemParams {

    public final Context context;

    public AppContextInfo(Context context) {

        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String getEventName() {

        String trackPath = "";
        try {
            // For class com.ex.app.ui.Main in package com.ex.app this gives ui/Main; if an
            // exception is thrown, it is logged and an empty string is returned.
            trackPath = this.context.getClass().getName().replace(this.context.getPackageName() + ".", "").replaceAll("\\.", "/");
        } catch (Exception e) {
            SdkCore.log(Log.ERROR, "rte", new ErrorInfo(e, "context 이름을 얻지 못 했습니다.").toString());
        }
        return trackPath;
    }
}
