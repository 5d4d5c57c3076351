package com.cyvirio.android.acetm.common.internal;

import org.json.JSONObject;

/**
 * Request parts a requester can be given.
 */
public final class RequestSpec {
    private RequestSpec() {
    }

    /** A JSON request body. */
    public interface JsonBody extends HttpRequester.BodyProvider {
        JSONObject getBody();
    }
}
