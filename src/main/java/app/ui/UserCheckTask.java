/*
 * Checks a user id against the server's user-check endpoint in the background and routes the login
 * screen by the answer. doInBackground sends the id, the messaging token from MyApplication and
 * type "A". A non-null response also stores the id and an empty account type in OpenApi's static
 * fields. On the UI thread, onPostExecute opens the main screen for code "1", the sign-up page for
 * any other code, and a try-again message when the response or its code is null.
 */
package app.ui;

import android.os.AsyncTask;

import app.dialogs.OkDialog;
import logging.AppLogger;
import com.cyvirio.ace.ACSDK;
import com.fenletia.officealive.LoginActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;
import com.fenletia.officealive.openApi.OpenApi;
import com.fenletia.officealive.openApi.OpenApiResponse;

import org.json.JSONObject;

public final class UserCheckTask extends AsyncTask<Void, Void, Integer> {
    public final LoginActivity activity;
    public final String userId;
    public final String accountType;

    /**
     * Response passed from the worker thread to onPostExecute; null means the request returned
     * nothing or threw.
     */
    public OpenApiResponse result;

    public UserCheckTask(LoginActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
        this.accountType = "";
    }
    @Override
    public final void onPreExecute() {
        MyProgressBar.showCircleProgress(activity, activity.progressLayout);
    }
    @Override
    public final Integer doInBackground(Void... params) {
        AppLogger.log("OpenApi", "userCheck");
        OpenApiResponse response;
        try {
            String token = MyApplication.getFcmToken();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("type", "A");
            response = OpenApi.request(OpenApi.typeHttpMethod.enum_post, OpenApi.typeOpenApi.enum_userCheck, jsonObject);
            // OpenApi.apiToken and accountType are overwritten only for a non-null response;
            // CardCountTask later sends apiToken as its userId.
            if (response != null) {
                OpenApi.apiToken = userId;
                OpenApi.accountType = accountType;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("OpenApi", "userCheck " + e.getMessage());
            response = null;
        }
        this.result = response;
        return 0;
    }

    @Override
    public final void onPostExecute(Integer result) {
        // The running flag and the progress are cleared before branching, so this happens on every
        // outcome.
        activity.loginTaskRunning = false;
        activity.hideProgress();
        OpenApiResponse returnVo = this.result;
        if (returnVo != null) {
            String responseCode = returnVo.code;
            if (responseCode != null) {
                // Code "1" sends the login config to ACSDK, opens the main screen and saves the
                // credentials with an empty third argument. Any other non-null code, such as "0",
                // opens sign-up.
                if (responseCode.equals("1")) {
                    ACSDK.send(new AceLoginConfig(activity, userId));
                    activity.openMainActivity();
                    LoginActivity.saveCredentials(activity, userId, "", "kakao");
                } else {
                    activity.openSignUpPage(true);
                }
                return;
            }
        }
        // Reached when the response or its code is null. For -111, LoginResultTask shows the server
        // message; any other code is appended after " h:".
        if (OpenApi.responseCode == -111) {
            LoginResultTask appHost = new LoginResultTask(activity, activity.getString(R.string.app_name),
                    activity.getString(R.string.common_try_again) + "\n\n" + OpenApi.responseMessage);
            appHost.execute(new Void[0]);
        } else {
            String msg = activity.getString(R.string.common_try_again);
            OkDialog okDialog = new OkDialog(activity);
            // Example: a response code of 500 gives the try-again text followed by " h:500".
            msg += " h:" + OpenApi.responseCode;
            String title = activity.getString(R.string.app_name);

            DismissButtonClickListener listener = new DismissButtonClickListener(okDialog);
            okDialog.message = msg;
            okDialog.buttonListener = listener;
            okDialog.show();
        }
    }
}
