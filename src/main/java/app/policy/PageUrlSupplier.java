/*
 * Supplies the request URL by asking the AceTracker singleton to build its GET URL.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class PageUrlSupplier implements HttpRequester.UrlProvider {
    @Override
    public final String getUrl() {
        return AceTracker.InstanceHolder.INSTANCE.buildGetUrl();
    }
}
