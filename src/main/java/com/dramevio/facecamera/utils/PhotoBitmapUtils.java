/*
 * Turns a photo path into a new upright JPEG in the cache directory. It reads the EXIF rotation,
 * decodes at a power-of-two sample size, scales the longest side down to at most 1000 px, rotates
 * the image, and writes it at quality 90. On any failure it returns the original path, so callers
 * get a path back either way.
 */
package com.dramevio.facecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 按 EXIF 方向旋转照片并压缩到最长边 1000 像素，另存为新文件
 */
public class PhotoBitmapUtils {
    private static final int MAX_SIDE = 1000;

    public static String amendRotatePhoto(String originpath, Context context) {
        try {
            int degree = new ExifInterface(originpath).getRotationDegrees();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originpath, options);
            // Only the bounds were decoded, so outWidth and outHeight give the size without
            // allocating pixels.
            int max = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles the sample while the halved size still reaches 1000. For 4000 px: 4000/2 =
            // 2000 and 4000/4 = 1000 both pass, 4000/8 = 500 stops. The sample is 4, which decodes
            // to about 1000 px.
            while (max / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(originpath, options);
            if (bitmap == null) {
                return originpath;
            }
            // Brings the longest side down to exactly 1000. The min with 1 keeps smaller images
            // from being enlarged; a 1500 px decode scales by about 0.667.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scale is applied before rotation. createBitmap with filtering applies both in one
            // pass.
            matrix.postRotate(degree);
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Uses the internal cache when the external cache is unavailable. Files are named by
            // the current time in milliseconds.
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, "amend_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            Log.d("print", "PhotoBitmapUtils>>>>------------->" + degree + " " + out.getWidth() + "x" + out.getHeight() + " " + file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d("print", "PhotoBitmapUtils>>>>------------->" + e);
            return originpath;
        }
    }
}
