/*
 * Fetches the current user's details through OpenApi and fills in the mobile key screen.
 * onPreExecute shows the spinner. doInBackground sends a getUser POST and saves the response in
 * result2. onPostExecute clears the activity's requested flag, hides the spinner, and then shows
 * the name, department and photo, or an error dialog. The error branches read OpenApi's static
 * responseCode and responseMessage.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenletia.officealive.MobileKeyActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyProgressBar;
import com.fenletia.officealive.openApi.OpenApi;
import com.fenletia.officealive.openApi.OpenApiResponse;

import org.json.JSONObject;

import app.dialogs.OkDialog;
import logging.AppLogger;
import app.util2.BackgroundTask;

public final class MobileKeyUserTask extends BackgroundTask {
    /**
     * Written by doInBackground and read by onPostExecute. Null means the request threw.
     */
    public OpenApiResponse result2;
    public final MobileKeyActivity activity;
    public MobileKeyUserTask(MobileKeyActivity activity) { this.activity = activity; }

    @Override public void onPreExecute() {
        MyProgressBar.showCircleProgress(activity, activity.progressLayout);
    }
    @Override public Integer doInBackground(Object input) {
        AppLogger.log("OpenApi", "getUser");
        OpenApiResponse result;
        try {
            JSONObject jsonReq = new JSONObject();
            // The request's "userId" field is given OpenApi.apiToken.
            jsonReq.put("userId", OpenApi.apiToken);
            OpenApi.typeHttpMethod httpMethod = OpenApi.typeHttpMethod.enum_post;
            OpenApi.typeOpenApi apiType = OpenApi.typeOpenApi.enum_getUser;
            result = OpenApi.request(httpMethod, apiType, jsonReq);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.log("OpenApi", "getUser " + ex.getMessage());
            result = null;
        }
        result2 = result;
        return 0;
    }
    @Override public void onPostExecute(Object input) {
        // requested is cleared before anything else, whatever the outcome.
        activity.requested = false;
        activity.progressLayout.setVisibility(View.GONE);
        // A response with a code other than "1", or with no userInfo, changes nothing on screen
        // and shows no dialog. Only a null response or a null code reaches the two error dialogs.
        if (result2 != null && result2.code != null) {
            if (result2.code.equals("1") && result2.userInfo != null) {
                TextView tvName = activity.findViewById(R.id.tvName);
                TextView tvDeptNm = activity.findViewById(R.id.tvDeptNm);
                OpenApiResponse.UserInfo userInfo = result2.userInfo;
                String text_name = userInfo.name;
                String text_deptNm = userInfo.deptName;
                String photo = userInfo.photo;
                tvName.setText(text_name);
                tvDeptNm.setText(text_deptNm);
                AppLogger.log("MobileKeyActivity", "photo :  " + photo);
                // Glide is given the application context rather than the activity. The image is
                // loaded only for a non-empty photo URL.
                if (!photo.isEmpty() && photo.length() > 0) {
                    ImageView ivPhoto = activity.findViewById(R.id.ivPhoto);
                    Glide.with(activity.getApplicationContext()).load(photo).into(ivPhoto);
                }
            }
        } else if (OpenApi.responseCode == -111) {
            String title = activity.getString(R.string.app_name);
            String message = activity.getString(R.string.common_try_again) + "\n\n" + OpenApi.responseMessage;
            MobileKeyActivity activity2 = activity;
            OkDialog dialog1 = new OkDialog(activity);
            dialog1.setOnKeyListener(new BackKeyDismissListener(activity2, dialog1));
            dialog1.message = message;
            dialog1.buttonListener = new ActivityExitClickListener(activity2, dialog1);
            dialog1.show();
        } else {
            String title2 = activity.getString(R.string.app_name);
            // Example: a response code of 500 gives the "try again" text followed by " h:500".
            // This dialog only closes itself and keeps the activity open.
            String msg = activity.getString(R.string.common_try_again) + " h:" + OpenApi.responseCode;
            OkDialog dialog2 = new OkDialog(activity);
            dialog2.setOnDismissListener(new NoOpDialogDismissListener());
            dialog2.message = msg;
            dialog2.buttonListener = new DialogCloseClickListener(dialog2);
            dialog2.show();
        }
    }
}
