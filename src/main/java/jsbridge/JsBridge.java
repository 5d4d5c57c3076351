/*
 * Exposes three methods to JavaScript in a WebView through @JavascriptInterface, returning the SDK
 * key, the device model, and a JSON object with the session start and visit token.
 */
package jsbridge;

import android.os.Build;
import android.webkit.JavascriptInterface;

import app.policy.AceTracker;
import app.policy.TrackingSession;

import com.cyvirio.ace.common.config.SdkInstance;

import org.json.JSONObject;

public final class JsBridge {
    @JavascriptInterface
    public String getKey() {
        return SdkInstance.getSdkKey();
    }

    @JavascriptInterface
    public String getDevice() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getTS() {
        // loadVt runs before the session is read. Any Exception yields "{}", so the page still
        // receives parseable JSON.
        try {
            AceTracker.loadVt();
            JSONObject payload = new JSONObject();
            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
            payload.put("st", session.getParams().getStartTs());
            payload.put("vt", session.getProfile().getVisitToken());
            return payload.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
