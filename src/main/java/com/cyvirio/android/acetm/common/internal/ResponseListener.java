/*
 * Callback pair for a request: onSuccess gets the ResponseData, onError gets the failure.
 */
package com.cyvirio.android.acetm.common.internal;

public interface ResponseListener
{
    void onSuccess(ResponseData responseData);

    void onError(Throwable throwable);
}
