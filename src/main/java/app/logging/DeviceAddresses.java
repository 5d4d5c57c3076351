/*
 * Returns a BLE device's address for logging, falling back to a fixed string built at run time so
 * the result is never null.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.ble.Device;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceAddresses {
    @NotNull
    public static final String getDeviceAddress(@Nullable Device device) {
        String str;
        if (device != null) {
            str = device.address();
        } else {
            str = null;
        }
        // A null device and a device whose address() returns null both take the fallback string.
        return str == null ? u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d210), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699706), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d24c)) : str;
    }
}
