/*
 * The step kinds a ProgressEvent reports to a progress callback.
 */
package com.assaabloy.mobilekeys.api;

public enum ProgressType {
    INITIALIZING,
    PAIRING_SUCCEEDED,
    PAIRING_FAILED,
    ABORTED
}
