/*
 * Wraps Android SharedPreferences with static put and get helpers for int, String and boolean
 * values, each call opening the same private file by name. Writes use apply, so they land in
 * memory at once and reach disk in the background; a get right after a put in the same process
 * already sees the new value.
 */
package com.ralnolix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value of the app lives in the one preferences file "deepdoc".
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "deepdoc";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply returns no result, so a failed disk write goes unreported to the caller.
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key stored as another type throws ClassCastException rather than returning
        // defValue.
        return sp(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
