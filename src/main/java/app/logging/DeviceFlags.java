package app.logging;

import android.content.Context;
import android.os.PowerManager;

/** Whether the screen is on (the device is interactive), which NFC openings need unless allowed with it off. */
public final class DeviceFlags {
    private DeviceFlags() {
    }

    public static boolean isEnabled(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
