/*
 * Reports whether the device has a usable network, using the system ConnectivityManager.
 */
package com.app.NSF.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Returns false when there is no active network, as after Portal.online(false) clears it,
        // or when that network is not available or not connected.
        return info != null && info.isAvailable() && info.isConnected();
    }
}
