/*
 * Lets a signed-in member upload a gallery image and have the server process it, or lets any user
 * pick one of two sample images and get a free-trial result, then opens AimakesuccessActivity with
 * the result address. Two tabs drive the shared fields: the upload tab (textbt1) leaves path null
 * until an upload succeeds and clears ismianfei, and the sample tab (textbt2) sets path to a
 * sample address and sets ismianfei. The make button calls makefree or make depending on
 * ismianfei. make either starts a background loop that posts getimage once a second until
 * pollingStopped is set, or reschedules itself with a TimerTask when the server asks for a delay.
 * onCreateView must run before onActivityCreated, which may click textbt2, and onDestroy ends
 * polling, pending retries and subscribed replies.
 */
package com.dramevio.facecamera.view.sonview.make;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.adapter.HomeimageAdapter;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Aiimageentity;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.entity.Imageidentity;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.utils.PhotoBitmapUtils;
import com.dramevio.facecamera.utils.PutObjectSamples;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showbuffer;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.view.sonview.home.AimakesuccessActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.dramevio.facecamera.weight.CenterCropRoundCornerTransform;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ImagehandleFrangment extends Fragment {
    private View view;
    /**
     * Storage permissions checked before the gallery opens; checkDangerousPermission needs every
     * entry granted, and onRequestPermissionsResult looks only at the first one,
     * READ_EXTERNAL_STORAGE.
     */
    String[] mPermissionList = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private RequestOptions options;
    private LinearLayout addiamge;
    private LinearLayout selectedimagely;
    private ImageView selectedimage;
    /**
     * The two tab views; settypetab marks exactly the given one as selected and the other as not.
     */
    private int[] ridstype = {R.id.textbt1, R.id.textbt2};
    private TextView textbt1;
    private TextView textbt2;
    private LinearLayout freely;
    /**
     * True while the sample tab is shown. It decides whether the make button calls makefree or
     * make, and whether scene option 2 is closed to non-members.
     */
    boolean ismianfei = false;
    /**
     * The sample addresses are both shown in the tiles and stored in path. In the sample tab path
     * only has to be non-empty for the make button to act, because makefree sends textstr and
     * never reads path.
     */
    String freeurl1 = "https://weituyun.oss-cn-shenzhen.aliyuncs.com/image/aiblxt1.jpg";
    String freeurl2 = "https://weituyun.oss-cn-shenzhen.aliyuncs.com/image/aiblxt2.jpg";
    /**
     * Title sent to getHomeImgs by makefree; each sample tile sets it together with path, and its
     * starting value matches sample 1, the tile selected by default.
     */
    String textstr = "玫瑰—高清修复";
    /**
     * 待处理图片地址
     */
    private String path;
    /**
     * Read from the "str" argument and sent as the "maketype" extra when makefree opens the result
     * screen.
     */
    private String id;
    /**
     * Read from the "free" argument; when true the fragment switches to the sample tab as soon as
     * onActivityCreated runs.
     */
    private boolean free;
    /**
     * The "str" and "free" keys written here are the ones onActivityCreated reads back, so both
     * must change together.
     */
    public static ImagehandleFrangment getInstance(String id, boolean free) {
        ImagehandleFrangment fragment = new ImagehandleFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", id);
        bundle.putBoolean("free", free);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Three tiles in the sample tab. The first two choose a sample; the third is not a sample and,
     * for members, switches to the upload tab by clicking textbt1.
     */
    private int[] rids = {R.id.mfimage1ry, R.id.mfimage2ry, R.id.mfimage3};
    /**
     * The two scene options; sceneSelected is true exactly when imagetype2 is the selected one, as
     * long as callers keep it in step with settypetype.
     */
    private int[] imagetype = {R.id.imagetype1, R.id.imagetype2};
    /**
     * Handed to make and carried into its delayed retries; the request that make sends uses fixed
     * arguments and does not include it.
     */
    boolean sceneSelected = false;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper and posted
     * runnables run there. The polling thread, the makefree delay and the upload callback all use
     * it to get back onto that thread.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_imagehandle, null);
        // One RequestOptions object with the rounded-corner transform is reused for every Glide
        // load in this fragment.
        options = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(22));

        LinearLayout aixtly = view.findViewById(R.id.aixtly);
        ImageView cjtext = view.findViewById(R.id.cjtext);
        LinearLayout cjly = view.findViewById(R.id.cjly);


        selectedimage = view.findViewById(R.id.selectedimage);
        // Tapping the preview picks a replacement image. If storage permission is missing, the
        // permission prompt is shown instead, and the gallery opens later from
        // onRequestPermissionsResult.
        selectedimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDangerousPermissionsexternal(mPermissionList)) {//请求读写权限
                    gallery();
                }
            }
        });

        addiamge = view.findViewById(R.id.addiamge);
        /**
         * 添加图片
         */
        addiamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null userID is treated as not signed in: the login screen opens and the
                // gallery is not offered.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkDangerousPermissionsexternal(mPermissionList)) {//请求读写权限
                        gallery();
                    }
                }

            }
        });


        // Scene option listeners. Option 1 is always allowed; option 2 is refused only when the
        // sample tab is shown and the user is not a member.
        for (int i = 0; i < imagetype.length; i++) {
            View viewimagetype = view.findViewById(imagetype[i]);
            viewimagetype.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.imagetype1:
                            sceneSelected = false;
                            settypetype(R.id.imagetype1);
                            break;
                        case R.id.imagetype2:
                            if (ismianfei && !SharedUtil.getBoolean("ismember")) {
                                new Showdiog().showdiogvipmis(getActivity(), "非会员不支持场景选择");
                            } else {
                                sceneSelected = true;
                                settypetype(R.id.imagetype2);
                            }
                            break;
                    }
                }
            });
        }
        // Start with imagetype1 selected, matching the initial false value of sceneSelected.
        settypetype(R.id.imagetype1);

        // The make button has three outcomes: a prompt when no path is set, makefree in the sample
        // tab, and make in the upload tab, which is limited to members.
        TextView make = view.findViewById(R.id.make);
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the upload tab path stays null until an upload succeeds, so this catches a
                // tap before any image is ready.
                if (!TextUtils.isEmpty(path)) {
                    if (ismianfei) {
                        makefree(textstr);
                    } else {
                        // The membership flag is read from SharedUtil on every tap, so a change in
                        // membership takes effect without rebuilding the view.
                        if (SharedUtil.getBoolean("ismember")) {
                            make(path, sceneSelected);
                        } else {
                            new Showdiog().showdiogvipmis(getActivity(), "VIP随意上传生成大片");
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请上传想要处理的图片", Toast.LENGTH_SHORT).show();
                }
            }
        });


        textbt1 = view.findViewById(R.id.textbt1);
        textbt2 = view.findViewById(R.id.textbt2);

        freely = view.findViewById(R.id.freely);
        selectedimagely = view.findViewById(R.id.selectedimagely);

        ImageView mfimage1 = view.findViewById(R.id.mfimage1);
        // If HomeimageAdapter returns a local bitmap for the sample address, that bitmap is shown;
        // otherwise Glide loads the address itself. The same fallback is repeated for the second
        // sample.
        Bitmap bitmap = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl1);
        if (bitmap != null) {
            Glide.with(this).load(bitmap).apply(options).into(mfimage1);
        } else {
            Glide.with(this).load(freeurl1).apply(options).into(mfimage1);

        }


        /**
         * 选择免费示例1
         */
        LinearLayout xuanze1 = view.findViewById(R.id.xuanze1);
        ImageView mfimage2 = view.findViewById(R.id.mfimage2);
        Bitmap bitmap1 = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl2);
        if (bitmap1 != null) {
            Glide.with(this).load(bitmap1).apply(options).into(mfimage2);
        } else {
            Glide.with(this).load(freeurl2).apply(options).into(mfimage2);

        }

        /**
         * 选择免费示例2
         */
        LinearLayout xuanze2 = view.findViewById(R.id.xuanze2);

        // Choosing a sample sets path and textstr together and shows only the matching marker
        // view, so makefree always sends the title of the tile that is highlighted.
        for (int i = 0; i < rids.length; i++) {
            View viewimage = view.findViewById(rids[i]);
            viewimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.mfimage1ry:
                            settype(R.id.mfimage1ry);
                            xuanze1.setVisibility(View.VISIBLE);
                            xuanze2.setVisibility(View.GONE);
                            path = freeurl1;
                            textstr = "玫瑰—高清修复";
                            break;
                        case R.id.mfimage2ry:
                            settype(R.id.mfimage2ry);
                            xuanze1.setVisibility(View.GONE);
                            xuanze2.setVisibility(View.VISIBLE);
                            path = freeurl2;
                            textstr = "动漫女神—高清修复";
                            break;
                        // The third tile reuses the upload tab's listener through performClick, so
                        // it takes the same reset steps as tapping textbt1 directly.
                        case R.id.mfimage3:
                            if (!SharedUtil.getBoolean("ismember")) {
                                new Showdiog().showdiogvipmis(getActivity(), "非会员不支持拍照上传图片");
                            } else {
                                textbt1.performClick();
                            }

                            break;
                    }
                }
            });
        }
        // Sample 1 starts selected, which matches the starting textstr and the path that the
        // sample tab sets when it opens.
        settype(R.id.mfimage1ry);
        xuanze1.setVisibility(View.VISIBLE);
        xuanze2.setVisibility(View.GONE);


        // Tab listeners that switch the visible panel, the shared fields and the styling of the
        // make button.
        for (int i = 0; i < ridstype.length; i++) {
            View viewtab = view.findViewById(ridstype[i]);
            viewtab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        // Leaving the samples clears path so that a sample address can never be
                        // sent to make. The user has to upload again, which is why the add button
                        // is shown and the preview is hidden.
                        case R.id.textbt1:
                            settypetab(R.id.textbt1);
                            freely.setVisibility(View.GONE);
                            selectedimagely.setVisibility(View.VISIBLE);
                            ismianfei = false;
                            path = null;
                            addiamge.setVisibility(View.VISIBLE);
                            selectedimage.setVisibility(View.GONE);
                            aixtly.setBackgroundResource(R.drawable.icon_aixtbc);
                            make.setBackgroundResource(R.drawable.shape_circularjs);
                            make.setTextColor(Color.parseColor("#000000"));
                            cjtext.setVisibility(View.VISIBLE);
                            cjly.setVisibility(View.GONE);
                            break;
                        // Opening the sample tab resets the scene to option 1 because option 2 is
                        // closed to non-members here. It also sets path to sample 1 so that the
                        // make button's empty check passes.
                        case R.id.textbt2:
                            settypetab(R.id.textbt2);
                            freely.setVisibility(View.VISIBLE);
                            selectedimagely.setVisibility(View.GONE);
                            ismianfei = true;
                            path = freeurl1;
                            sceneSelected = false;
                            settypetype(R.id.imagetype1);
                            aixtly.setBackgroundColor(Color.parseColor("#F6F6F6"));
                            make.setBackgroundResource(R.drawable.shape_circulargoto);
                            make.setTextColor(Color.parseColor("#FFFFFF"));
                            cjtext.setVisibility(View.GONE);
                            cjly.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
        // The upload tab is marked at start; the fields already match it, with ismianfei false and
        // path null.
        settypetab(R.id.textbt1);
        return view;
    }

    /**
     * Runs after onCreateView, so textbt2 and its listener already exist and performClick applies
     * the whole sample-tab setup. The arguments are expected to be the Bundle built by
     * getInstance.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        id = bundle.getString("str");
        free = bundle.getBoolean("free");
        if (free) {
            textbt2.performClick();
        }
    }

    /**
     * Shared by makefree, make and getimage. It is created on first use and reused afterwards:
     * closed and shown again rather than replaced.
     */
    private Showbuffer showbuffer;
    /**
     * Every request except addimagelog is added here. onDestroy unsubscribes the whole set, so
     * callbacks that arrive afterwards are not delivered.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Requests the images listed for the "免费试用" category and the given title. After a successful
     * reply it waits three seconds and then opens the result screen with one of the images picked
     * at random.
     */
    public void makefree(String title) {
        if (showbuffer != null) {
            showbuffer.closedialog();
            showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimext);
        } else {
            showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimext);
        }

        // The request runs on the io scheduler and its callbacks are observed on the main thread,
        // so the dialog and the Handler are touched from the main thread.
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getHomeImgs(getString(R.string.joinType), "免费试用", title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Posterentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onNext(Posterentity response) {
                        System.out.println(response.toString());
                        // With code 1 and a non-empty list the dialog closes when the result opens.
                        // Otherwise it closes at once.
                        if (response.getCode() == 1 && response.getInfo() != null) {
                                if (response.getInfo().size() != 0) {
                                    // The three-second wait runs on a separate thread so that the
                                    // main thread is not blocked; the screen change is then posted
                                    // back through handler.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(3000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The screen may have been left during the wait.
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    showbuffer.closedialog();
                                                    Intent intent = new Intent(getActivity(), AimakesuccessActivity.class);
                                                    intent.putExtra("title", " ");
                                                    intent.putExtra("titlems", " ");
                                                    intent.putExtra("maketype", id);
                                                    // Picks one entry at random: with four entries
                                                    // nextInt(4) returns 0 to 3, so each URL can be
                                                    // chosen.
                                                    intent.putExtra("imageurl", response.getInfo().get(new Random().nextInt(response.getInfo().size())).getUrl());
                                                    startActivity(intent);

                                                }
                                            });
                                        }
                                    }.start();

                                } else {
                                    showbuffer.closedialog();
                                }
                        } else {
                            showbuffer.closedialog();
                        }
                    }
                }));
    }

    /**
     * The pending retry created by a -1 reply. It is kept so that a newer -1 reply or onDestroy
     * can cancel it.
     */
    private TimerTask task;
    /**
     * pollingStopped stops the polling loop in make. resultPending makes sure only the first "finished" poll
     * result opens the success screen.
     */
    boolean pollingStopped = false;
    /**
     * Set only in make on a code 1 reply and cleared in getimage when the first finished result is
     * handled.
     */
    boolean resultPending = false;

    /**
     * Sends the uploaded image address for processing. Code 1 starts polling getimage with the
     * returned openUid, code -1 retries the same call after the delay the server gives, and code
     * -2 shows the server's message. Any other code changes nothing on screen.
     */
    public void make(String imagePath, boolean sceneSelected) {
        // The userID, the fixed "imgmax" type and the image address are sent with two fixed
        // trailing arguments.
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getimagewx2imageh(SharedUtil.getString("userID"),
                "imgmax", imagePath, "1", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Imageidentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>-----制作-------->" + e);
                        if (showbuffer != null) {
                            showbuffer.closedialog();
                        }
                        Toast.makeText(getActivity(), "制作失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Imageidentity imageidentity) {
                        System.out.println(imageidentity.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>-----制作-------->" + imageidentity);
                        // Both flags are reset before polling starts, so a second make on the same
                        // fragment can open its own result.
                        if (imageidentity.getCode() == 1) {
                            pollingStopped = false;
                            resultPending = true;
                            // Stores the job id under "aihuihuaid"; getimage clears it again on a
                            // finished, exception or error outcome.
                            SharedUtil.putString("aihuihuaid", imageidentity.getInfo().getOpenUid());
                            if (showbuffer != null) {
                                showbuffer.closedialog();
                                showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimext);
                            } else {
                                showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimext);
                            }
                            // Polls once a second until pollingStopped becomes true. Each poll runs on the
                            // main thread. Because a poll can still be in flight when the next one
                            // starts, several responses may say "finished".
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // pollingStopped is written by main-thread callbacks and read on this
                                    // thread. It must be set by the callbacks in getimage, or the
                                    // loop never ends.
                                    while (!pollingStopped) {
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Each tick posts a getimage call, so the status requests
                                        // are started on the main thread and their replies also
                                        // arrive there.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The openUid comes from the reply that started this
                                                // loop, so every poll asks about that job only.
                                                getimage(imageidentity.getInfo().getOpenUid());
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else if (imageidentity.getCode() == -1) {
                            // Code -1 means the server asked to retry later; the dialog is kept
                            // open while the retry waits.
                            Log.d("print", getClass().getSimpleName() + ">>>>----执行延时--------->" + imageidentity.getInfo().getDelayTime());
                            if (showbuffer != null) {
                                showbuffer.closedialog();
                                showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimext);
                            } else {
                                showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimext);
                            }
                            // Cancelling the earlier task leaves at most one retry pending from
                            // this fragment.
                            if (task != null) {
                                task.cancel();
                            }

                            // The task runs on the Timer's own thread. make only subscribes there;
                            // the request itself still runs on io and its reply is observed on the
                            // main thread.
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.d("print", "打印>>>----执行方法-----延时-->" + imageidentity.getInfo().getDelayTime());
                                    // The retry sends the same image, whatever the tabs show now.
                                    make(imagePath, sceneSelected);
                                }
                            };
                            // The one run comes after delayTime seconds, so a delay of 5 means
                            // 5000 ms.
                            new Timer().schedule(task, imageidentity.getInfo().getDelayTime() * 1000);

                        } else if (imageidentity.getCode() == -2) {
                            // Code -2 ends the attempt: the dialog closes and the server's msg is
                            // shown as a toast.
                            if (showbuffer != null) {
                                showbuffer.closedialog();
                            }
                            Toast.makeText(getActivity(), imageidentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * Each step here stops work that could otherwise outlive the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and drops the replies still on their way.
        pollingStopped = true;
        subscriptions.unsubscribe();
        if (task != null) {
            task.cancel();
            // Logs when the cancelled retry was last scheduled to run.
            Log.d("print", "打印>>>-----time = -------->" + task.scheduledExecutionTime());
        }

    }

    /**
     * Each call makes one status request. A "finished" or "exception" status, or a request error,
     * sets pollingStopped and stops the polling loop.
     */
    public synchronized void getimage(String openUid) {
        // Called on the main thread by the polling loop. The status is read with contains, so any
        // status string that includes "finished" or "exception" matches.
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getimagesm(SharedUtil.getString("userID"), openUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Aiimageentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>---制作图片---------->" + e);
                        showbuffer.closedialog();
                        pollingStopped = true;
                        SharedUtil.putString("aihuihuaid", null);
                    }

                    @Override
                    public void onNext(Aiimageentity aiimageentity) {
                        System.out.println(aiimageentity.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>---制作图片---------->" + aiimageentity);

                        // pollingStopped is set before the resultPending check, so even a repeated
                        // finished reply still ends the loop.
                        if (aiimageentity.getInfo().getStatus().contains("finished")) {
                            pollingStopped = true;
                            // resultPending is set in make and cleared on the first finished result.
                            // Later "finished" replies from polls already in flight change
                            // nothing.
                            if (resultPending) {
                                // Records the result through addimagelog and stores the CDN
                                // address under the openUid key before the result screen opens
                                // with the same address.
                                addimagelog("aitext", aiimageentity.getInfo().getData().getCdn());
                                SharedUtil.putString(openUid, aiimageentity.getInfo().getData().getCdn());
                                SharedUtil.putString("aihuihuaid", null);
                                resultPending = false;
                                Intent intent = new Intent(getActivity(), AimakesuccessActivity.class);
                                intent.putExtra("title", " ");
                                intent.putExtra("titlems", " ");
                                intent.putExtra("maketype", openUid);
                                intent.putExtra("imageurl", aiimageentity.getInfo().getData().getCdn());
                                startActivity(intent);
                                showbuffer.closedialog();
                            }


                        }
                        // A status containing "exception" stops polling, clears the stored job id
                        // and tells the user that processing failed.
                        if (aiimageentity.getInfo().getStatus().contains("exception")) {
                            pollingStopped = true;
                            SharedUtil.putString("aihuihuaid", null);
                            showbuffer.closedialog();
                            Toast.makeText(getActivity(), "Ai制作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * Highlights the chosen sample tile with the shape_editbc background and resets the other
     * tiles to shape_bltextbcm; the selected state is updated together with the background.
     */
    public void settype(int id) {
        for (int i = 0; i < rids.length; i++) {
            View viewimage = view.findViewById(rids[i]);
            if (id == rids[i]) {
                viewimage.setSelected(true);
                viewimage.setBackgroundResource(R.drawable.shape_editbc);
            } else {
                viewimage.setSelected(false);
                viewimage.setBackgroundResource(R.drawable.shape_bltextbcm);
            }
        }
    }

    /**
     * Changes only the selected state of the two tabs; the views' backgrounds are not touched.
     */
    public void settypetab(int id) {
        for (int i = 0; i < ridstype.length; i++) {
            View viewimage = view.findViewById(ridstype[i]);
            if (id == ridstype[i]) {
                viewimage.setSelected(true);
            } else {
                viewimage.setSelected(false);
            }
        }
    }

    /**
     * Marks only the given scene option as selected. The caller must keep sceneSelected in step
     * with it.
     */
    public void settypetype(int id) {
        for (int i = 0; i < imagetype.length; i++) {
            View viewimage = view.findViewById(imagetype[i]);
            if (id == imagetype[i]) {
                viewimage.setSelected(true);
            } else {
                viewimage.setSelected(false);
            }
        }
    }

    /**
     * Not added to subscriptions, so this request is not cancelled by onDestroy. Its reply is only
     * logged.
     */
    public void addimagelog(String type, String logdata) {
        ApiRetrofit.getInstance().getApiService().addUserHandleLog(SharedUtil.getString("userID"), type, logdata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>----保存海报--------->" + codeentity.toString());
                        codeentity.getCode();


                    }
                });
    }

    /**
     * 动态申请权限SDK 大于6.0版本
     *
     * @param permissions 申请的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkDangerousPermissionsexternal(final String[] permissions) {
        // Below Android 6.0 these permissions are granted at install time, so the caller may open
        // the gallery at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // When every permission is already granted, the method returns true and the caller opens
        // the gallery straight away.
        if (checkDangerousPermission(getActivity(), permissions)) {
            return true;
        }
        // Otherwise the Showdiog explanation dialog is shown, and confirming it requests the
        // permissions with code 111. The method returns false, so the gallery opens only later,
        // from onRequestPermissionsResult.
        new Showdiog().showpermissionexternal(getActivity(), new Showdiog.OnClickListeners() {
            @Override
            public void determine() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permissions, 111);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        return false;
    }

    /**
     * 检测危险权限(SDK小于23，默认拥有)
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        // Same version cut-off as above; from Android 6.0 the first missing permission makes the
        // result false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 权限是否成功申请
         */
        Log.d("print", getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length + " " + requestCode);
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE because of the order of
        // mPermissionList. If it is granted, the gallery opens directly.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 111) {
            gallery();
        }


        // When the system no longer shows the rationale and read access is still missing, the user
        // has chosen not to be asked again, so the only remaining route is the app's settings
        // page.
        if (grantResults.length > 0 && requestCode == 111 && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(getActivity()).setTitle("权限拒绝").setMessage("需要授权才能访问相册").setPositiveButton("好", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The application-details settings action is given the package name as a
                    // "package" URI; the FROYO branch names the older settings screen directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                    }
                    startActivity(intent);
                }
            }).setNegativeButton("拒绝", null).show();//弹出提示去设置界面开启权限
            return;
        }
    }

    /**
     * 打开相册
     */
    private void gallery() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, 101);
    }

    /**
     * 监听用户选择的照片后，调用这个方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the gallery request is handled; a cancelled pick or another
        // request code does nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String netPhotoPath = handleImage(data);
                final String photoPath;
                // handleImage returns null when the URI cannot be turned into a file path.
                // decodeFile then gives null as well, and nothing is uploaded.
                Bitmap bt = BitmapFactory.decodeFile(netPhotoPath);
                if (bt == null) {
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("print", getClass().getSimpleName() + ">>>>----压缩前--------->" + bt.getWidth() + "  " + bt.getHeight());
                // An image wider or taller than 1000 px goes through
                // PhotoBitmapUtils.amendRotatePhoto, and the path it returns is the one uploaded.
                // For example 1200×800 takes this branch and 800×800 is uploaded as picked.
                if (bt.getWidth() > 1000 || bt.getHeight() > 1000) {
                    photoPath = PhotoBitmapUtils.amendRotatePhoto(netPhotoPath, getActivity());
                    bt = BitmapFactory.decodeFile(photoPath);
                } else {
                    photoPath = netPhotoPath;
                }
                Log.d("print", getClass().getSimpleName() + ">>>>-----压缩后-------->" + bt.getWidth() + "  " + bt.getHeight());
                // The upload is started from a new thread. The success result is posted back
                // through handler before any view is touched.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 上传文件
                         *
                         * 参数 :存储空间 weituyun;
                         *      地址feedbackimage/;
                         *      图片路径photoPath
                         */
                        new PutObjectSamples(getActivity(), "weituyun",
                                "feedbackimage/", photoPath, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(String url1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen may have been left during the upload.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // path becomes the uploaded address returned by the
                                        // upload, which is what make sends, while the preview is
                                        // loaded from the local file.
                                        path = url1;
                                        addiamge.setVisibility(View.GONE);
                                        selectedimage.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity()).load(photoPath).apply(options).into(selectedimage);
                                    }
                                });

                            }

                            @Override
                            public void onFailure() {
                                if (isAdded()) {
                                    Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();

            }
        }
    }

    /**
     * 解析所选图片路径
     */
    private String handleImage(Intent data) {
        // Turns the picked URI into a file path. Media documents are looked up by _ID, numeric
        // download documents by their public download URI, plain content URIs are queried
        // directly, and any other URI gives null.
        String imagePath = null;
        Uri uri = data.getData();
        // 4.4及以上系统使用这个方法处理图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id has the form "type:number", so for example "image:42"
                    // gives "42", which is used as the _ID selection.
                    String id = docId.split(":")[1]; // 解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Only a numeric downloads document id names a public download. Others, such
                    // as "msf:24" on newer Android, leave the path null.
                    if (TextUtils.isDigitsOnly(docId)) {
                        // The numeric id is appended to the public downloads URI, so "57" gives
                        // the row 57 under that URI.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    }
                }
            } else if ("content".equals(uri.getScheme())) {
                // 如果不是document类型的uri，则使用普通方式处理
                imagePath = getImagePath(uri, null);
            }
        } else {
            // Before Android 4.4 the returned URI is queried as it is.
            imagePath = getImagePath(uri, null);
        }
        return imagePath;
    }

    /**
     * 查询真实的路径
     */
    private String getImagePath(Uri uri, String selection) {
        // Reads the DATA column of the first row. Without a cursor or a row the result is null,
        // which onActivityResult reports as a failed upload.
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }

            cursor.close();
        }
        return path;
    }
}
