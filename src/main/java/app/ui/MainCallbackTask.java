/*
 * Runnable that calls MainActivity.updateApi(), so that call can run wherever a Runnable is
 * accepted.
 */
package app.ui;

import com.fenletia.officealive.MainActivity;

public final class MainCallbackTask implements Runnable {
    public final MainActivity activity;

    public MainCallbackTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateApi();
    }
}
