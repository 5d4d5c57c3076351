package app.policy;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.HttpRequester;

/**
 * The policy URL is the app's setting (manifest meta-data com.cyvirio.ace.POLICY_URL); without it,
 * the SDK's own default.
 */
public final class PolicyUrlProvider implements HttpRequester.UrlProvider {

    @Override
    public String getUrl() {
        SdkConfig config = SdkInstance.instance;
        Application app = config != null ? config.application : null;
        Bundle settings = null;
        try {
            settings = app != null ? app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData : null;
        } catch (PackageManager.NameNotFoundException e) {
            // no settings: the default below
        }
        String url = settings != null ? settings.getString("com.cyvirio.ace.POLICY_URL") : null;
        return url != null ? url : "https://policy.sdk.example/policy";
    }
}
