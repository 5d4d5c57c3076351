package ui;

import android.app.Activity;

import com.telmeno.naosdk.api.IUIHelper;

/**
 * IUIHelper of a client registered from an activity.
 */
public final class ActivityUiHelper extends IUIHelper {
    public final Activity activity;

    public ActivityUiHelper(Activity activity) {
        this.activity = activity;
    }
}
