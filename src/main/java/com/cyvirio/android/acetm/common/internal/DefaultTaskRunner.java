package com.cyvirio.android.acetm.common.internal;

/**
 * The plain requester: URL, headers, body and method come only from the provider fields.
 */
public final class DefaultTaskRunner extends HttpRequester {
}
