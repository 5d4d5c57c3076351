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
        return str == null ? StringDecoder.appendCharsLong("", (char) (CharKeyA.codeD() ^ 0xe746d210), (char) (CharKeyD.codeA() ^ 0x9c699706), (char) (CharKeyA.codeD() ^ 0xe746d24c)) : str;
    }
}
