/*
 * Shows a loading dialog with an optional image and caption, and keeps a reference to it so
 * closedialog can dismiss it later. Each show first closes any dialog this instance is still
 * showing, so one instance holds at most one dialog at a time.
 */
package com.dramevio.facecamera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevio.facecamera.R;

/**
 * 加载弹窗
 */
public class Showbuffer {
    private Dialog dialog;

    public Showbuffer showdialog(Activity activity) {
        return show(activity, 0, null);
    }

    public Showbuffer showdialogload(Activity activity, int drawable) {
        // Adds the given drawable and a fixed in-progress caption; the other two entry points show
        // neither.
        return show(activity, drawable, "AI制作中...");
    }

    public Showbuffer showdialoggolden(Activity activity) {
        return show(activity, 0, null);
    }

    private Showbuffer show(Activity activity, int drawable, String text) {
        closedialog();
        // A null or finishing activity gets no dialog, but the method still returns this so
        // chained calls keep working.
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_showbuffer);
        dialog.setCanceledOnTouchOutside(false);
        ImageView image = dialog.findViewById(R.id.bufferimage);
        TextView textView = dialog.findViewById(R.id.buffertext);
        if (drawable != 0) {
            image.setImageResource(drawable);
            image.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        dialog.show();
        return this;
    }

    public void closedialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 页面已销毁
            }
        }
    }
}
