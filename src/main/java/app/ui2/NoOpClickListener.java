/*
 * Click listener whose onClick does nothing, so a click on a view it is attached to runs no
 * action.
 */
package app.ui2;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
