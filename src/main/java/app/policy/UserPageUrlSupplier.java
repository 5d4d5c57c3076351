/*
 * Supplies this task's request URL: like PageUrlSupplier, it returns the GET URL that the
 * AceTracker singleton builds.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.HttpRequester;

public final class UserPageUrlSupplier implements HttpRequester.UrlProvider {
    /**
     * url 스트링 생성
     *
     * @return raw url
     */
    @Override
    public final String getUrl() {
        return AceTracker.InstanceHolder.INSTANCE.buildGetUrl();
    }
}
