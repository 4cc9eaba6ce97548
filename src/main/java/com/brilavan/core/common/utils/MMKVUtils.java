/*
 * Static getters and setters over the file "sdk_mmkv".
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.ad.common.SDKManager;

/**
 * Small key-value store kept in the application's private SharedPreferences.
 */
public class MMKVUtils {
    private static SharedPreferences prefs() {
        // Looked up on each call through SDKManager, so it only works after SDKManager.init has
        // stored the application.
        return SDKManager.getInstance().getApplication().getSharedPreferences("sdk_mmkv", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
