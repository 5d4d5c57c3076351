/*
 * Callback notified once, with no arguments, when work completes.
 */
package com.cyvirio.android.acetm.common.internal;

public interface CompletionListener {

    void onCompleted();

}
