/*
 * Takes a photo with the system camera into a cache file, uploads it, and returns the uploaded URL
 * to the caller. onCreate makes a new file, shares it through a FileProvider URI and starts the
 * camera. onActivityResult fixes the rotation, shows a progress dialog and uploads the file
 * through PutObjectSamples. On success it finishes with result code 2 and the URL in "path".
 * photopath is saved in the instance state so the result can still be handled if the activity is
 * recreated while the camera is open.
 */
package com.dramevio.facecamera.view.sonview.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dramevio.facecamera.utils.PhotoBitmapUtils;
import com.dramevio.facecamera.utils.PutObjectSamples;
import com.dramevio.facecamera.utils.Showbuffer;
import com.dramevio.facecamera.view.main.activity.BaseActivity;

import java.io.File;

/**
 * 系统相机拍照，上传后以结果码 2 返回图片地址 "path"；取消则关闭
 */
public class CameraActivity extends BaseActivity {
    /**
     * This field is set before the camera starts and restored from the saved state, and it is read
     * again only in onActivityResult.
     */
    private String photopath;
    private Showbuffer showbuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the camera was already started, so only the path is
        // restored and the result is awaited instead of opening the camera a second time.
        if (savedInstanceState != null) {
            photopath = savedInstanceState.getString("photopath");
            return;
        }
        // The external cache directory is used when it is available, with the internal cache as
        // the fallback.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The millisecond timestamp gives each capture a new file name.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        photopath = file.getPath();
        // getUriForFile throws if no FileProvider is registered with this authority, which is the
        // package name plus ".fileprovider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photopath", photopath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("print", getClass().getSimpleName() + ">>>>----拍照--------->" + requestCode + " " + resultCode + " " + photopath);
        // A different request code or a cancelled capture closes the activity without setting a
        // result, so the caller receives RESULT_CANCELED.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The upload uses the rotation-corrected path that is returned, not photopath itself.
        String path = PhotoBitmapUtils.amendRotatePhoto(photopath, this);
        showbuffer = new Showbuffer().showdialog(this);
        new PutObjectSamples(this, "weituyun", "feedbackimage/", path, new PutObjectSamples.Putimage() {
            @Override
            public void onSuccess(String url) {
                Log.d("print", getClass().getSimpleName() + ">>>>----上传成功--------->" + url);
                showbuffer.closedialog();
                // Callers have to check for result code 2, not RESULT_OK, before they read "path".
                setResult(2, new Intent().putExtra("path", url));
                finish();
            }

            @Override
            public void onFailure() {
                // Both outcomes close the dialog and finish the activity, and a failure sets no
                // result.
                showbuffer.closedialog();
                Toast.makeText(CameraActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }).asyncPutObjectFromLocalFile();
    }
}
