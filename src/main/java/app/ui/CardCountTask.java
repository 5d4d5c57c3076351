/*
 * Background job that posts the current user id (OpenApi.apiToken) to the card count endpoint
 * while a circle progress indicator covers MobileKeyActivity. onPreExecute shows the progress and
 * doInBackground sends the request, always returning 0. onPostExecute then hides the progress
 * layout and clears the activity's requested flag.
 */
package app.ui;

import android.view.View;

import logging.AppLogger;
import app.util2.BackgroundTask;
import com.fenletia.officealive.MobileKeyActivity;
import com.fenletia.officealive.my.MyProgressBar;
import com.fenletia.officealive.openApi.OpenApi;

import org.json.JSONObject;

public final class CardCountTask extends BackgroundTask {
    public final MobileKeyActivity activity;
    public CardCountTask(MobileKeyActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onPreExecute() {
        MyProgressBar.showCircleProgress(activity, activity.progressLayout);
    }
    @Override
    public final Integer doInBackground(Object data) {
        AppLogger.log("OpenApi", "cardCnt");

        // Failures are only logged; the task still returns 0, so onPostExecute runs the same way
        // on success and on error.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", OpenApi.apiToken);
            OpenApi.request(OpenApi.typeHttpMethod.enum_post, OpenApi.typeOpenApi.enum_cardCnt, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("OpenApi", "cardCnt " + e.getMessage());
        }
        return 0;
    }
    @Override
    public final void onPostExecute(Object result) {
        activity.requested = false;
        activity.progressLayout.setVisibility(View.GONE);
    }
}
