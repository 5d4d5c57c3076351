/*
 * Reports whether the active network offers Wi-Fi or cellular transport. A missing connectivity
 * service, missing capabilities for the active network, or a network with only some other
 * transport such as Ethernet all count as unavailable.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

public final class NetworkUtils {
    public static boolean isNetworkAvailable(@NonNull final Context context) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService("connectivity");
        if (conn == null) {
            return false;
        }

        NetworkCapabilities cap = conn.getNetworkCapabilities(conn.getActiveNetwork());
        return cap != null && (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }
}
