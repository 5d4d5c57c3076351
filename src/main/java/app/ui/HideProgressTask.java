/*
 * Runnable that hides MobileKeyActivity's progress layout; because it changes a view, it has to
 * run on the UI thread.
 */
package app.ui;

import android.view.View;

import com.fenletia.officealive.MobileKeyActivity;

public final class HideProgressTask implements Runnable {
    public final MobileKeyActivity activity;
    public HideProgressTask(MobileKeyActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.progressLayout.setVisibility(View.GONE);
    }
}
