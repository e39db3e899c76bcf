package com.ralnolix.deepdoc;

import com.ralnolix.deepdoc.utils.NetworkUtil;

/**
 * Told by NetStateChangeReceiver when the connection goes away or comes back.
 */
public interface NetStateChangeObserver {
    void onNetDisconnected();

    void onNetConnected(NetworkUtil.NetworkType networkType);
}
