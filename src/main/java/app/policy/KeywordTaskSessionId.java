/*
 * Supplies TimestampedKeywordTask's request URL by delegating each call to the shared AceTracker's
 * buildGetUrl.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class KeywordTaskSessionId implements HttpRequester.UrlProvider {
    @Override
    public final String getUrl() {
        AceTracker tracker = AceTracker.InstanceHolder.INSTANCE;
        return tracker.buildGetUrl();
    }
}
