/*
 * Pairs a fixed view with a mutable Snackbar reference that stays null until it is assigned.
 */
package app.ui2;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarHolder {
    public final View view;
    public Snackbar snackbar;

    public SnackbarHolder(View view) {
        this.view = view;
    }
}
