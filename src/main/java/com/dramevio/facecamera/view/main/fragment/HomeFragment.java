/*
 * Builds the home screen: four entry tiles that open the image-making screen in different modes or
 * the membership screen, a tab strip with pages of poster categories, and a looping background
 * animation. Each tile first checks for a stored user ID and sends users without one to the login
 * screen. Category data comes from a JSON string cached in shared storage or, failing that, from a
 * network call, and either path feeds initMagicIndicator. While the fragment is resumed it is
 * registered on EventBus, and a "HomeFragment" message moves the tiles through three colour
 * themes. The photo tile also asks for the camera permission and finishes in
 * onRequestPermissionsResult.
 */
package com.dramevio.facecamera.view.main.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.adapter.Posterviewwpageadapter;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.entity.Postertypeentity;
import com.dramevio.facecamera.utils.NetWorkUtils;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.sonview.home.MakeimageActivity;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.dramevio.facecamera.weight.CenterCropRoundCornerTransform;
import com.dramevio.facecamera.weight.LinePagerIndicatornew;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The view fields are assigned once in onCreateView and then read by the click listeners and by
 * the theme switch in onEventMainThread, so that switch needs the view to exist.
 */
public class HomeFragment extends Fragment {

    private ImageView xiangji;
    private ViewPager viewpager;
    private MagicIndicator magicIndicator;
    private Posterviewwpageadapter adapter;
    /**
     * Shared Glide options for the camera icon, reused on every theme change so the icon is always
     * drawn the same way.
     */
    private RequestOptions options;
    private LinearLayout addimage,imagemake,viptq,bjly;
    private RelativeLayout towdraw;
    private ImageView tqimage,bjimage,aixt,aist;
    /**
     * Permissions the photo tile needs; the same array is checked before launching and passed to
     * the runtime request.
     */
    String[] mCAMERAPermissionList = new String[]{
            Manifest.permission.CAMERA,
    };

    /**
     * Counts theme-switch events received; only its value modulo 3 matters.
     */
    int position=0;
    /**
     * Holds the category request so it can be cancelled along with the view.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Inflates the layout, wires the tiles and starts the background animation, returning the
     * inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Built before any icon load, because the camera icon below and every theme case reuse
        // these options.
        options = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(20));
        viewpager = view.findViewById(R.id.view_pagers);
        magicIndicator = view.findViewById(R.id.magic_indicators);
        // Runs after viewpager and magicIndicator are found, because the cached path builds the
        // pager synchronously and would otherwise use null views.
        getClassify();
        viptq=view.findViewById(R.id.viptq);
        // Login gate: a non-null "userID" in shared storage counts as logged in; otherwise the
        // login screen opens and a toast asks the user to log in first.
        viptq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedUtil.getString("userID")!=null){
                    Intent intent = new Intent(getActivity(), MemberActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(),"请登录后在进行操作",Toast.LENGTH_SHORT).show();
                }
            }
        });
        imagemake=view.findViewById(R.id.imagemake);
        // Opens the image-making screen in "imgmax" mode, with the title text passed as an extra.
        imagemake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedUtil.getString("userID")!=null){
                    Intent intent = new Intent(getActivity(), MakeimageActivity.class);
                    intent.putExtra("type","imgmax");
                    intent.putExtra("text","AI修图");
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(),"请登录后在进行操作",Toast.LENGTH_SHORT).show();
                }

            }
        });
        addimage=view.findViewById(R.id.addimage);
        // Same flow as the tile above, but with type "img".
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedUtil.getString("userID")!=null){
                    Intent intent = new Intent(getActivity(), MakeimageActivity.class);
                    intent.putExtra("type","img");
                    intent.putExtra("text","AI生图");
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(),"请登录后在进行操作",Toast.LENGTH_SHORT).show();
                }
            }
        });
        xiangji=view.findViewById(R.id.xiangji);
        tqimage=view.findViewById(R.id.tqimage);
        aixt=view.findViewById(R.id.aixt);
        aist=view.findViewById(R.id.aist);
        Glide.with(getActivity()).load(R.drawable.icon_xiangji1).apply(options).into(xiangji);
       towdraw=view.findViewById(R.id.towdraw);
       // Photo tile, with type "imgacg"; the same extras are repeated in
       // onRequestPermissionsResult, so the two launches must be changed together.
       towdraw.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(SharedUtil.getString("userID")!=null){
                   // When the permission is missing this returns false, and launching is left to
                   // the permission-result callback once the user grants it.
                   if(checkDangerousPermissionscamera(mCAMERAPermissionList)){
                       Intent intent = new Intent(getActivity(), MakeimageActivity.class);
                       intent.putExtra("type","imgacg");
                       intent.putExtra("text","AI拍照");
                       startActivity(intent);
                   }
               }else {
                   startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                   Toast.makeText(getActivity(),"请登录后在进行操作",Toast.LENGTH_SHORT).show();
               }
           }
       });
       bjimage=view.findViewById(R.id.bjimage);
       bjly=view.findViewById(R.id.bjly);

        // A local view that is only animated and never kept in a field.
        ImageView imagepaiz1=view.findViewById(R.id.imagepaiz1);

        // Enlarged ten times on both axes before the translation starts.
        imagepaiz1.setScaleY(10);
        imagepaiz1.setScaleX(10);
        AnimatorSet set = new AnimatorSet();
        // Slides from 0 to minus twice the stored "dpwidth" value; for example, a stored 360 gives
        // a move from 0 to -720 pixels.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imagepaiz1, "translationX", 0, - (SharedUtil.getInt("dpwidth")*2));
        // The repeat is set on the animator itself, so the slide restarts from 0 forever; the
        // set's 20000 ms duration applies to each pass.
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        set.setDuration(20000);
        set.play(translationX);
        set.start();

        return view;
    }
    /**
     * Loads the category list that drives the tab strip and pager; only one source is used per
     * call.
     */
    public void getClassify() {
        // A cached JSON string skips the network entirely; this method never writes that cache
        // itself.
        if (SharedUtil.getString("titleliststr")!=null){
            Postertypeentity postertypeentity = new Gson().fromJson(SharedUtil.getString("titleliststr"), Postertypeentity.class);
            initMagicIndicator(postertypeentity.getInfo());
        }else {
            // The request runs on the IO scheduler and delivers on the main thread, so onNext can
            // touch views directly; errors are only printed and leave the pager empty.
            subscriptions.add(ApiRetrofit.getInstance().getApiService().getAiTerms(getString(R.string.joinType))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Postertypeentity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            System.out.println(e);
                        }

                        @Override
                        public void onNext(Postertypeentity postertypeentity) {
                            Log.d("print", getClass().getSimpleName() + ">>>>---xx---------->" + postertypeentity.getInfo());
                            System.out.println(postertypeentity);
                            // Only a response with code 1 builds the pager; any other code leaves
                            // it unset.
                            if (postertypeentity.getCode() == 1) {
                                Log.d("print", getClass().getSimpleName() + ">>>>---xx---------->" + postertypeentity.getInfo());
                                initMagicIndicator(postertypeentity.getInfo());
                            }
                        }
                    }));
        }
    }
    /**
     * Connects the pager and the tab indicator to one category list: the pager adapter gets the
     * list for the pages, and the navigator builds one title per entry.
     */
    private void initMagicIndicator(List<Postertypeentity.InfoBean> info) {
        adapter = new Posterviewwpageadapter(getChildFragmentManager(), info);
        viewpager.setAdapter(adapter);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list gives zero titles instead of an exception.
                return info==null?0:  info.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FC7CF0"));
                // Titles come from each entry's term, in list order, so title index and page index
                // match.
                colorTransitionPagerTitleView.setText(info.get(index).getTerm());
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title jumps the pager to the page with the same index.
                        viewpager.setCurrentItem(index);
                        Log.d("print", getClass().getSimpleName() + ">>>>-----index-------->" + index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The line width and height come from dimension resources, and the line wraps the
                // title's content width.
                LinePagerIndicatornew linePagerIndicator = new LinePagerIndicatornew(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineWidth(context.getResources().getDimension(R.dimen.indicator_line_width));
                linePagerIndicator.setLineHeight(context.getResources().getDimension(R.dimen.indicator_line_height));
                linePagerIndicator.setRoundRadius(10);
                linePagerIndicator.setColors(Color.parseColor("#E06FE3"));
                return linePagerIndicator;
            }
        });
        // Adjust mode shares the strip's width among the titles, so they spread out instead of
        // scrolling.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        // Bind keeps the indicator in step with the pager's swipes and selection; without it only
        // title taps would move the pager, and the indicator would not follow.
        ViewPagerHelper.bind(magicIndicator, viewpager);

    }

    /**
     * Registers for events while visible and warns when there is no network, checked again on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Matched by the unregister in onPause, so registration stays balanced across resume and
        // pause cycles.
        EventBus.getDefault().register(this);
        if (!NetWorkUtils.isNetworkAvailable(getContext())){
            new Showdiog().shownowifi(getActivity());
        }

    }
    /**
     * Cycles the tile backgrounds, icons and banner through three themes on each "HomeFragment"
     * message; messages sent while paused are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // The message must match exactly; other messages are ignored.
        if (event.getMsg().equals("HomeFragment")) {
            // position starts at 0, and the layout starts in theme 0. So the first event switches
            // to theme 1, the second to theme 2 and the third back to theme 0.
            position=position+1;
                switch (position%3){
                    case 0:
                        towdraw.setBackgroundResource(R.drawable.shape_hometextbc1);
                        addimage.setBackgroundResource(R.drawable.shape_hometextbc1);
                        viptq.setBackgroundResource(R.drawable.shape_hometextbc1);
                        imagemake.setBackgroundResource(R.drawable.shape_hometextbc1);
                        Glide.with(getActivity()).load(R.drawable.icon_xiangji1).apply(options).into(xiangji);
                        tqimage.setImageResource(R.drawable.icon_viptq);
                        aixt.setImageResource(R.drawable.icon_imagemake);
                        aist.setImageResource(R.drawable.icon_addimage);
                        // Theme 0 hides the banner image and shows the plain background layout;
                        // themes 1 and 2 do the reverse after loading their banner.
                        bjimage.setVisibility(View.GONE);
                        bjly.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Glide.with(getActivity()).load(R.drawable.icon_homebaner2).into(bjimage);
                        towdraw.setBackgroundResource(R.drawable.shape_hometextbc2);
                        addimage.setBackgroundResource(R.drawable.shape_hometextbc2);
                        viptq.setBackgroundResource(R.drawable.shape_hometextbc2);
                        imagemake.setBackgroundResource(R.drawable.shape_hometextbc2);
                        Glide.with(getActivity()).load(R.drawable.icon_xiangji2).apply(options).into(xiangji);
                            tqimage.setImageResource(R.drawable.icon_viptq1);
                            aixt.setImageResource(R.drawable.icon_imagemake1);
                            aist.setImageResource(R.drawable.icon_addimage1);
                            bjimage.setVisibility(View.VISIBLE);
                            bjly.setVisibility(View.GONE);
                    break;
                    case 2:
                        Glide.with(getActivity()).load(R.drawable.icon_homebaner3).into(bjimage);
                        towdraw.setBackgroundResource(R.drawable.shape_hometextbc3);
                        addimage.setBackgroundResource(R.drawable.shape_hometextbc3);
                        viptq.setBackgroundResource(R.drawable.shape_hometextbc3);
                        imagemake.setBackgroundResource(R.drawable.shape_hometextbc3);
                        Glide.with(getActivity()).load(R.drawable.icon_xiangji3).apply(options).into(xiangji);
                        tqimage.setImageResource(R.drawable.icon_viptq2);
                        aixt.setImageResource(R.drawable.icon_imagemake2);
                        aist.setImageResource(R.drawable.icon_addimage2);
                        bjimage.setVisibility(View.VISIBLE);
                        bjly.setVisibility(View.GONE);
                    break;
                }
        }
    }
    /**
     * Sticky subscriber: a sticky event posted before registration is delivered when onResume
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        // Removing the sticky event stops it from being delivered again at the next resume.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getMsg().contains("messagediologweb")) {
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A category list still on its way is dropped with the view; a new view asks again.
        subscriptions.clear();
    }
    /**
     * Sends a trial request for the stored user ID; on a response it refreshes the user info
     * through MainActivity and then shows the response message in a dialog. Errors are ignored.
     */
    public void trial() {
        Log.d("print", getClass().getSimpleName() + ">>>>---xx---------->" + SharedUtil.getString("userID"));
        ApiRetrofit.getInstance().getApiService().maketryOuts(SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Codeentity rsms) {
                        Log.d("print", getClass().getSimpleName() + ">>>>---xx---------->" + rsms);
                        // The message dialog is only shown from the onOk callback, after the user
                        // info request has called back.
                        MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
                            @Override
                            public void onOk() {
                                new Showdiog().showontrialmess(getActivity(),rsms.getMsg());
                            }
                        });
                    }
                });
    }
    /**
     * Returns true when the camera can be used now; otherwise it shows an explanation dialog and
     * returns false, and the request starts from that dialog's confirm button.
     */
    public boolean checkDangerousPermissionscamera(final String[] permissions) {
        // Below API 23 permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkDangerousPermission(getContext(), permissions)) {
            return true;
        } else {
            new Showdiog().showpermissioncamera(getContext(), new Showdiog.OnClickListeners() {
                @Override
                public void onCancel() {

                }
                @Override
                public void determine() {
                    for (String s : permissions) {
                        if (ContextCompat.checkSelfPermission(getContext(), s) != PackageManager.PERMISSION_GRANTED) {
                            // Uses the fragment's requestPermissions, so the answer arrives in
                            // this fragment's onRequestPermissionsResult with code 112.
                            requestPermissions(permissions, 112);
                        }
                    }
                }
            });
            // False even though a request may follow; the caller must not launch until the result
            // callback runs.
            return false;
        }
    }
    /**
     * Returns false at the first permission not yet granted; an empty array returns true.
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }
    /**
     * Handles the camera request (code 112): on a grant it launches the photo screen, and on a
     * refusal that the system will no longer prompt for it offers to open the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String s = null;
        Log.d("print", getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length+" "+requestCode );
        // Only the first result is checked, which matches the one-entry camera list.
        if (grantResults.length>0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED&&requestCode==112){
            Intent intent = new Intent(getActivity(), MakeimageActivity.class);
            intent.putExtra("type","imgacg");
            intent.putExtra("text","AI拍照");
            startActivity(intent);
        }
        // Runs after the grant branch as well, which is why the checks below must filter out the
        // granted case.
        if (grantResults.length>0&&requestCode == 112) {
            // After a denial, a false rationale usually means the system will not show the prompt
            // again, so settings is the only way left to grant it.
            boolean b = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
            if (!b) {
                if (requestCode == 112) {
                    s = "需要授权才能访问相机";
                } else {
                    s = "需要授权才能访问相册";
                }
                // The rationale is also false when the permission was just granted, so this check
                // keeps the dialog from appearing after a grant.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("权限拒绝")
                            .setMessage(s)
                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // From API 9 the app's own settings page is opened through a
                                    // package URI; older versions fall back to the settings app's
                                    // installed-app details screen.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(android.net.Uri.fromParts("package", getActivity().getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                                    }
                                    // Pressing the negative button only closes the dialog and
                                    // leaves the permission denied.
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("拒绝", null)
                            .show();
                }
            }
        }
    }
}
