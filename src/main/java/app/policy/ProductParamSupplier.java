/*
 * Supplies the request URL for product tasks, built by the shared AceTracker instance's
 * buildGetUrl when asked.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class ProductParamSupplier implements HttpRequester.UrlProvider {
    public ProductParamSupplier() {
    }

    @Override
    public final String getUrl() {
        return AceTracker.InstanceHolder.INSTANCE.buildGetUrl();
    }
}
