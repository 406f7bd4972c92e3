/*
 * Uploads one local file to an OSS bucket under a random key and reports the result on the main
 * thread. The constructor builds the client from system properties, each with a fallback default.
 * asyncPutObjectFromLocalFile then names the object and starts the upload. On completion it posts
 * either onSuccess with a link or onFailure through a main-looper Handler. Each instance is tied
 * to one file and one callback.
 */
package com.dramevio.facecamera.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.UUID;

/**
 * 上传本地图片到 OSS：存储空间 bucket，目录 dir；结果在主线程回调
 * 地址和密钥来自设置 facecamera.oss.endpoint / facecamera.oss.accessKeyId / facecamera.oss.accessKeySecret
 */
public class PutObjectSamples {
    private final OSS oss;
    private final String bucket;
    private final String dir;
    private final String localPath;
    private final Putimage putimage;
    /**
     * Bound to the main looper, so Putimage callbacks run on the main thread whatever thread the
     * upload finishes on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PutObjectSamples(Context context, String bucket, String dir, String localPath, Putimage putimage) {
        this.bucket = bucket;
        this.dir = dir;
        this.localPath = localPath;
        this.putimage = putimage;
        oss = new OSSClient(context, System.getProperty("facecamera.oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com"),
                new OSSPlainTextAKSKCredentialProvider(System.getProperty("facecamera.oss.accessKeyId", "unset"),
                        System.getProperty("facecamera.oss.accessKeySecret", "unset")));
    }

    public void asyncPutObjectFromLocalFile() {
        String name = localPath.substring(localPath.lastIndexOf('/') + 1);
        // The key is dir plus a 32-character hex UUID plus the original extension. With dir
        // photos/ and path /a/b/img.jpg, the key is photos/ followed by the UUID and .jpg. A name
        // without a dot gets no extension. dir is joined as is, so it needs a trailing / to act as
        // a folder.
        String key = dir + UUID.randomUUID().toString().replace("-", "") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Log.d("print", getClass().getSimpleName() + ">>>>-----上传-------->" + localPath + " -> " + bucket + "/" + key);
        oss.asyncPutObject(new PutObjectRequest(bucket, key, localPath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds an unsigned link from the bucket and key; it does not check the object's
                // access rights.
                String url = oss.presignPublicObjectURL(bucket, key);
                Log.d("print", getClass().getSimpleName() + ">>>>-----上传成功-------->" + url);
                handler.post(() -> putimage.onSuccess(url));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d("print", getClass().getSimpleName() + ">>>>-----上传失败-------->" + clientException + " " + serviceException);
                // Both exceptions are only logged; the callback receives no details.
                handler.post(() -> putimage.onFailure());
            }
        });
    }

    public interface Putimage {
        void onSuccess(String url);

        void onFailure();
    }
}
