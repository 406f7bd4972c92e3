/*
 * Static get and put helpers over one private preferences file named facecamera. The file is
 * reached through AppContext's static Context, so the helpers work only after AppContext.onCreate
 * has set that Context.
 */
package com.dramevio.facecamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramevio.facecamera.AppContext;

/**
 * SharedPreferences 存取：未设置时 String 为 null，int 为 0，boolean 为 false
 */
public class SharedUtil {
    private static SharedPreferences sp() {
        return AppContext.getContext().getSharedPreferences("facecamera", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a get
        // right after a put sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }
}
