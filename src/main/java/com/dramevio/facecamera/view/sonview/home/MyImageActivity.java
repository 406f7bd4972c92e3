/*
 * Shows the user's saved works of one kind in a two-column grid, fetched from the server by the
 * "type" extra and labelled by the "text" extra. A fetched record is kept only if a local image
 * URL is stored under its openUid, so deleting a work just clears that stored value and reloads.
 * getimagelist drives the view, switching between progress bar, grid, empty-state icon and the two
 * hint texts; its requests sit in one CompositeSubscription that onDestroy cancels. The hint texts
 * lead to MakeimageActivity, with a camera-permission check first for photo works.
 */
package com.dramevio.facecamera.view.sonview.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.adapter.MyimageAdapter;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Myimageentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showdiog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Description: AI修图 AI拍照 AI生图
 */

public class MyImageActivity extends AppCompatActivity {
    private RefreshLayout refreshLayout;
    private RecyclerView rl;
    private MyimageAdapter adapter;
    private ImageView icon_novisitor;
    private TextView tv_no_date, tv_no_dates;
    /**
     * Category sent to getImgLog; read from the intent in onCreate and reused by the refresh and
     * delete reloads.
     */
    private String type;
    private ProgressBar bufferid;
    /**
     * Feature label from the intent; its keyword (AI修图, AI拍照 or AI生图) picks the empty-state
     * message and whether the camera check runs, and it is forwarded unchanged to
     * MakeimageActivity.
     */
    private String text;
    /**
     * Collects every list request so that onDestroy can cancel them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image);
        Window window = this.getWindow();
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //状态栏文字及图标改为深色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            //设置状态栏的颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        tv_no_dates = findViewById(R.id.tv_no_dates);
        tv_no_dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo works need CAMERA first: when the check fails it shows the rationale
                // dialog and returns false, and navigation continues later in
                // onRequestPermissionsResult. Every other label opens the maker directly. On both
                // paths that start the maker this screen is finished, so backing out of the maker
                // skips it.
                if (text.contains("AI拍照")) {
                    if (checkDangerousPermissionscamera(mCAMERAPermissionList)) {
                        Intent intent = new Intent(MyImageActivity.this, MakeimageActivity.class);
                        intent.putExtra("text", text);
                        startActivity(intent);
                        finish();

                    }
                } else {
                    Intent intent = new Intent(MyImageActivity.this, MakeimageActivity.class);
                    intent.putExtra("text", text);
                    startActivity(intent);
                    finish();

                }


            }
        });
        tv_no_date = findViewById(R.id.tv_no_date);
        tv_no_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the empty-state messages start with 当前, so tapping the network-error text
                // does nothing, while tapping for example "当前暂无拍照作品，点击前往拍照吧" opens the maker with
                // no permission check.
                if (tv_no_date.getText().toString().contains("当前")) {
                    Intent intent = new Intent(MyImageActivity.this, MakeimageActivity.class);
                    intent.putExtra("text", text);
                    startActivity(intent);
                    finish();
                }


            }
        });
        icon_novisitor = findViewById(R.id.image_no_visitor);
        bufferid = findViewById(R.id.bufferid);
        rl = findViewById(R.id.rl);
        rl.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MyimageAdapter(this);
        adapter.setOnItemClickListener(new MyimageAdapter.OnItemClickListener() {
            @Override
            public void onClick(Myimageentity.InfoBean bean) {
                //查看大图
                Intent intent = new Intent(MyImageActivity.this, HaibaodetailsActivity.class);
                // The title is a single space. titlems prefers a value stored under the record's
                // title as key and falls back to the raw title. imageurl is the same stored value
                // that let this record into the list.
                intent.putExtra("title", " ");
                if (SharedUtil.getString(bean.getTitle()) != null) {
                    intent.putExtra("titlems", SharedUtil.getString(bean.getTitle()));
                } else {
                    intent.putExtra("titlems", bean.getTitle());
                }
                intent.putExtra("imageurl", SharedUtil.getString(bean.getOpenUid()));
                startActivity(intent);
            }

            @Override
            public void onClickdelete(Myimageentity.InfoBean dataBean) {
                new Showdiog().showdeleteimage(MyImageActivity.this, new Showdiog.OnClickListeners() {
                    @Override
                    public void determine() {
                        // Deletion is only local: clearing the value stored under openUid and
                        // refetching makes the filter in onNext drop the record. If nothing is
                        // stored, nothing is cleared and no reload runs.
                        if (SharedUtil.getString(dataBean.getOpenUid()) != null) {
                            SharedUtil.putString(dataBean.getOpenUid(), null);
                            getimagelist(type);

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        rl.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderMaxDragRate(1.5f);
        refreshLayout.setFooterMaxDragRate(1.5f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Empties the grid, shows the progress bar and hides the empty-state text and icon
                // before refetching with the same type; onCompleted or onError ends the refresh
                // animation.
                adapter.refresh();
                bufferid.setVisibility(View.VISIBLE);
                tv_no_date.setVisibility(View.GONE);
                icon_novisitor.setVisibility(View.GONE);
                getimagelist(type);
            }
        });
        // type and text are read after the listeners are wired but before the first load; the
        // listeners only fire on user input after onCreate, when both are already set.
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        text = intent.getStringExtra("text");
        tv_no_dates.setText(text);
        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + text);
        getimagelist(type);
    }

    public void getimagelist(String type) {
        // Fetches records for type and the stored userID on the IO scheduler and delivers them on
        // the main thread, where every view change here happens; adding the subscription to
        // subscriptions stops callbacks once the screen is destroyed.
        subscriptions.add(ApiRetrofit.getInstance().getApiService().getImgLog(SharedUtil.getString("userID"), type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Myimageentity>() {
            @Override
            public void onCompleted() {
                // Runs after onNext on success and hides the progress bar; it does not run after
                // onError, which hides the bar itself.
                refreshLayout.finishRefresh();
                bufferid.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {//网路错误执行的方法
                System.out.println(e);
                // finishRefresh(false) ends the pull-to-refresh as failed. The error view hides
                // the grid and tv_no_dates and leaves tv_no_date with a message that its click
                // handler ignores.
                refreshLayout.finishRefresh(false);
                icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                icon_novisitor.setVisibility(View.VISIBLE);
                tv_no_date.setText("网络故障，请检查网络");
                tv_no_date.setVisibility(View.VISIBLE);
                tv_no_dates.setVisibility(View.GONE);
                bufferid.setVisibility(View.GONE);

                rl.setVisibility(View.GONE);

            }

            @Override
            public void onNext(Myimageentity bean) {//成功执行的方法
                System.out.println(bean.toString());
                Log.d("print", this.getClass().getSimpleName() + ">>>>-------我的作品------>" + bean);
                // Only code 1 is handled; any other code leaves the views as they were, apart from
                // onCompleted hiding the progress bar.
                if (bean.getCode() == 1) {
                    if (bean.getInfo().size() != 0) {
                        List<Myimageentity.InfoBean> data = new ArrayList<>();
                        // Keeps only records with a URL stored locally under openUid. Example: the
                        // server returns three records and two have stored URLs, so the grid shows
                        // two. If none do, the same empty state as for an empty server list is
                        // shown.
                        for (Myimageentity.InfoBean dataBean : bean.getInfo()) {
                            if (SharedUtil.getString(dataBean.getOpenUid()) != null) {
                                data.add(dataBean);
                            }
                        }
                        if (data.size() > 0) {
                            tv_no_date.setVisibility(View.GONE);
                            tv_no_dates.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            rl.setVisibility(View.VISIBLE);
                            adapter.setDatas(data);
                            refreshLayout.finishLoadMore();
                        } else {
                            icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                            icon_novisitor.setVisibility(View.VISIBLE);
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_dates.setVisibility(View.VISIBLE);

                            rl.setVisibility(View.GONE);
                            // The keyword checks are independent, so a later match overwrites an
                            // earlier message, and a text with none of the keywords leaves
                            // tv_no_date's previous text in place.
                            if (text.contains("AI修图")) {
                                tv_no_date.setText("当前暂无AI修图记录，点击前往修图吧");
                            }
                            if (text.contains("AI拍照")) {
                                tv_no_date.setText("当前暂无拍照作品，点击前往拍照吧");
                            }
                            if (text.contains("AI生图")) {
                                tv_no_date.setText("当前暂无AI生图作品，点击前往制作吧");
                            }
                        }

                    } else {
                        // Same empty state and keyword messages as when every record was filtered
                        // out above.
                        icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        tv_no_date.setVisibility(View.VISIBLE);
                        tv_no_dates.setVisibility(View.VISIBLE);

                        rl.setVisibility(View.GONE);
                        if (text.contains("AI修图")) {
                            tv_no_date.setText("当前暂无AI修图记录，点击前往修图吧");
                        }
                        if (text.contains("AI拍照")) {
                            tv_no_date.setText("当前暂无拍照作品，点击前往拍照吧");
                        }
                        if (text.contains("AI生图")) {
                            tv_no_date.setText("当前暂无AI生图作品，点击前往制作吧");
                        }
                    }
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A list still on its way is dropped with the screen.
        subscriptions.unsubscribe();
    }

    /**
     * Returns true when the caller may go ahead at once: below API 23, or when every permission in
     * the array is granted. Otherwise it shows the camera rationale dialog and returns false.
     * Confirming the dialog requests the array with code 112, and onRequestPermissionsResult
     * continues from there. The loop sends one request for each permission still missing, which
     * for the single CAMERA entry means one request.
     */
    public boolean checkDangerousPermissionscamera(final String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //版本小于23，默认权限全部通过
            return true;
        }
        if (checkDangerousPermission(this, permissions)) {//权限都允许
            return true;
        } else {//有权限没有通过，需要申请
            new Showdiog().showpermissioncamera(MyImageActivity.this, new Showdiog.OnClickListeners() {
                @Override
                public void determine() {
                    for (String permissionRequest : permissions) {
                        if (!(ContextCompat.checkSelfPermission(MyImageActivity.this, permissionRequest) == PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(MyImageActivity.this, permissions, 112);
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

    /**
     * Instance initializers run before onCreate, so this array is set by the time the click
     * handler reads it, even though it is declared after its use.
     */
    String[] mCAMERAPermissionList = new String[]{Manifest.permission.CAMERA};

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //版本小于23，默认权限全部通过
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
        Log.d("print", this.getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length + " " + requestCode);

        // A grant for code 112 opens the maker in photo mode with type imgacg; unlike the click
        // path, this screen is not finished here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 112) {
                Intent intent = new Intent(this, MakeimageActivity.class);
                intent.putExtra("type", "imgacg");
                intent.putExtra("text", "AI拍照");
                startActivity(intent);
            }
        }

        // After a denial, a false rationale result is read as "don't ask again". The dialog below
        // then offers the app settings screen. The checkSelfPermission call below keeps the
        // dialog from appearing when the permission was granted.
        if (grantResults.length > 0 && requestCode == 112) {
            // Check if user has denied the permission and selected Don't Ask Again
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {


                String tip = "";
                if (requestCode == 112) {
                    tip = "需要授权才能访问相机";
                } else if (requestCode == 113) {
                    tip = "需要授权才能访问相册";
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle("权限拒绝")
                            .setMessage(tip)
                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which) {
                                    // Builds an intent for this app's settings page: API 9 and up
                                    // use the application-details action with a package URI, older
                                    // versions the legacy settings class. The negative button only
                                    // closes the dialog.
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                    }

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
