/*
 * Base click listener that forwards a click to onMultiClick only when at least 1000 ms have passed
 * since the last forwarded click.
 */
package com.dramevio.facecamera.utils;

import android.view.View;

/**
 * 防止 1000 毫秒内重复点击
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. Blocked clicks don't move the
        // window: clicks at 0, 600 and 1000 ms forward the first and third.
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
