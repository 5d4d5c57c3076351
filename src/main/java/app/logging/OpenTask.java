/*
 * Runnable that captures a CentralControllerView, a reader and an opening type at construction and
 * later passes them, in that order, to the static CentralControllerView.openReader, so the open
 * request runs on whichever thread executes the task.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

final class OpenTask implements Runnable {

    private final CentralControllerView centralControllerView;

    private final Reader reader;

    private final OpeningType openingType;

    public OpenTask(CentralControllerView centralControllerView, Reader reader, OpeningType openingType) {
        this.centralControllerView = centralControllerView;
        this.reader = reader;
        this.openingType = openingType;
    }

    @Override
    public final void run() {
        CentralControllerView.openReader(this.centralControllerView, this.reader, this.openingType);
    }
}
