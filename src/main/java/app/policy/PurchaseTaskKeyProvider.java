/*
 * Supplies purchase request URLs by delegating to the shared AceTracker singleton's buildGetUrl.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

// buy urlBuilder
public final class PurchaseTaskKeyProvider implements HttpRequester.UrlProvider {
    @Override
    public final String getUrl() {
        final AceTracker sdkParams = AceTracker.InstanceHolder.INSTANCE;
        return sdkParams.buildGetUrl();
    }
}
