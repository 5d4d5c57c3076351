/*
 * Read-only reader configuration. BleReaderController takes getDelay as the base repost period for
 * its readiness check. Address, token and label may be null, and every other object-typed getter
 * is declared non-null.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderSettings {
    @NotNull
    String getDeviceName();

    boolean isAutoOpen();

    int getTimeout();

    @Nullable
    String getAddress();

    boolean isScanning();

    int getRssi();

    @Nullable
    String getToken();

    boolean isSecure();

    @NotNull
    List<Integer> getChannels();

    int getRetryCount();

    int getMaxLength();

    boolean isLocked();

    @NotNull
    Set<OpeningType> getOpeningTypes();

    long getDelay();

    @NotNull
    String getUuid();

    @NotNull
    String getVersion();

    int getPriority();

    int getFlags();

    @Nullable
    String getLabel();

    int getCount();

    int getSlot();

    boolean isVerified();

    int getLimit();
}
