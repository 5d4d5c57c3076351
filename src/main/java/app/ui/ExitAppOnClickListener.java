/*
 * Ends the app by killing its own process on a click of any dialog button. No activity callbacks
 * run first.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

public final class ExitAppOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Process.killProcess(Process.myPid());
    }
}
