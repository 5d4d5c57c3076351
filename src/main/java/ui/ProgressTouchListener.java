package ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the progress overlay: it takes every touch, so the screen behind it cannot be used while
 * the overlay shows.
 */
public final class ProgressTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
