package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.fenletia.officealive.MobileKeyActivity;
import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyProgressBar;
import com.fenletia.officealive.openApi.OpenApi;
import com.fenletia.officealive.openApi.OpenApiResponse;

import org.json.JSONObject;

import app.dialogs.OkDialog;
import logging.AppLogger;
import app.util2.BackgroundTask;

/**
 * Fetches the current user's profile off the UI thread, then fills the name, department and photo
 * views. Failures show an OK dialog instead.
 */
public final class MobileKeyUserTask extends BackgroundTask {
    public OpenApiResponse result2;
    public final MobileKeyActivity activity;
    public MobileKeyUserTask(MobileKeyActivity activity) { this.activity = activity; }

    @Override public void onPreExecute() {
        MyProgressBar.showCircleProgress(activity, activity.progressLayout);
    }
    /**
     * The response is handed to onPostExecute through result2, since the return value is always 0.
     * Any exception leaves result2 null, which sends onPostExecute to the failure dialogs.
     */
    @Override public Integer doInBackground(Object input) {
        AppLogger.log("OpenApi", "getUser");
        OpenApiResponse result;
        try {
            JSONObject jsonReq = new JSONObject();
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
        // Cleared before the result is examined, so it resets on every outcome, success or
        // failure.
        activity.requested = false;
        activity.progressLayout.setVisibility(View.GONE);
        // A missing response or missing code counts as a failure. A code of "1" with user info
        // fills the views. Any other code leaves the screen unchanged.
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
                // The photo is requested only when the string is non-empty.
                if (!photo.isEmpty() && photo.length() > 0) {
                    ImageView ivPhoto = activity.findViewById(R.id.ivPhoto);
                    // Glide request built by hand: model, scale-type transformation and view target
                    com.bumptech.glide.f_2 glide = com.bumptech.glide.b_2.d(activity.getApplicationContext());
                    com.bumptech.glide.e_2 request = new com.bumptech.glide.e_2<>(glide.a_7, glide, Drawable.class, glide.a_12);
                    request.a = photo;
                    request.j = true;
                    // Loading into a view target is only allowed from the main thread. Any other
                    // thread gets IllegalArgumentException.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalArgumentException("You must call this method on the main thread");
                    }
                    g.e_2.f(ivPhoto);
                    c3.a_2 options;
                    // A transformation matched to the ImageView scale type is chosen only when
                    // this condition holds. Otherwise the request's options are used unchanged.
                    if (!c3.a_2.g(((c3.a_2) request).a, 2048) && request.c_5 && ivPhoto.getScaleType() != null) {
                        switch (ivPhoto.getScaleType()) {
                            case CENTER_CROP:
                                options = request.clone().h(DownsampleStrategy.a_6, new t2.f_2());
                                break;
                            case CENTER_INSIDE:
                            // CENTER_INSIDE and FIT_XY share one downsample strategy and
                            // transformation.
                            case FIT_XY:
                                options = request.clone().h(DownsampleStrategy.a_5, new t2.g_2());
                                options.h = true;
                                break;
                            case FIT_CENTER:
                            case FIT_START:
                            case FIT_END:
                                options = request.clone().h(DownsampleStrategy.a, new t2.l_2());
                                options.h = true;
                                break;
                            default:
                                options = request;
                                break;
                        }
                    } else {
                        options = request;
                    }
                    // The target depends on the transcode class. Bitmap gets one view target and
                    // any Drawable subtype gets the other. Any other class throws
                    // IllegalArgumentException.
                    Class transcodeClass = request.b;
                    d3.e_2 target;
                    if (Bitmap.class.equals(transcodeClass)) {
                        target = new d3.b_2(ivPhoto);
                    } else {
                        if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                            throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                                    + ", try .as*(Class).transcode(ResourceTranscoder)");
                        }
                        target = new d3.d_2(ivPhoto);
                    }
                    request.u(target, options, g3.e_2.a);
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
            String msg = activity.getString(R.string.common_try_again) + " h:" + OpenApi.responseCode;
            OkDialog dialog2 = new OkDialog(activity);
            dialog2.setOnDismissListener(new NoOpDialogDismissListener());
            dialog2.message = msg;
            dialog2.buttonListener = new DialogCloseClickListener(dialog2);
            dialog2.show();
        }
    }
}
