/*
 * Dialog button handler that kills the app's own process at once, with no activity cleanup.
 */
package app.ui;

import android.content.DialogInterface;

public final class KillProcessClickListener implements DialogInterface.OnClickListener {
    @Override public void onClick(DialogInterface dialog, int which) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
