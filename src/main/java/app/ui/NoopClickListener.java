/*
 * Click listener that ignores clicks; BaseActivity gives it to the bottom sheet's close button.
 */
package app.ui;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) { }
}
