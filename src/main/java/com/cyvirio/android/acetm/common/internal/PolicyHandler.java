/*
 * Applies the outcome of a policy request to the enabled and completion flags inherited from
 * SdkStatus, draining TaskQueue when a complete policy arrived successfully.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

import com.cyvirio.ace.common.config.SdkInstance;

public final class PolicyHandler extends SdkStatus
{
    /**
     * Synchronized so the two flags change together. Both Booleans are unboxed, so passing null
     * throws NullPointerException.
     */
    public final synchronized void applyPolicy(Boolean isCompletePolicy, Boolean isSucceedRequestPolicy)
    {
        String debugMessage = "params isCompletePolicy: " + isCompletePolicy + ", isSucceedRequestPolicy: " + isSucceedRequestPolicy;
        SdkCore.log(Log.DEBUG, "", debugMessage);
        // Once the SDK is disabled, later results change nothing, not even isCompletePolicy.
        if (isSdkDisabled())
        {
            return;
        }
        if (isCompletePolicy && isSucceedRequestPolicy)
        {
            if (SdkInstance.instance != null)
            {
                SdkCore.log(Log.DEBUG, "", "request clean waiting queue.");
                TaskQueue.InstanceHolder.INSTANCE.drainQueue();
            }
        }
        else if (!isSucceedRequestPolicy)
        {
            SdkCore.log(Log.DEBUG, "", "failed receive policy will disable SDK.");
        }
        // Example: (true, false) logs the failure, disables the SDK and still records the policy
        // as complete; (false, true) leaves the SDK enabled and drains nothing.
        if (!isSucceedRequestPolicy)
        {
            this.isSdkEnabled = false;
        }
        this.isCompletePolicy = isCompletePolicy;
    }
}
