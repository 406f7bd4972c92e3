/*
 * Keeps the application Context in a static field at startup and records the appStore string
 * resource in preferences.
 */
package com.dramevio.facecamera;

import android.app.Application;
import android.content.Context;

import com.dramevio.facecamera.utils.SharedUtil;

/**
 * 应用入口：保存全局 Context，启动时记录渠道（appStore）
 */
public class AppContext extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        SharedUtil.putString("appStore", getString(R.string.appStore));
    }

    public static Context getContext() {
        return mContext;
    }
}
