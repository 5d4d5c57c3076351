/*
 * Runs a background login against the OpenApi memLogin endpoint for LoginActivity. onPreExecute
 * shows a progress circle and sets the activity's loginTaskRunning flag. doInBackground validates
 * the id and password, posts them with the token from MyApplication.getFcmToken, and reduces the
 * response to an integer code. Back on the main thread, onPostExecute clears the flag and maps
 * that code to an error dialog, a LoginResultTask message, or, on success, saved credentials and
 * the main screen.
 */
package app.ui;

import android.os.AsyncTask;

import com.cyvirio.ace.ACSDK;
import com.fenletia.officealive.LoginActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.my.MyProgressBar;
import com.fenletia.officealive.openApi.OpenApi;
import com.fenletia.officealive.openApi.OpenApiResponse;

import logging.AppLogger;
import org.json.JSONObject;

public final class LoginTask extends AsyncTask<Void, Void, Integer> {
    public final LoginActivity activity;
    public final String password;
    public final String userId;
    /**
     * Written in doInBackground and read in onPostExecute. For codes -2 and -3 it is never null.
     */
    public OpenApiResponse lastResult;

    @Override
    public final void onPreExecute() {
        MyProgressBar.showCircleProgress(this.activity, this.activity.progressLayout);
        this.activity.loginTaskRunning = true;
    }

    @Override
    public final void onPostExecute(Integer result) {
        this.activity.loginTaskRunning = false;
        this.activity.setSplashVisibility(8);
        if (result.intValue() == -999) {
            this.activity.hideProgress();
        } else if (result.intValue() == -9999) {
            this.activity.hideProgress();
            this.activity.showErrorDialog(R.string.invalid_username);
        } else if (result.intValue() == -9998) {
            this.activity.hideProgress();
            this.activity.showErrorDialog(R.string.invalid_password);
        } else if (result.intValue() == -1) {
            this.activity.hideProgress();
            // An OpenApi.responseCode of -111 gets the plain retry text. Any other code, for
            // example 500, gets the retry text plus " h:500". OpenApi.responseMessage follows
            // after a blank line.
            String message = OpenApi.responseCode == -111 ? this.activity.getString(R.string.common_try_again) : this.activity.getString(R.string.common_try_again) + " h:" + OpenApi.responseCode;
            new LoginResultTask(this.activity, this.activity.getString(R.string.app_name), message + "\n\n" + OpenApi.responseMessage).execute(new Void[0]);
        } else if (result.intValue() == -2 || result.intValue() == -3) {
            this.activity.hideProgress();
            String sharedWebAPI;
            if (this.lastResult.message != null) {
                sharedWebAPI = this.lastResult.message;
                new LoginResultTask(this.activity, this.activity.getString(R.string.app_name), sharedWebAPI).execute(new Void[0]);
                return;
            }
            // With no server message, the response code is shown instead. For example, code "0"
            // gives the retry text plus " w:0".
            sharedWebAPI = this.activity.getString(R.string.common_try_again) + " w:" + this.lastResult.code;
            new LoginResultTask(this.activity, this.activity.getString(R.string.app_name), sharedWebAPI).execute(new Void[0]);
        }
        else if (result.intValue() == 1) {
            AppLogger.log("LoginActivity", "로그인 성공:::");
            // Only a response code of "1" reaches here. The credentials are stored before the main
            // screen opens and this activity finishes.
            LoginActivity.saveCredentials(this.activity,  this.userId, this.password, "id");
            ACSDK.send(new AceLoginConfig(this.activity, this.userId));
            this.activity.onWindowFocusChanged(true);
            this.activity.openMainActivity();
            this.activity.hideProgress();
            this.activity.finish();
        }
    }

    @Override
    public final Integer doInBackground(Void... voids) {
        // compareToIgnoreCase against "" returns 0 only for the empty string. A null or empty id
        // therefore returns -9999 before any network call is made.
        if (this.userId == null || this.userId.compareToIgnoreCase("") == 0) {
            return Integer.valueOf(-9999);
        }
        if (this.password == null || this.password.compareToIgnoreCase("") == 0) {
            return Integer.valueOf(-9998);
        }
        String id = this.userId;
        String pw = this.password;
        // Stays -1 when the request throws or returns null.
        int result = -1;
        AppLogger.log("OpenApi", "memLogin");
        OpenApiResponse response;
        try {
            String token = MyApplication.getFcmToken();
            JSONObject input = new JSONObject();
            input.put("userId", id);
            input.put("password", pw);
            input.put("token", token);
            input.put("type", "A");
            response = OpenApi.request(OpenApi.typeHttpMethod.enum_post, OpenApi.typeOpenApi.enum_memLogin, input);
            if (response != null && response.code.equals("1")) {
                if (response.loginResult != null) {
                    // OpenApi.apiToken is set to the user id only when the code is "1" and a login
                    // result is present.
                    OpenApi.apiToken = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("OpenApi", "memLogin " + e.getMessage());
            // Any exception is logged and then treated the same as a missing response.
            response = null;
        }
        this.lastResult = response;
        if (lastResult == null) {
        } else if (lastResult.code.equals("1")) {
            result = 1;
        } else {
            // A non-"1" response without a login result maps to -2, and one with a login result
            // maps to -3. onPostExecute handles both the same way.
            result = lastResult.loginResult == null ? -2 : -3;
        }
        return Integer.valueOf(result);
    }

    public LoginTask( LoginActivity myContext, String uIdStr, String upassWdStr) {
        this.activity = myContext;
        this.userId = uIdStr;
        this.password = upassWdStr;
    }
}
