package com.ralnolix.deepdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralnolix.deepdoc.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered at runtime for connectivity changes; passes each change on to the registered
 * observers.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private static final List<NetStateChangeObserver> observers = new ArrayList<>();
    /** The Application it is registered with (a new one can come up in the same process, as under Robolectric). */
    private static Context registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(context);
        // A copy, so an observer may unregister itself while being told.
        for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
            if (type == NetworkUtil.NetworkType.NETWORK_NO) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(type);
            }
        }
    }

    public static void registerReceiver(Context context) {
        if (registered == context.getApplicationContext()) {
            return;
        }
        context.getApplicationContext().registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = context.getApplicationContext();
    }

    public static void unRegisterReceiver(Context context) {
        if (registered != context.getApplicationContext()) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(INSTANCE);
        registered = null;
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }
}
