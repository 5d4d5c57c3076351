/*
 * Reports user account and profile events. It reuses PageLogTask's page-log preparation, then
 * writes an action key into the TrackingSession singleton. For type 152 it also writes age,
 * gender, user id and marital status there before the tracker-built GET URL is sent. Once the
 * request finishes, whether it succeeded or failed, doneWork resets those session fields.
 * PageLogTask skips completion signalling and reporting for this class, so applyCode, onCompleted
 * and onFailed here each do them once.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;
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
import app.config.DoneCallback;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class UserInfoTask extends PageLogTask {

    /**
     * Set from the "userID" argument and written to the session's jobId for type 152.
     */
    public String userId;

    /**
     * Starts at 0 from the constructor; a null or negative value is stored as 0.
     */
    public Integer age;
    public ACEPublicStaticConfig$ACEGender gender;
    public ACEPublicStaticConfig$ACEMaritalStatus maritalStatus;
    public final String logTag = UserInfoTask.class.getSimpleName();

    public UserInfoTask(int type, ConcurrentHashMap args, DoneCallback callback) {
        super(type, args, callback);
        this.age = 0;
    }

    @Override
    public final void onStart() {
        // HTTP 요청 호출
        HttpRequester requester = new DefaultTaskRunner();
        requester.urlProvider = new UserPageUrlSupplier();
        requester.execute(new ResponseListener() {
            @Override
            public void onSuccess(ResponseData response) {
                onCompleted(response);
            }

            @Override
            public void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    @Override
    public final void onCompleted(ResponseData response) {
        // super.onCompleted runs doneWork, which resets the session profile fields, but does not
        // report for a subclass. The result is reported once, here.
        super.onCompleted(response);
        // 성공하였다면, 값을 변경할 것은 없음.
        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        // Unlike the parent, a missing callback gets its own log line.
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, UserInfoTask.class.getSimpleName()));

            try {
                callback.when(JsonHelper.sendResult(this.type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }

    @Override
    public final void applyCode(CompletionListener callback) {
        // Runs PageLogTask's preparation first. That step does not signal completion for this
        // class, which is left to the end of this method.
        super.applyCode(callback);
        // 전달 받은 데이터 설정
        if (params != null) {
            if (params.containsKey("userID")) {
                this.userId = (String) params.get("userID");
            }
            if (params.containsKey("age")) {
                this.age = (Integer) params.get("age");
            }
            if (params.containsKey("gender")) {
                this.gender = (ACEPublicStaticConfig$ACEGender) params.get("gender");
            }
            if (params.containsKey("maritalStatus")) {
                this.maritalStatus = (ACEPublicStaticConfig$ACEMaritalStatus) params.get("maritalStatus");
            }
        }

        AceTracker acetracker = AceTracker.InstanceHolder.INSTANCE;

        // 키 설정
        String actionName = "";
        // Type 151 sets the key to "join" and 150 to "withdraw". Any other type, 152 included,
        // clears keyName to "".
        switch (this.type) {
            case 151:
                actionName = "join";
                break;
            case 150:
                actionName = "withdraw";
                break;
        }

        TrackingSession trackingSession = TrackingSession.SingletonHolder.INSTANCE;
        trackingSession.keyName = TextUtils.isEmpty(actionName) ? "" : actionName;

        // user profile values are applied only for type 152
        if (this.type == 152) {
            // age
            int users = age == null ? 0 : age;
            // Clamped at zero: age -3 stores 0 and age 25 stores 25. The write holds the session's
            // monitor, as doneWork's reset does.
            synchronized (trackingSession) {
                trackingSession.visitCount = users < 0 ? 0 : users;
            }

            // gender
            if (gender != null) {
                String value = gender.getName();
                trackingSession.installId = TextUtils.isEmpty(value) ? "" : value;
            }

            String _user = userId;
            // A non-empty user id becomes "undefined_member" when enabled2 is set, and a missing
            // SDK instance counts as disabled. Example: "u1" becomes "undefined_member" with
            // enabled2 on and stays "u1" with it off.
            if (!TextUtils.isEmpty(_user)) {
                // option2 check
                AceConfig aceConfig = SdkInstance.instance;
                boolean enabled2 = aceConfig != null ? aceConfig.enabled2 : false;
                if (enabled2) _user = "undefined_member";
            }
            trackingSession.jobId = TextUtils.isEmpty(_user) ? "" : _user;

            // An empty status name falls back to Unknown's name; a null status leaves pageId
            // unchanged.
            if (maritalStatus != null) {
                String value = maritalStatus.getName();
                trackingSession.pageId = TextUtils.isEmpty(value) ? ACEPublicStaticConfig$ACEMaritalStatus.Unknown.getName() : value;
            }
        }

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, acetracker.toString()));
        // logTag is this class's own simple name, so proceed always runs.
        if (UserInfoTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            callback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, UserInfoTask.class.getSimpleName()));
        }
    }

    @Override
    public final void onFailed(Throwable e) {
        // super.onFailed runs doneWork but skips the failure report for a subclass, so the
        // failure is reported once, here.
        super.onFailed(e);

        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, UserInfoTask.class.getSimpleName()));
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }

    @Override
    public final void doneWork() {
        // The parent queues the page info first, and then the profile fields written by applyCode
        // are reset.
        super.doneWork();
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");

        TrackingSession trackingSession = TrackingSession.SingletonHolder.INSTANCE;
        synchronized (trackingSession) {
            trackingSession.visitCount = 0;
        }
        // TextUtils.isEmpty is true for null, so installId and jobId are both reset to "".
        trackingSession.installId = TextUtils.isEmpty((String) null) ? "" : null;
        trackingSession.jobId = TextUtils.isEmpty((String) null) ? "" : null;
        // pageId goes back to the Unknown status name.
        ACEPublicStaticConfig$ACEMaritalStatus status = ACEPublicStaticConfig$ACEMaritalStatus.Unknown;
        String name = status.getName();
        trackingSession.pageId = TextUtils.isEmpty(name) ? status.getName() : name;
    }
}
