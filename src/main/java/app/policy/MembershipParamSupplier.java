/*
 * Supplies the request URL for membership tasks, built by the shared AceTracker instance's
 * buildGetUrl when asked.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class MembershipParamSupplier implements HttpRequester.UrlProvider {
    public MembershipParamSupplier() {
    }

    @Override
    public final String getUrl() {
        return AceTracker.InstanceHolder.INSTANCE.buildGetUrl();
    }
}
