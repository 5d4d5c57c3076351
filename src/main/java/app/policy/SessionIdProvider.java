/*
 * Supplies the request URL by asking the shared AceTracker for its GET URL on each call.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class SessionIdProvider implements HttpRequester.UrlProvider {

    @Override
    public final String getUrl() {
        return AceTracker.InstanceHolder.INSTANCE.buildGetUrl();
    }
}
