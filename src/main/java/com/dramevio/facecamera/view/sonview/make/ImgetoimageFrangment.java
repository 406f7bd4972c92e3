/*
 * Lets the user pick an image from the gallery or choose one of two sample images, then asks a
 * server to generate a new image from it and opens AimakesuccessActivity with the result. Two tabs
 * switch modes. The upload tab (textbt1) uploads the picked file, keeps its URL in path and sends
 * it with a similarity value through make. The free tab (textbt2) uses a sample URL and makefree,
 * which fetches a random image from a list instead of generating. make starts a polling thread
 * that calls getimage every second until a finished or exception status stops it. The flags
 * pollingStopped and resultPending, the shared loading dialog and one CompositeSubscription tie
 * these steps together, and onDestroy ends them.
 */
package com.dramevio.facecamera.view.sonview.make;

import android.Manifest;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Holds the screen state in fields that the click handlers, the network callbacks and the
 * background threads all read and write. Views exist only after onCreateView has run.
 */
public class ImgetoimageFrangment extends Fragment {
    private View view;
    private ImageView selectedimage;
    private LinearLayout addiamge, freely, seekbarly, aily, selectedimagely;
    private EditText feeaback;
    private TextView xsdtext;
    private RequestOptions options;
    /**
     * Storage permissions checked before the gallery opens. Both must be granted, or the
     * permission dialog is shown first.
     */
    String[] mPermissionList = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private TextView textbt1, textbt2;
    /**
     * The two tab buttons. settypetab marks the matching one as selected and clears the other.
     */
    private int[] ridstype = {R.id.textbt1, R.id.textbt2};
    /**
     * True while the free tab is active. The make button then calls makefree instead of make, and
     * a non-member who moves the seekbar has it reset to 20.
     */
    boolean ismianfei = false;
    /**
     * The image handed to generation. It is null on the upload tab until an upload succeeds. It is
     * a sample URL after a sample is tapped or the free tab is chosen. The make button refuses to
     * run while it is empty.
     */
    private String path;
    /**
     * Sample images. For each one the code first tries a local bitmap from HomeimageAdapter and
     * falls back to loading the URL with Glide.
     */
    String freeurl1 = "https://sample-bucket.oss.example/image/aiblytst1.jpg";
    String freeurl2 = "https://sample-bucket.oss.example/image/aiblytst2.jpg";
    /**
     * Title sent to getHomeImgs in free mode. Tapping a sample changes it, so the list that is
     * fetched follows the chosen sample.
     */
    String textstr = "帅气男孩—以图生图";
    /**
     * Sample tiles. The third one leads to the upload tab for members instead of choosing a
     * sample.
     */
    private int[] rids = {R.id.mfimage1ry, R.id.mfimage2ry, R.id.mfimage3};
    /**
     * Raw seekbar progress, 0 to 100. The make button turns it into the decimal string sent to the
     * server.
     */
    int similarity = 20;
    /**
     * Created when the fragment is constructed. The background threads post to it to get back to
     * the thread that owns the views.
     */
    Handler handler = new Handler();
    /**
     * Taken from the "str" argument and passed as maketype when makefree opens the result screen.
     */
    private String id;
    boolean pollingStopped=false;
    boolean resultPending=false;
    /**
     * Puts the id under "str" and the free flag under "free". onActivityCreated reads both, so the
     * fragment should be built here.
     */
    public static ImgetoimageFrangment getInstance(String id, boolean free) {
        ImgetoimageFrangment sf = new ImgetoimageFrangment();
        Bundle b = new Bundle();
        b.putString("str", id);
        b.putBoolean("free", free);
        sf.setArguments(b);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_imgetoimage, null);
        // Every Glide load in this fragment uses this transform, with a corner value of 22.
        options = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(22));
        seekbarly = view.findViewById(R.id.seekbarly);
        aily = view.findViewById(R.id.aily);
        SeekBar seekbar = view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress maps to the shown text: 100 becomes "1" and any other value becomes
                // hundredths. For example, 5 shows "0.05", 20 shows "0.20" and 75 shows "0.75".
                if (i == 100) {
                    xsdtext.setText("1");
                } else {
                    xsdtext.setText((i < 10 ? "0.0" : "0.") + i);
                }
                // Stores the progress as it is, so the text and the value sent to the server come
                // from the same number.
                similarity = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only when the finger is lifted. In free mode a non-member sees the VIP
                // dialog and both the field and the bar go back to 20.
                if (ismianfei) {
                    if (!SharedUtil.getBoolean("ismember")) {
                        new Showdiog().showdiogvipmis(getActivity(), "非会员不支持相似度选择");
                        similarity = 20;
                        seekbar.setProgress(20);
                    }

                }
            }
        });
        xsdtext = view.findViewById(R.id.xsdtext);
        // Text before the bar is first moved. Once moved, onProgressChanged writes two decimals,
        // so 20 then shows "0.20".
        xsdtext.setText("0.2");
        view.findViewById(R.id.deletetext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feeaback.setText("");
            }
        });
        TextView textnumber = view.findViewById(R.id.textnumber);
        feeaback = view.findViewById(R.id.feeaback);
        // Set before the watcher is attached, so this text does not update the counter. Each tab
        // handler clears it again.
        feeaback.setText("a");
        feeaback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ismianfei) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("print", getClass().getSimpleName() + ">>>>--ff----afterTextChanged------->" + s.toString());
                // Shows the current length against 30, so 12 characters read "12/30".
                textnumber.setText(s.length() + "/30");
                if (s.length() == 30) {
                }

            }
        });
        selectedimage = view.findViewById(R.id.selectedimage);
        // Tapping the preview picks a new image. The new upload then replaces path.
        selectedimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDangerousPermissionsexternal(mPermissionList)) {
                    gallery();
                }
            }
        });
        addiamge = view.findViewById(R.id.addiamge);
        addiamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing userID means nobody is logged in. The login screen opens instead of
                // the gallery.
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    Toast.makeText(getContext(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkDangerousPermissionsexternal(mPermissionList)) {
                        //直接选取相册
                        gallery();
                    }
                }

            }
        });

        TextView make = view.findViewById(R.id.make);
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free mode needs only a non-empty path. The upload tab also needs membership.
                // There 100 is sent as "1", and anything below 50 is raised to 50, so 20 is sent
                // as "0.50" and 75 as "0.75". The field itself keeps the raised value.
                if (!TextUtils.isEmpty(path)) {
                    if (ismianfei) {
                        makefree(textstr);
                    } else {
                        if (SharedUtil.getBoolean("ismember")) {
                            if (similarity == 100) {
                                make("xxxx", path, "1");
                            } else {
                                if (similarity < 50) {
                                    similarity = 50;
                                }
                                make("xxxx", path, "0."+similarity);
                            }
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
        // A null result means no local copy was found, and the next branch loads the image over
        // the network.
        Bitmap localBitmap = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl1);
        if (localBitmap != null) {
            Glide.with(this).load(localBitmap).apply(options).into(mfimage1);
        } else {
            Glide.with(this).load(freeurl1).apply(options).into(mfimage1);
        }
        LinearLayout xuanze1 = view.findViewById(R.id.xuanze1);
        ImageView mfimage2 = view.findViewById(R.id.mfimage2);
        Bitmap localBitmap2 = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl2);
        if (localBitmap2 != null) {
            Glide.with(this).load(localBitmap2).apply(options).into(mfimage2);
        } else {
            Glide.with(this).load(freeurl2).apply(options).into(mfimage2);
        }
        LinearLayout xuanze2 = view.findViewById(R.id.xuanze2);

        // One listener serves all three tiles and tells them apart by view id.
        for (int i = 0; i < rids.length; i++) {
            view.findViewById(rids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.mfimage1ry:
                            settype(R.id.mfimage1ry);
                            xuanze1.setVisibility(View.VISIBLE);
                            xuanze2.setVisibility(View.GONE);
                            path = freeurl1;
                            textstr = "帅气男孩—以图生图";
                            break;
                        case R.id.mfimage2ry:
                            settype(R.id.mfimage2ry);
                            xuanze1.setVisibility(View.GONE);
                            xuanze2.setVisibility(View.VISIBLE);
                            path = freeurl2;
                            textstr = "藏族女孩—以图生图";
                            break;
                        case R.id.mfimage3:
                            if (!SharedUtil.getBoolean("ismember")) {
                                new Showdiog().showdiogvipmis(getActivity(), "非会员不支持拍照上传图片");
                            } else {
                                // Clicks the upload tab for the member, which runs that tab's
                                // handler and clears path.
                                textbt1.performClick();
                            }
                            break;
                    }
                }
            });
        }
        // Highlights sample 1 at start without setting path, so path stays null until the user
        // acts.
        settype(R.id.mfimage1ry);
        xuanze1.setVisibility(View.VISIBLE);
        xuanze2.setVisibility(View.GONE);
        //tab选择切换
        for (int i = 0; i < ridstype.length; i++) {
            view.findViewById(ridstype[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.textbt1:

                            settypetab(R.id.textbt1);
                            freely.setVisibility(View.GONE);
                            selectedimagely.setVisibility(View.VISIBLE);
                            // Leaving free mode clears path, so a sample URL is never sent through
                            // make. The seekbar goes back to 20 and the upload button is shown
                            // again.
                            ismianfei = false;
                            path = null;
                            addiamge.setVisibility(View.VISIBLE);
                            selectedimage.setVisibility(View.GONE);

                            feeaback.setText("");
                            seekbar.setProgress(20);
                            aily.setBackgroundResource(R.drawable.icon_aiztbc);
                            seekbarly.setVisibility(View.VISIBLE);
                            make.setBackgroundResource(R.drawable.shape_circularjs);
                            make.setTextColor(Color.parseColor("#000000"));
                            break;
                        case R.id.textbt2:
                            settypetab(R.id.textbt2);
                            freely.setVisibility(View.VISIBLE);
                            selectedimagely.setVisibility(View.GONE);
                            // Free mode starts on sample 1's URL, so make can run at once. The
                            // seekbar is hidden.
                            ismianfei = true;
                            path = freeurl1;
                            feeaback.setText("");
                            seekbar.setProgress(20);
                            aily.setBackgroundColor(Color.parseColor("#F6F6F6"));
                            seekbarly.setVisibility(View.GONE);
                            make.setBackgroundResource(R.drawable.shape_circulargoto);
                            make.setTextColor(Color.parseColor("#FFFFFF"));
                            break;
                    }
                }
            });
        }
        // Only marks the tab as selected. The click handler does not run, so the visibility comes
        // from the layout.
        settypetab(R.id.textbt1);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the fragment needs the arguments set in
        // getInstance.
        id = bundle.getString("str");
        boolean free = bundle.getBoolean("free");
        if (free) {
            // Runs the free tab handler. This works here because onCreateView has already created
            // the views and listeners.
            textbt2.performClick();
        }
    }

    /**
     * One loading dialog that every request reuses. It is closed and shown again rather than
     * replaced once it exists.
     */
    private Showbuffer showbuffer;
    /**
     * Gathers the requests of makefree, make and getimage so that onDestroy can unsubscribe them
     * together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Free trial path. It shows the loader and asks for the images listed under a fixed category
     * and the given title. On code 1 with a non-empty list it waits 3 seconds on a plain thread,
     * then opens the result screen with one of the images picked at random. Any other outcome only
     * closes the dialog.
     */
    public void makefree(String title) {
        // Reuses the existing dialog: it is closed first so the same object can show the loader
        // again.
        if (showbuffer != null) {
            showbuffer.closedialog();
            showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
        } else {
            showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
        }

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
                        // showbuffer is always set by the lines above before this request starts,
                        // so it is not null here.
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onNext(Posterentity response) {
                        System.out.println(response.toString());
                        if (response.getCode() == 1) {
                            if (response.getInfo() != null && response.getInfo().size() != 0) {
                                // The 3-second wait runs off the main thread. The screen change is
                                // posted back through handler.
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
                                                Intent intents = new Intent(
                                                        getActivity(),
                                                        AimakesuccessActivity.class);
                                                intents.putExtra("title", " ");

                                                intents.putExtra("titlems", " ");
                                                // maketype carries the id from the arguments, unlike
                                                // make's path, which sends the job's openUid.
                                                intents.putExtra("maketype", id);
                                                // Picks one entry at random. With 4 entries
                                                // nextInt(4) gives 0 to 3.
                                                intents.putExtra(
                                                        "imageurl",
                                                        response.getInfo().get((new Random().nextInt(response.getInfo().size()))).getUrl());

                                                startActivity(intents);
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
     * Generation request. It stores a label, then sends userID, the image URL and the similarity
     * string with fixed values. Code 1 starts polling getimage with the returned openUid. Code -1
     * retries the same call after delayTime seconds. Code -2 closes the dialog and shows the
     * server's message. Any other code does nothing here.
     */
    public void make(String style, String path, String similarity) {
        // The string "4k,8k" is used both as this preference key and as a request parameter below.
        SharedUtil.putString("4k,8k", "Ai生图");
        //style内容暂定，图片地址为url
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getimagewx2image(SharedUtil.getString("userID"), "img", "4k,8k",
                path, similarity, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Imageidentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        //制作失败
                        Log.d("print", getClass().getSimpleName() + ">>>>-----制作-------->" + e);
                        if (showbuffer != null) {
                            showbuffer.closedialog();
                        }
                        Toast.makeText(getActivity(), "制作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Imageidentity response) {
                        System.out.println(response.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>-----制作-------->" + response);
                        if (response.getCode() == 1) {
                            // Stores the running job's openUid. getimage clears it when the job
                            // ends in any way.
                            SharedUtil.putString("aihuihuaid", response.getInfo().getOpenUid());
                            // Both flags are reset before the polling thread starts. pollingStopped must be
                            // false or the loop exits at once. resultPending lets only the first
                            // finished response open the result screen.
                            pollingStopped=false;
                            resultPending=true;
                            if (showbuffer != null) {
                                showbuffer.closedialog();
                                showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
                            } else {
                                showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
                            }
                            // One thread per accepted job. It reads the flags shared with the main
                            // thread, so onDestroy or a final status ends it.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // Polls once a second until pollingStopped becomes true. Only getimage's
                                    // responses set it: a finished or exception status, or an
                                    // error. Each tick posts a new request without waiting for the
                                    // previous one, so several may be in flight at once.
                                    while (!pollingStopped) {
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Every tick asks about the same openUid taken from
                                                // this response.
                                                getimage(response.getInfo().getOpenUid());
                                            }
                                        });
                                    }
                                }
                            }.start();

                        } else {
                            if (response.getCode() == -1) {
                                // delayTime comes from the server and sets how long to wait before
                                // sending again.
                                Log.d("print", getClass().getSimpleName() + ">>>>----执行延时--------->" + response.getInfo().getDelayTime());
                                if (showbuffer != null) {
                                    showbuffer.closedialog();
                                    showbuffer.showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
                                } else {
                                    showbuffer = new Showbuffer().showdialogload(getActivity(), R.drawable.icon_loadtimeercytst);
                                }
                                // Only the latest retry is kept in task, so an older pending retry
                                // is cancelled before a new one is scheduled.
                                if (task != null) {
                                    task.cancel();
                                }
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Log.d("print", "打印>>>----执行方法-----延时-->" + response.getInfo().getDelayTime());
                                        // Resends the same image, whatever the tabs show now.
                                        // This runs on the Timer thread; make switches its results
                                        // back to the main thread.
                                        make(style, path, similarity);
                                    }
                                };
                                // For example, delayTime 5 gives one retry after 5000 ms.
                                new Timer().schedule(task, response.getInfo().getDelayTime() * 1000);//延时 delayTime 秒后执行一次
                            } else if (response.getCode() == -2) {
                                if (showbuffer != null) {
                                    showbuffer.closedialog();
                                }
                                Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }));
    }

    /**
     * The pending delayed retry from make, kept so that a newer retry or onDestroy can cancel it.
     */
    private TimerTask task;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop in make through pollingStopped, drops the replies still on their way and
        // stops the delayed retry.
        pollingStopped = true;
        subscriptions.unsubscribe();
        if (task != null) {
            task.cancel();
            Log.d("print", "打印>>>-----time = -------->" + task.scheduledExecutionTime());
        }
    }

    //做完图之后的接口
    public synchronized void getimage(String openUid) {
        // Status check for one job. It runs on the main thread through handler, and each call adds
        // one more subscription to the shared set. "finished" and "exception" both stop polling,
        // clear the stored job id and close the dialog. Any other status leaves polling running.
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
                        // An error on any single poll ends the whole job. The loop stops and the
                        // stored job id is cleared.
                        showbuffer.closedialog();
                        pollingStopped = true;
                        SharedUtil.putString("aihuihuaid", null);
                    }

                    @Override
                    public void onNext(Aiimageentity response) {
                        System.out.println(response.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>---制作图片---------->" + response);
                        if (response.getInfo().getStatus().contains("finished")) {
                            pollingStopped = true;//成功
                            // Responses can arrive after polling has stopped, because earlier
                            // ticks are still in flight. If three report finished, only the first
                            // finds resultPending true; the other two only set pollingStopped
                            // again.
                            if (resultPending) {
                                // Logs the result URL under the type "aitext". That request is not
                                // part of subscriptions.
                                addimagelog("aitext", response.getInfo().getData().getCdn());
                                // Caches the result CDN URL under the job's openUid.
                                SharedUtil.putString(openUid, response.getInfo().getData().getCdn());
                                SharedUtil.putString("aihuihuaid",null);
                                resultPending=false;
                                Intent intents = new Intent(
                                        getActivity(),
                                        AimakesuccessActivity.class);
                                intents.putExtra("title", " ");
                                intents.putExtra("titlems", " ");
                                intents.putExtra("maketype", openUid);
                                intents.putExtra("imageurl", response.getInfo().getData().getCdn());
                                startActivity(intents);
                                showbuffer.closedialog();
                            }
                        }
                        // Checked apart from "finished" and without resultPending, so each
                        // in-flight response with this status shows the toast.
                        if (response.getInfo().getStatus().contains("exception")) {
                            //制作失败
                            pollingStopped = true;//失败
                            SharedUtil.putString("aihuihuaid", null);
                            showbuffer.closedialog();
                            Toast.makeText(getActivity(), "Ai制作失败", Toast.LENGTH_SHORT).show();

                        }

                    }
                }));
    }

    //高亮选中的样图
    public void settype(int rid) {
        // Covers all three tiles, so tapping a sample also clears the third tile's highlight.
        for (int i = 0; i < rids.length; i++) {
            View viewById = view.findViewById(rids[i]);
            if (rid == rids[i]) {
                viewById.setBackgroundResource(R.drawable.shape_editbc);
                viewById.setSelected(true);
            } else {
                viewById.setBackgroundResource(R.drawable.shape_bltextbcm);
                viewById.setSelected(false);
            }
        }
    }

    /**
     * Marks only the matching tab as selected. Visibility and mode are set by the tab click
     * handlers, not here.
     */
    public void settypetab(int rid) {
        for (int i = 0; i < ridstype.length; i++) {
            if (rid == ridstype[i]) {
                view.findViewById(ridstype[i]).setSelected(true);
            } else {
                view.findViewById(ridstype[i]).setSelected(false);
            }
        }
    }

    /**
     * Sends the result URL for the user. The reply is only logged. It is not added to
     * subscriptions, so onDestroy does not cancel it.
     */
    public void addimagelog(String type, String url) {
        ApiRetrofit.getInstance().getApiService().addUserHandleLog(SharedUtil.getString("userID"), type,
                url)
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
                    public void onNext(Codeentity response) {
                        System.out.println(response.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>----保存海报--------->" + response.toString());
                        if (response.getCode() == 1) {
                        } else {
                        }
                    }
                });
    }

    /**
     * Returns true when the gallery may open now: below Android M or with both permissions
     * granted. Otherwise it shows an explanation dialog and returns false. On confirm the whole
     * array is requested with code 111, and the gallery then opens from
     * onRequestPermissionsResult.
     */
    public boolean checkDangerousPermissionsexternal(String[] permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkDangerousPermission(getActivity(), permission)) {
            return true;
        }
        new Showdiog().showpermissionexternal(getActivity(), new Showdiog.OnClickListeners() {
            @Override
            public void determine() {
                for (String permissions : permission) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permissions)
                            != PackageManager.PERMISSION_GRANTED) {
                        ImgetoimageFrangment.this.requestPermissions(permission, 111);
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
     * Returns false at the first permission not granted. An empty array returns true, as do
     * systems below M.
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length + " " + requestCode);
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first entry of
        // mPermissionList.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 111) {
                // 权限申请成功
                gallery();
            }
        }
        // No rationale while READ is still denied means the system will not ask again. The dialog
        // then leads to this app's settings page.
        if (grantResults.length > 0 && requestCode == 111) {
            //上次选择了“不再提醒”反操作
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //弹窗引导去设置页授权
                new AlertDialog.Builder(getActivity()).setTitle("权限拒绝")
                        .setMessage("需要授权才能访问相册")
                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mIntent = new Intent();
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Newer systems open the app details settings screen. The FROYO
                                // branch uses the older settings component.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    mIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                    mIntent.setAction(Intent.ACTION_VIEW);
                                    mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                    mIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                                }
                                startActivity(mIntent);
                            }
                        }).setNegativeButton("拒绝", null).show();

            }
        }
    }

    /**
     * Opens any image picker with request code 101, which onActivityResult matches.
     */
    private void gallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that succeeded and carries data goes on. Canceling the picker
        // leaves path unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String photoPath = handleImage(data);
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);//测试图片质量用的
            // handleImage gives null for a URI it cannot resolve; nothing is uploaded then.
            if (bitmap == null) {
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("print", getClass().getSimpleName() + ">>>>----压缩前--------->" + bitmap.getWidth() + "  " + bitmap.getHeight());
            // Images larger than 1000 on either side go through PhotoBitmapUtils.amendRotatePhoto
            // and are decoded again from the new path. For example 3000x4000 goes through it and
            // 800x600 does not.
            if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
                photoPath = PhotoBitmapUtils.amendRotatePhoto(photoPath, getActivity());
                bitmap = BitmapFactory.decodeFile(photoPath);
            }
            Log.d("print", getClass().getSimpleName() + ">>>>-----压缩后-------->" + bitmap.getWidth() + "  " + bitmap.getHeight());
            // A final copy for the anonymous classes below, since photoPath is reassigned above.
            String finalImagePaths = photoPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The upload runs on its own thread. PutObjectSamples gets a fixed bucket, the
                    // "feedbackimage/" prefix and the local file, and reports back through
                    // Putimage.
                    new PutObjectSamples(
                            getActivity(),
                            "sample-bucket",
                            "feedbackimage/", finalImagePaths, new PutObjectSamples.Putimage() {
                        @Override
                        public void onSuccess(String imageurl) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have been left during the upload.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // The uploaded URL is what make sends. The preview loads the
                                    // local file instead.
                                    path = imageurl;
                                    addiamge.setVisibility(View.GONE);
                                    selectedimage.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(finalImagePaths).apply(options).into(selectedimage);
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

    /**
     * Resolves the picked URI to a file path in three cases. A media document id such as
     * "image:42" splits to "42" and becomes the selection "_id=42". A numeric downloads id is
     * looked up directly. A plain content URI is queried as it is. Any other URI, such as a file
     * URI on KitKat and later, returns null.
     */
    private String handleImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A numeric downloads document id is appended to the public downloads URI.
                    // Others, such as "msf:24" on newer Android, leave the path null.
                    if (TextUtils.isDigitsOnly(docId)) {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    }
                }
            } else if ("content".equals(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            }
        } else {
            imagePath = getImagePath(uri, null);
        }
        return imagePath;
    }

    /**
     * Reads the DATA column of the first row. It returns null when the query gives no cursor or no
     * rows, and the cursor is closed in both of those cases.
     */
    private String getImagePath(Uri uri, String selection) {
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
