/*
 * Background task that sends a HID card's invitation code, card number and status to the OpenApi
 * updateHidStatus endpoint as a POST. The request is made in doInBackground, and only while the
 * MainActivity is not paused. Failures are caught, printed and logged, never rethrown, so the
 * task's result never reflects them.
 */
package app.ui;

import com.fenletia.officealive.MainActivity;
import com.fenletia.officealive.openApi.OpenApi;

import logging.AppLogger;
import app.util2.BackgroundTask;

import org.json.JSONObject;

public final class HidStatusUpdateTask extends BackgroundTask<Integer, Integer> {
    public final MainActivity activity;
    public final String invitationCode;
    public final String cardNumber;
    public final String hidStatus;

    public HidStatusUpdateTask(MainActivity activity, String invitationCode, String cardNumber, String hidStatus) {
        this.activity = activity;
        this.invitationCode = invitationCode;
        this.cardNumber = cardNumber;
        this.hidStatus = hidStatus;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Integer doInBackground(Object input) {
        // A paused activity skips the request entirely, and the task still returns 0.
        if (!this.activity.paused) {
            String tag;
            String method;
            tag = "OpenApi";
            method = "updateHidStatus";
            AppLogger.log(tag, method);
            try {
                // Each value is put as given; with org.json, putting a null value leaves that key
                // out of the request.
                JSONObject params = new JSONObject();
                params.put("hidInvitationCode", this.invitationCode);
                params.put("hidCardNumber", this.cardNumber);
                params.put("hidStatus", this.hidStatus);
                OpenApi.request(OpenApi.typeHttpMethod.enum_post,
                    OpenApi.typeOpenApi.enum_updateHidStatus, params);
            } catch (Exception e) {
                Exception exception = e;
                exception.printStackTrace();
                String errMsg = exception.getMessage();
                tag = "OpenApi";
                // Example: a failure with message "timeout" logs "updateHidStatus timeout"; a null
                // message logs "updateHidStatus null".
                method = "updateHidStatus " + errMsg;
                AppLogger.log(tag, method);
            }
        }

        // Always 0, whether the request ran, was skipped or failed.
        return 0;
    }

    @Override
    public final void onPostExecute(Integer value) {
        if (!this.activity.paused) {
        }
    }
}
