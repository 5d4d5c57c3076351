package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

/**
 * Fixed endpoint: every call returns the same policy URL.
 */
public final class PolicyUrlProvider implements HttpRequester.UrlProvider {

    @Override
    public String getUrl() {
        return "https://policy.sdk.example/policy";
    }
}
