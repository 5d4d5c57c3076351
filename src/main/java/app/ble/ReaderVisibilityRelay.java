/*
 * Relays the library's reader-visibility events to a ReaderEventListener, converting each library
 * Reader into a ScannedReader through ReaderAdapterFactory.
 */
package app.ble;

import android.content.Context;

import app.ble.reader.ReaderAdapterFactory;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityListener;

public final class ReaderVisibilityRelay implements ReaderVisibilityListener {
    public ReaderVisibilityCallback callback;
    /**
     * The constructor does not set this field. It must be assigned before any visibility event
     * arrives, since each handler calls it without a null check.
     */
    public ReaderEventListener listener;

    public ReaderVisibilityRelay(Context context) {

        // Built from the Context passed in and kept in a public field.
        callback = new ReaderVisibilityCallback(context);

    }

    @Override
    public final void onReaderAppeared(Reader reader) {
        listener.onReaderAppeared(ReaderAdapterFactory.createAdapter(reader));
    }

    @Override
    public final void onReaderDisappeared(Reader reader) {
        listener.onReaderDisappeared(ReaderAdapterFactory.createAdapter(reader));
    }

    @Override
    public final void onReaderUpdated(Reader reader) {
        listener.onReaderUpdated(ReaderAdapterFactory.createAdapter(reader));
    }
}
