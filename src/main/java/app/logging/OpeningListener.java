/*
 * Callback reporting an opening attempt: the reader, the opening type used, and whether it
 * succeeded.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.jetbrains.annotations.NotNull;

public interface OpeningListener {
    void onOpening(@NotNull Reader reader, @NotNull OpeningType method, boolean success);
}
