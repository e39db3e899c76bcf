package com.ralnolix.deepdoc;

import android.content.Context;
import android.util.Log;

import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.utils.UserDataUtils;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The app's Application (manifest android:name).
 */
public class App extends com.ralnolix.base.App {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A session kept from an earlier run is watched for re-login as well as a fresh login.
        isSendLogout = UserDataUtils.isLogin(this);
        // Subscriptions without an error consumer end here instead of crashing the app.
        RxJavaPlugins.setErrorHandler(App::showError);
    }

    public static Context getAppLicationContext() {
        return context;
    }

    /** Shows a failed request to the user. */
    public static void showError(Throwable throwable) {
        Log.e("App", "request failed", throwable);
        ToastUtils.showToast(context, "网络连接失败，请检查网络后重试");
    }
}
