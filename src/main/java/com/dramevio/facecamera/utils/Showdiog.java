/*
 * Builds and shows AlertDialogs: a no-network prompt that opens wireless settings, a plain notice,
 * three confirm dialogs sharing one private builder that call determine or onCancel, and two
 * membership prompts that open MemberActivity. Nothing is kept between calls; each call builds and
 * shows a new dialog.
 */
package com.dramevio.facecamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dramevio.facecamera.view.sonview.my.MemberActivity;

/**
 * 提示弹窗：无网络、试用、权限说明、会员开通、删除作品
 */
public class Showdiog {

    public interface OnClickListeners {
        void determine();

        void onCancel();
    }

    public void shownowifi(Activity activity) {
        // The positive button opens the system wireless settings; the negative button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(activity).setTitle("网络不可用")
                .setMessage("当前网络不可用，请检查网络设置")
                .setPositiveButton("去设置", (d, w) -> activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton("关闭", null).show();
    }

    public void showontrialmess(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
                .setPositiveButton("我知道了", null).show();
    }

    public void showpermissioncamera(Context context, OnClickListeners listeners) {
        showpermission(context, "相机权限申请", "拍照制作需要使用相机权限，用于拍摄照片生成AI作品", listeners);
    }

    public void showpermissionexternal(Context context, OnClickListeners listeners) {
        showpermission(context, "存储权限申请", "选择相册图片需要使用存储权限，用于读取照片生成AI作品", listeners);
    }

    /**
     * Reuses the same non-cancelable confirm builder as the permission prompts, with delete text
     * instead.
     */
    public void showdeleteimage(Context context, OnClickListeners listeners) {
        showpermission(context, "删除作品", "确定删除这张作品吗？", listeners);
    }

    private void showpermission(Context context, String title, String msg, OnClickListeners listeners) {
        // setCancelable(false) blocks the back key and outside taps. The user must press one of
        // the two buttons, so one callback runs.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", (d, w) -> listeners.determine())
                .setNegativeButton("取消", (d, w) -> listeners.onCancel()).show();
    }

    public void showdiogvip(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage("开通会员，畅享全部AI制作功能，无限次生成精美作品")
                .setPositiveButton("立即开通", (d, w) -> activity.startActivity(new Intent(activity, MemberActivity.class)))
                .setNegativeButton("残忍离开", (d, w) -> {
                    // Declining closes the dialog and finishes the calling activity, so the user
                    // leaves that page.
                    d.dismiss();
                    activity.finish();
                }).show();
    }

    /**
     * Unlike showdiogvip, closing this dialog leaves the activity open; only the positive button
     * navigates.
     */
    public void showdiogvipmis(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("会员专享").setMessage(msg)
                .setPositiveButton("开通会员", (d, w) -> activity.startActivity(new Intent(activity, MemberActivity.class)))
                .setNegativeButton("关闭", null).show();
    }
}
