package com.ralnolix.base;

import android.app.Application;

/**
 * The application base. It holds the re-login flag that ReLoginInterceptor reads and LoginActivity sets;
 * the app's Application, com.ralnolix.deepdoc.App, extends it.
 */
public class App extends Application {
    /** True while a code -1 answer should send the re-login broadcast (once, until the next login). */
    public static boolean isSendLogout;
}
