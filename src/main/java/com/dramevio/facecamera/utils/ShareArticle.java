/*
 * Opens the system share chooser with plain text. The app name comes from the app_name resource
 * and is used as the subject and inside a fixed recommendation message.
 */
package com.dramevio.facecamera.utils;

import android.app.Activity;
import android.content.Intent;

import com.dramevio.facecamera.R;

/**
 * 推荐给朋友：系统分享
 */
public class ShareArticle {
    public void showDialog(Activity activity) {
        String name = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, "推荐你使用「" + name + "」，一键生成AI照片和画作，快来试试吧！");
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
