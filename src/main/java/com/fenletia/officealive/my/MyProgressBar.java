/*
 * Shows and prepares a progress overlay view: showCircleProgress hands a circle-mode
 * ProgressUpdater to the activity's UI thread, and setupProgressBar tints the circle and attaches
 * listeners to the overlay.
 */
package com.fenletia.officealive.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.fenletia.officealive.R;

import androidx.core.content.ContextCompat;

import app.ui2.NoOpClickListener;
import ui.ProgressTouchListener;

public final class MyProgressBar {
    public enum typeProgress
    {
        enum_bar,
        enum_circle,
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the view changes
     * happen later, on the UI thread.
     */
    public static void showCircleProgress(Context context, View v)
    {
        typeProgress t = typeProgress.enum_circle;
        ((Activity)context).runOnUiThread(new ProgressUpdater(v,t));
    }

    public static void setupProgressBar(Context context, View mProgressView){
        Drawable progressDrawable = ((ProgressBar) mProgressView.findViewById(R.id.progressCircle)).getIndeterminateDrawable();
        int colorInt = ContextCompat.getColor(context, R.color.blue);
        // MULTIPLY tints the indeterminate drawable, so the spinning circle shows in R.color.blue.
        progressDrawable.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        mProgressView.setOnTouchListener(new ProgressTouchListener());
        mProgressView.setOnClickListener(new NoOpClickListener());
    }
}
