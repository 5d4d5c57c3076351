/*
 * Accepts a RequestTask for later processing.
 */
package com.cyvirio.android.acetm.common.internal;

public interface TaskCallback {

    void enqueue(RequestTask task);

}
