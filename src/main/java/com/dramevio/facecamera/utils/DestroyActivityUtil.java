/*
 * Keeps activities in a static map keyed by name; adding a second activity under the same name
 * replaces the earlier one.
 */
package com.dramevio.facecamera.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录需要统一关闭的页面
 */
public class DestroyActivityUtil {
    private static final Map<String, Activity> destoryMap = new HashMap<>();

    public static void addDestoryActivityToMap(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }
}
