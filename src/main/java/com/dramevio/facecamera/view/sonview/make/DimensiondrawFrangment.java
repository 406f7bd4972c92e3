/*
 * Runs a photo-stylizing screen with two modes: a camera mode that sends the user's own photo to a
 * remote service, and a free mode that offers two sample pictures and shows a ready-made result.
 * onActivityCreated picks the mode from the arguments. In camera mode, CameraActivity returns a
 * path, onActivityResult picks a random style, and make submits the job, then polls getimage once
 * a second until a final status opens AimakesuccessActivity. In free mode, the make button calls
 * makefree, which fetches a list of images and opens one at random after a three-second wait. The
 * shared loading dialog, the polling flags, the delayed-retry task and the subscription set tie
 * these steps together, and onDestroy stops them all.
 */
package com.dramevio.facecamera.view.sonview.make;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.adapter.HomeimageAdapter;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Aiimageentity;
import com.dramevio.facecamera.entity.Aiitementity;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.entity.Imageidentity;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showbuffer;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.view.sonview.home.AimakesuccessActivity;
import com.dramevio.facecamera.view.sonview.home.CameraActivity;
import com.dramevio.facecamera.weight.CenterCropRoundCornerTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DimensiondrawFrangment extends Fragment {
    private View view;
    private TextView textbt1;
    private TextView textbt2;
    private LinearLayout freely;
    private TextView make;
    /**
     * Style keys filled in onCreateView. One is drawn at random for each job and sent to the
     * service as the style, and it becomes the "title" extra of the result screen.
     */
    private List<String> list;
    /**
     * Style of the current job. makefree's callback and getimage read this field when they build
     * the result intent; free mode clears it to "".
     */
    String type="";
    /**
     * The two mode tabs: textbt1 is camera mode and textbt2 is free mode.
     */
    private int[]ridstype = {R.id.textbt1,R.id.textbt2};
    /**
     * True only while the free-mode tab is selected. The make button acts only when this is set.
     */
    boolean ismianfei = false;
    /**
     * Image the next job uses. It is null in camera mode until CameraActivity returns, and one of
     * the two sample URLs in free mode.
     */
    private String path;
    /**
     * The "str" argument from getInstance, passed on as the "maketype" extra by makefree.
     */
    private String id;
    String freeurl1 = "https://cdn.example/image/aiblpz1.jpg";
    String freeurl2 = "https://cdn.example/image/aiblpz2.jpg";
    /**
     * Title sent to makefree. Selecting a sample tile switches it.
     */
    String textstr = "甜美女神—AI拍照";
    /**
     * The three selectable tiles: two sample pictures and a camera tile.
     */
    private int[] rids = {R.id.mfimage1ry, R.id.mfimage2ry, R.id.mfimage3};
    private RequestOptions   options;
    /**
     * Created with the thread that constructs the fragment, so background threads post their UI
     * work to that thread through it.
     */
    Handler handler = new Handler();
    /**
     * Loop condition of the polling thread. getimage sets it on a final status or an error, and
     * onDestroy sets it as well.
     */
    boolean pollingStopped = false;
    boolean resultPending = false;
    /**
     * One loading dialog reused by every job. Each start closes it and shows it again rather than
     * stacking dialogs.
     */
    private Showbuffer showbuffer;
    /**
     * Pending delayed resubmission from make's -1 branch. It is cancelled before a new one
     * replaces it and in onDestroy.
     */
    private TimerTask task;
    /**
     * Holds every network subscription except addimagelog's, so that onDestroy can drop them all
     * in one call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The only setup the fragment expects. onActivityCreated reads "str" into id and uses "free"
     * to choose the starting mode.
     */
    public static DimensiondrawFrangment getInstance(String title, boolean free) {
        DimensiondrawFrangment sf = new DimensiondrawFrangment();
        Bundle bundle = new Bundle();
        bundle.putString("str", title);
        bundle.putBoolean("free",free);
        sf.setArguments(bundle);
        return sf;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dimensiondraw, null);
        // Rounded-corner center crop (radius 22) for the two sample thumbnails.
        options = RequestOptions
                .bitmapTransform(new CenterCropRoundCornerTransform(22));
        // Twelve style keys. For example, nextInt(12) returning 9 selects "JOJO_style".
        list = new ArrayList<>();
        List<Aiitementity> mlist = new ArrayList<>();
        list.add("American_style");
        list.add("Chinese_style");
        list.add("Cute_style");
        list.add("Gorgeous_style");
        list.add("Horrible_style");
        list.add("Avatar_style");
        list.add("Fighting_style");
        list.add("Machine_style");
        list.add("Cyberfuture_style");
        list.add("JOJO_style");
        list.add("Bunny_style");
        list.add("CatEar_style");
        mlist.add(new Aiitementity(R.drawable.icon_aitypecy1,"美漫"));
        make=view.findViewById(R.id.make);
        // Needs a path. In free mode it clears type and asks makefree for results under textstr.
        // In camera mode the random style it picks is not used further here; onActivityResult
        // picks its own.
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(!TextUtils.isEmpty(path)){
                  type = list.get(new Random().nextInt(list.size()));
                 if(ismianfei){
                     type ="";
                      makefree(textstr);
                  }
              }else{
                  Toast.makeText(getActivity(), "请上传想要处理的图片", Toast.LENGTH_SHORT).show();
              }

            }
        });
        textbt1 =view.findViewById(R.id.textbt1);
        textbt2=view.findViewById(R.id.textbt2);
        freely =view.findViewById(R.id.freely);
        ImageView image1 =view.findViewById(R.id.mfimage1);
        // The sample URL is first looked up as a bundled asset. A non-null bitmap is shown
        // directly; otherwise Glide downloads the URL itself. The same pattern repeats for the
        // second sample.
        Bitmap localBitmapByAssets = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl1);
        if(localBitmapByAssets!=null){
            Glide.with(this).load(localBitmapByAssets).apply(options). into(image1);
        }else{
            Glide.with(this).load(freeurl1).apply(options). into(image1);
        }
        final LinearLayout xuanze1 =view.findViewById(R.id.xuanze1);
        ImageView image2 =view.findViewById(R.id.mfimage2);
        Bitmap localBitmapByAssets1 = HomeimageAdapter.getLocalBitmapByAssets(getActivity(), freeurl2);
        if(localBitmapByAssets1!=null){
            Glide.with(this).load(localBitmapByAssets1).apply(options). into(image2);
        }else{
            Glide.with(this).load(freeurl2).apply(options). into(image2);
        }
        final LinearLayout xuanze2 =view.findViewById(R.id.xuanze2);
        // The sample tiles set path and textstr and move the highlight. The camera tile needs
        // membership and the CAMERA permission. When the permission is already granted it switches
        // to camera mode, clearing path, before opening the camera; otherwise the camera opens
        // later from onRequestPermissionsResult.
        for(int i=0;i<rids.length;i++){
            view.findViewById(rids[i]).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     switch (v.getId()){
                         case R.id.mfimage1ry:
                             settype(R.id.mfimage1ry);
                             xuanze1.setVisibility(View.VISIBLE);
                             xuanze2.setVisibility(View.GONE);
                             path = freeurl1;
                             textstr="甜美女神—AI拍照";
                             break;
                         case R.id.mfimage2ry:
                             settype(R.id.mfimage2ry);
                             xuanze1.setVisibility(View.GONE);
                             xuanze2.setVisibility(View.VISIBLE);
                             path = freeurl2;
                             textstr="帅气男生—AI拍照";
                             break;
                         case R.id.mfimage3:
                             if(!SharedUtil.getBoolean("ismember")){
                                 new Showdiog().showdiogvipmis(getActivity(), "非会员不支持拍照上传图片");
                                 return;
                             }
                             if(checkDangerousPermissionscamera(mCAMERAPermissionList)){
                                 textbt1.performClick();
                                 openCAMERA();
                             }
                             break;
                     }
                 }
             });
        }
        // Starts with the first sample highlighted, which matches the path that the free tab sets.
        settype(R.id.mfimage1ry);
        xuanze1.setVisibility(View.VISIBLE);
        xuanze2.setVisibility(View.GONE);
        // Camera tab: hides the samples and the make button and clears path. Free tab: shows them,
        // sets ismianfei and resets path to the first sample. The tile highlight is left as it
        // was.
        for(int i=0;i<ridstype.length;i++){
            view.findViewById(ridstype[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.textbt1:
                            settypetab(R.id.textbt1);
                            freely.setVisibility(View.GONE);
                            ismianfei=false;
                            path = null;
                            make.setVisibility(View.GONE);
                            break;
                        case R.id.textbt2:
                            settypetab(R.id.textbt2);
                            freely.setVisibility(View.VISIBLE);
                            ismianfei=true;
                            path =freeurl1;
                            make.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
        // Always starts in camera mode; onActivityCreated may switch to free mode right after.
        settypetab(R.id.textbt1);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must come from getInstance; without them getArguments() returns null and the
        // next line fails.
        Bundle arguments = getArguments();
        String str = arguments.getString("str");
        boolean free = arguments.getBoolean("free");
        this.id = str;
        // Free mode runs through the tab's click handler so that the visibility and path changes
        // happen too. Otherwise the camera opens at once, and a cancelled camera closes the host
        // activity (see onActivityResult).
        if(free){
            textbt2.performClick();
        }else{
            openCAMERA();
        }
    }
    /**
     * Loads a list of ready-made images for the free trial under the given title, waits three
     * seconds, then opens the result screen with one image chosen at random.
     */
    public void makefree(String title){
        // Reuses the existing dialog when there is one. The second branch keeps the Showbuffer
        // that showdialogload returns.
        if(showbuffer!=null){
            showbuffer.closedialog();
            showbuffer.showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
        }else {
            showbuffer=new Showbuffer().showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
        }
            subscriptions.add(ApiRetrofit.getInstance().getApiService()
                    .getHomeImgs(getString(R.string.joinType),"免费试用",title)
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
                        public void onNext(final Posterentity response) {
                            System.out.println(response.toString());
                             if(response.getCode()==1){
                                 // A success code with no images ends the job: the dialog closes
                                 // and no result screen opens.
                                 if(response.getInfo()==null||response.getInfo().size()==0){
                                     showbuffer.closedialog();
                                     return;
                                 }
                                 // The three-second wait runs on a plain thread so the main thread
                                 // stays free. The intent is built back on the handler's thread.
                                 new Thread(){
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
                                                 if(!isAdded()){
                                                     return;
                                                 }
                                                 showbuffer.closedialog();
                                                 Intent intent=new Intent(getActivity(),AimakesuccessActivity.class);
                                                 intent.putExtra("title",type);
                                                 intent.putExtra("titlems"," ");
                                                 intent.putExtra("maketype",id);
                                                 // Picks any of the returned images; with four
                                                 // entries, nextInt(4) yields an index from 0 to 3.
                                                 intent.putExtra("imageurl",response.getInfo().get(new Random().nextInt(response.getInfo().size())).getUrl());
                                                 startActivity(intent);
                                             }
                                         });
                                     }
                                 }.start();
                             }else{
                                 showbuffer.closedialog();
                             }
                        }
                    }));


    }
    /**
     * Submits imagePath with the given style for the current user. Code 1 starts polling, code -1
     * retries after the server's delay, and code -2 shows the server message. Other codes leave
     * the dialog as it is.
     */
    public void make(String imagePath,final String type) {
        subscriptions.add(ApiRetrofit.getInstance().getApiService()
                .getimagewx2ecy(SharedUtil.getString("userID"),"imgacg", imagePath, type, "2")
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
                        // The dialog may not exist yet when make runs straight from
                        // onActivityResult.
                        if(showbuffer!=null){
                            showbuffer.closedialog();
                        }
                        Toast.makeText(getActivity(), "制作失败", Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onNext(final Imageidentity response) {
                        System.out.println(response.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>-----制作-------->" + response);
                        if(response.getCode()==1){
                            // Stores the job's openUid under "aihuihuaid"; getimage clears it when
                            // the job ends.
                            SharedUtil.putString("aihuihuaid",response.getInfo().getOpenUid());
                            // pollingStopped must be false before the polling thread starts, or its loop
                            // ends at once. resultPending lets only the first "finished" reply open the
                            // result screen.
                            pollingStopped  = false;
                            resultPending = true;
                            if(showbuffer!=null){
                                showbuffer.closedialog();
                                showbuffer.showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
                            }else {
                                showbuffer = new Showbuffer().showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
                            }
                             // 每秒查询一次制作结果，直到完成或失败
                             new Thread(){
                                 @Override
                                 public void run() {
                                     super.run();
                                     while (!pollingStopped){
                                         try {
                                             sleep(1000);
                                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                                         }
                                         handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 getimage(response.getInfo().getOpenUid());
                                             }
                                         });
                                     }
                                 }
                             }.start();
                        }else if(response.getCode()==-1){
                            // 按返回的延时重新提交制作
                            Log.d("print", getClass().getSimpleName() + ">>>>----执行延时--------->" + response.getInfo().getDelayTime());
                            if(showbuffer!=null){
                                showbuffer.closedialog();
                                showbuffer.showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
                            }else {
                                showbuffer = new Showbuffer().showdialogload(getActivity(),R.drawable.icon_loadtimeercy);
                            }
                            // Cancelling first leaves only the newest resubmission pending.
                            if(task!=null){
                                task.cancel();
                            }
                             task = new TimerTask() {
                                 @Override
                                 public void run() {
                                     Log.d("print", "打印>>>----执行方法-----延时-->" + response.getInfo().getDelayTime());
                                     // Resubmits the same photo, whatever the tabs show now. This
                                     // runs on the Timer thread; make's callbacks still arrive on
                                     // the main thread.
                                     make(imagePath, type);
                                 }
                             };
                             // delayTime is in seconds, e.g. 5 gives one run after 5000 ms.
                             new Timer().schedule(task, response.getInfo().getDelayTime()*1000);
                        }else if(response.getCode()==-2){
                            if(showbuffer!=null){
                                showbuffer.closedialog();
                            }
                            Toast.makeText(getActivity(),response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and drops the replies still on their way.
        pollingStopped = true;
        // Unsubscribing drops all pending replies, including any status replies from the polling
        // loop.
        subscriptions.unsubscribe();
        // Stops a resubmission that has not fired yet. A task that already ran, or a job it
        // started, is not undone here.
        if(task!=null){
            task.cancel();
            Log.d("print", "打印>>>-----time = -------->" +task.scheduledExecutionTime() );
        }
    }

    /**
     * One poll of the processing status. An error, "finished" or "exception" sets pollingStopped, which
     * stops the polling loop. Any other status leaves polling running.
     */
    public synchronized void  getimage(final String id){
            // Here id is the parameter, the job's openUid, which hides the field of the same name.
            // The status request, the stored key and the "maketype" extra all use that openUid.
            subscriptions.add(ApiRetrofit.getInstance().getApiService()
                    .getimagesm(SharedUtil.getString("userID"),id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Aiimageentity>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            System.out.println(e);
                            Log.d("print", getClass().getSimpleName() + ">>>>---制作图片---------->" +e);
                            showbuffer.closedialog();
                            // An error of any single poll ends the whole job and forgets the
                            // stored openUid.
                            pollingStopped  = true;
                            SharedUtil.putString("aihuihuaid",null);
                        }
                        @Override
                        public void onNext(Aiimageentity aiimageentity) {
                            System.out.println(aiimageentity.toString());
                            Log.d("print", getClass().getSimpleName() + ">>>>---制作图片---------->" + aiimageentity);
                            // Status is matched by substring, so any status that contains
                            // "finished" counts. The check for "exception" runs separately
                            // afterwards.
                            if(aiimageentity.getInfo().getStatus().contains("finished")){
                                pollingStopped  = true;
                                if(resultPending){
                                    // Records the finished image for the user and caches its URL
                                    // under the job's openUid before the result screen opens.
                                    addimagelog("aitext",aiimageentity.getInfo().getData().getCdn());
                                    SharedUtil.putString(id,aiimageentity.getInfo().getData().getCdn());
                                    SharedUtil.putString("aihuihuaid",null);
                                    resultPending =false;
                                    Intent intent=new Intent(getActivity(),AimakesuccessActivity.class);
                                    intent.putExtra("title",type);
                                    intent.putExtra("titlems"," ");
                                    intent.putExtra("maketype",id);
                                    intent.putExtra("imageurl",aiimageentity.getInfo().getData().getCdn());
                                     startActivity(intent);
                                     showbuffer.closedialog();
                                }
                            }
                            if(aiimageentity.getInfo().getStatus().contains("exception")){
                                pollingStopped  = true;
                                SharedUtil.putString("aihuihuaid",null);
                                showbuffer.closedialog();
                                Toast.makeText(getActivity(), "Ai制作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
    }

    /**
     * Marks exactly one of the three tiles as selected with the highlight background; the others
     * get the plain background. An id outside rids leaves all three plain.
     */
    public void settype(int id){
        for(int idis:rids){
            View item =view.findViewById(idis);
            if(id==idis){
                item.setBackgroundResource(R.drawable.shape_editbc);
                item.setSelected(true);
            }else{
                item.setSelected(false);
                item. setBackgroundResource(R.drawable.shape_bltextbcm);
            }
        }
    }
    /**
     * Tabs change only their selected state; the backgrounds stay as they are.
     */
    public void settypetab(int id){
        for(int ids:ridstype){
            View item =view.findViewById(ids);
            item.setSelected(id==ids);
        }
    }
    /**
     * Logs a finished image for the user. The subscription is not added to subscriptions, so
     * onDestroy does not cancel it, and its reply is only printed.
     */
    public void addimagelog(final String content,final String imgUrl){
        ApiRetrofit.getInstance().getApiService()
                .addUserHandleLog(SharedUtil.getString("userID"), content, imgUrl)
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
     * Request code 1 pairs with onActivityResult, which accepts only result code 2 with a "path"
     * extra.
     */
    private void openCAMERA() {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("print", getClass().getSimpleName() + ">>>>----resultCode--------->" + requestCode+"   "+resultCode);
        // Any other request or result code, such as leaving the camera without a photo, finishes
        // the host activity.
        if (requestCode == 1 && resultCode == 2) {
            path = intent.getStringExtra("path");
            if(!TextUtils.isEmpty(path)){
                // Non-members get the membership dialog and no job is submitted. The path is still
                // kept.
                type = list.get(new Random().nextInt(list.size()));
                if(SharedUtil.getBoolean("ismember")){
                    make(path, type);
                }else{
                    new Showdiog().showdiogvipmis(getActivity(), "VIP随意拍照生成精美画作");
                }
            }else{
                Toast.makeText(getActivity(), "请上传想要处理的图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            getActivity().finish();
        }
    }
    /**
     * Permissions checked before the camera tile opens the camera.
     */
    String[] mCAMERAPermissionList = new String[]{Manifest.permission.CAMERA};

    /**
     * Returns true only when the camera may open right away: before API 23, or when everything is
     * already granted. Otherwise it shows an explanation dialog whose confirm button requests the
     * permissions with code 112, and it returns false.
     */
    public boolean checkDangerousPermissionscamera(final String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// Android 版本号小于23，相当于Android 5.1以下版本
            return true;
        } else {
            //首先先检测是否所需权限已经申请，申请了直接返回true，没有申请的话去申请，否则返回false
            if (checkDangerousPermission(getContext(), permissions)) {//检测权限是否被申请
                return true;
            } else {
                new Showdiog().showpermissioncamera(getContext(), new Showdiog.OnClickListeners() {
                    @Override
                    public void determine() {
                        // Requests the whole array once for each missing entry. With the single
                        // CAMERA entry that is one request.
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(getContext(),
                                    permission) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(permissions, 112);//进行权限请求
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return false;
            }
        }
    }

    /**
     * True when every listed permission is granted; an empty array also yields true.
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// Android6.0 以上为动态权限申请
            return true;
        } else {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {//检测权限是否被申请
                    return false;
                }

            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles code 112 from the explanation dialog. Only the first result is read, which for
        // mCAMERAPermissionList is CAMERA.
        Log.d("print", getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length +" "+requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//权限获取成功
            if (requestCode == 112) {
                // Mirrors the camera tile: switch to camera mode first, then open the camera.
                textbt1.performClick();
                openCAMERA();
            }
        }
        if (grantResults.length > 0 && requestCode == 112) {
            // The rationale check returns false once the user has chosen not to be asked again.
            // That case, with CAMERA still denied, leads to the settings dialog below.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                // 权限被禁止且不再弹出时，引导去系统设置页
                String message = requestCode == 112 ? "需要授权才能访问相机" : "需要授权才能访问相册";
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("权限拒绝")
                            .setMessage(message)
                            .setPositiveButton("好",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // 根据不同api等级，跳到不同的地方
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                                            }
                                            startActivity(intent);
                                        }
                                    }
                            )
                            .setNegativeButton(
                                    "拒绝", null)
                            .show();
                }
            }
        }
    }

}
