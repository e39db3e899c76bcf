package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of connection the device has now.
 */
public class NetworkUtil {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_MOBILE, NETWORK_UNKNOWN, NETWORK_NO
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.NETWORK_MOBILE : NetworkType.NETWORK_UNKNOWN;
    }
}
