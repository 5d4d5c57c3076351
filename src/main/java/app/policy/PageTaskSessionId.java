/*
 * Supplies PageViewTask's request URL, which the shared AceTracker's buildGetUrl builds fresh on
 * each call.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class PageTaskSessionId implements HttpRequester.UrlProvider {
    @Override
    public final String getUrl() {
        AceTracker tracker = AceTracker.InstanceHolder.INSTANCE;
        String url = tracker.buildGetUrl();
        return url;
    }
}
