/*
 * Handles join and withdrawal events. applyCode reads userID from params and writes an action key
 * and member id on the shared TrackingSession before signalling the executor. onStart then sends a
 * request whose URL comes from MembershipParamSupplier, and the response is routed to onCompleted
 * or onFailed, which report a result JSON to the DoneCallback. doneWork resets both session
 * fields, so the session carries membership values only between applyCode and doneWork.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.AceConfig;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Membership task: type 151 is a join and 150 a withdrawal. It writes the action and member id
 * into the shared TrackingSession, and doneWork clears them again.
 */
public final class MembershipTask extends PageLogTask {

    public final String tag = MembershipTask.class.getSimpleName();
    /**
     * Set only when params contain userID and otherwise keeps its previous value, which is null
     * for a new task; a non-String value under userID throws ClassCastException in applyCode.
     */
    public String userId;

    public MembershipTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback doneWorkCallback) {
        super(type, params, doneWorkCallback);
    }

    @Override
    public void applyCode(final CompletionListener executor) {
        super.applyCode(executor);
        if (null != this.params && this.params.containsKey("userID")) {
            userId = (String) this.params.get("userID");
        }

        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;

        String action;
        if(type == 151)
        {
            action = "join";
        }
        else if(type == 150)
        {
            action = "withdraw";
        }
        else
        {
            // Any type other than 150 or 151 leaves an empty action key; createTask builds this
            // class only for those two types.
            action = "";
        }
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        session.actionKey = TextUtils.isEmpty(action) ? "" : action;

        String _memberId = null;
        if (!TextUtils.isEmpty(userId)) {
            _memberId = userId;
            // the member id is masked when tracking is not allowed
            AceConfig aceConfig = SdkInstance.instance;
            // If SdkInstance.instance is null, the member id is sent unmasked.
            if (null != aceConfig ? aceConfig.enabled2 : false) {
                _memberId = "undefined_member";
            }
        }
        // A missing or empty userID yields an empty mediaId rather than null.
        session.mediaId = !TextUtils.isEmpty(_memberId) ? _memberId : "";

        SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, aceTracker.toString()));

        // tag is initialized to this class's simple name, so this branch runs and the executor is
        // told the code step has finished.
        if (MembershipTask.class.getSimpleName().equalsIgnoreCase(tag)) {
            executor.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, MembershipTask.class.getSimpleName()));
        }
    }

    @Override
    public void doneWork() {
        super.doneWork();
        SdkCore.log(Log.DEBUG, tag, "in doneWork()");

        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        session.actionKey = "";

        String _memberId = null;
        // _memberId is null here, so mediaId is set to an empty string.
        session.mediaId = !TextUtils.isEmpty(_memberId) ? _memberId : "";
    }

    @Override
    public void onFailed(Throwable e) {
        // On a failed request the callback receives a FailAfterRequest failure JSON built from the
        // throwable; with no callback the failure is only logged.
        super.onFailed(e);

        if (null != this.callback) {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, MembershipTask.class.getSimpleName()));
            this.callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
        } else {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }

    @Override
    public void onCompleted(ResponseData data) {
        super.onCompleted(data);
        SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, completed done", this.startTimeNanos));

        if (null != this.callback) {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, MembershipTask.class.getSimpleName()));
            // If the result JSON cannot be built, the error is printed and reported to the
            // callback as a failure.
            try {
                // The result carries the task type, the start time in nanoseconds as a decimal
                // string, and the response data.
                this.callback.when(JsonHelper.sendResult(this.type, String.valueOf(this.startTimeNanos), data));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startTimeNanos));
        }
    }

    @Override
    public void onStart() {
        // A new runner is made for each send; it gets its URL through the supplier, which asks
        // AceTracker to build it.
        HttpRequester r = new DefaultTaskRunner();
        HttpRequester.UrlProvider membershipParamSupplier = new MembershipParamSupplier();
        r.urlProvider = membershipParamSupplier;
        // Request errors go to onFailed and successes to onCompleted.
        r.execute(new ResponseListener() {
            @Override
            public void onError(Throwable e) {
                MembershipTask.this.onFailed(e);
            }

            @Override
            public void onSuccess(ResponseData data) {
                onCompleted(data);
            }

        });
    }
}
