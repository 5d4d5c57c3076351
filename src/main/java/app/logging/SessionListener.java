/*
 * Callbacks for a mobile keys session: connect and disconnect, device info as three nullable
 * strings, messages, responses with an integer, and failures or status errors as FieldTypes.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.MobileKeysListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionListener extends MobileKeysListener {
    void onConnected();

    void onDeviceInfo(@Nullable String str, @Nullable String str2, @Nullable String str3);

    void onDisconnected();

    void onFailure(@NotNull FieldTypes errorCode);

    void onMessage(@NotNull String str);

    void onResponse(@NotNull String str, int i);

    void onStatusError(@NotNull FieldTypes error);
}
