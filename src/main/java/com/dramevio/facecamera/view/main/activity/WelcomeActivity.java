/*
 * Runs the launch screen. It records the screen size, asks once for privacy consent and checks the
 * app's signing certificate. A tap on the start button then opens the main screen. Consent is
 * stored under "privacy" and gates both the permission step and the start button. The start button
 * posts a delayed runnable. That runnable opens MainActivity at once when a category list is
 * already cached under "titleliststr"; otherwise it first fetches the list through getClassify.
 * Static helpers detect a proxy or VPN, fetch the public IP and read package info.
 */
package com.dramevio.facecamera.view.main.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Cityentity;
import com.dramevio.facecamera.utils.NetWorkUtils;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.utils.SignUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 启动页
 * */
public class WelcomeActivity extends BaseActivity {

    /**
     * Built only on a launch without stored consent, and dismissed by the agree button; when
     * consent is already stored it stays null.
     */
    private AlertDialog privacyDialog;

    /**
     * Sets up the window, stores the screen size, drops duplicate launcher starts and shows the
     * consent dialog or moves to the permission step. After the signature check it starts the
     * background animations and wires the start button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 透明状态栏，内容延伸到状态栏下方
        Window window = getWindow();
        // Lollipop and later can colour the status bar directly, so the translucent flag is
        // cleared and the bar is drawn transparent. KitKat only has the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // px
        final int mScreenWidth = dm.widthPixels;
        final int mScreenHeight = dm.heightPixels;
        // Stores pixel sizes: a 1080 by 1920 screen gives "1080*1920", 1080 and 1920. The "dp"
        // keys hold these same pixel values, not dp.
        SharedUtil.putString("widthheight", mScreenWidth + "*" + mScreenHeight);
        SharedUtil.putInt("dpwidth", mScreenWidth);
        SharedUtil.putInt("dpheight", mScreenHeight);

        float density = dm.density;
        int densityDpi = dm.densityDpi;

        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->"
                + "分辨率："
                + mScreenWidth + "x" + mScreenHeight
                + "屏幕密度：" + "(1英寸有160个像素时密度为1)"
                + density
                + "屏幕密度DPI(1英寸含有像素数)：" + densityDpi
                + "屏幕宽度dp" + (mScreenWidth / density)
        );

        // When the launcher starts this activity on top of a task that already holds other
        // activities, finishing here returns the user to that task instead of restarting the app.
        // Only launcher MAIN intents are dropped; any other entry falls through.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        SharedUtil.putBoolean("AlicomAuth", true);
        // The dialog is not cancelable, so the user must press agree or disagree. Disagree only
        // finishes the activity and leaves "privacy" unset, so the dialog comes back on the next
        // launch.
        if (!SharedUtil.getBoolean("privacy")) {
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_privacy, null);
            TextView textservice = view.findViewById(R.id.textservice);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。\n可阅读《隐私政策》和《用户协议》。");
            // Span offsets are character indexes into the text above. Changing the wording means
            // moving them, for both the click spans and the colour spans below.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.app_name) + "隐私政策");
                    intent.putExtra("url", getString(R.string.privacyPolicy));
                    startActivity(intent);
                }
            }, 68, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textservice.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.app_name) + "用户协议");
                    intent.putExtra("url", getString(R.string.userPolicy));
                    startActivity(intent);
                }
            }, 75, 79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textservice.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeColor)), 68, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textservice.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod is what lets the ClickableSpans receive taps; setText after each
            // span refreshes the shown text.
            textservice.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeColor)), 75, 79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textservice.setMovementMethod(LinkMovementMethod.getInstance());
            textservice.setText(spannableStringBuilder);
            // A transparent highlight hides the selection colour that shows while a link is
            // pressed.
            textservice.setHighlightColor(Color.parseColor("#00000000"));
            view.findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved before the permission step, so the start button works and
                    // later launches skip the dialog.
                    privacyDialog.dismiss();
                    SharedUtil.putBoolean("privacy", true);
                    checkDangerousPermissions();
                }
            });
            privacyDialog = new AlertDialog.Builder(WelcomeActivity.this, R.style.TransparentDialog)
                    .setView(view).create();
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        } else {
            checkDangerousPermissions();
        }

        TextView sourceid = findViewById(R.id.sourceid);
        Log.d("print",
                this.getClass().getSimpleName() + ">>>>-------签名------>"
                        + SignUtil.getAppSignatureMD5(this, getApplicationContext().getPackageName())
        );
        // Everything below runs only when the MD5 of the signing certificate matches the fixed
        // value. Any other signature shows a toast and finishes the activity, even while the
        // privacy dialog is showing.
        if (SignUtil.getAppSignatureMD5(this, getApplicationContext().getPackageName()).equals("4c8477ae85b543a739e2e7931727cbe4")) {
            sourceid.setText(getPackageInfo(this).versionName);
            SharedUtil.putBoolean("showad", false);
            SharedUtil.putBoolean("showOnekeylook", true);
            SharedUtil.putBoolean("updateapk", true);

            // Both images are scaled tenfold and slide in opposite directions by twice the screen
            // width over 20 seconds, repeating forever. On a 1080 px screen that is 0 to -2160 px
            // here and 0 to 2160 px below. Each set's duration is applied to its single animator.
            ImageView imagepaiz1 = findViewById(R.id.imagepaiz1);
            imagepaiz1.setScaleY(10);
            imagepaiz1.setScaleX(10);
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Logs one and a half screen heights, e.g. 2880 for a 1920 px screen.
            Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + ((mScreenHeight / 2) * 3));
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(imagepaiz1, "translationX", 0, -(mScreenWidth * 2));
            objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet2.setDuration(20000);
            animatorSet2.play(objectAnimator1);
            animatorSet2.start();
            ImageView imagepaiz2 = findViewById(R.id.imagepaiz2);
            imagepaiz2.setScaleY(10);
            imagepaiz2.setScaleX(10);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(imagepaiz2, "translationX", 0, (mScreenWidth * 2));
            objectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(20000);
            animatorSet.play(objectAnimator2);
            animatorSet.start();
            findViewById(R.id.gotomain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap needs stored consent and a network. Otherwise a toast names what is
                    // missing and nothing is posted.
                    if (SharedUtil.getBoolean("privacy")) {
                        if (!NetWorkUtils.isNetworkAvailable(WelcomeActivity.this)) {
                            Toast.makeText(WelcomeActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        } else {
                            // The 200 ms delay runs the runnable on the main thread after the
                            // click returns. A second tap within it replaces the first, so the
                            // main screen opens once.
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 200);
                        }
                    } else {
                        Toast.makeText(WelcomeActivity.this, "请同意隐私协议", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "请勿篡改app", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void checkDangerousPermissions() {
    }

    /**
     * Reports root when an su binary exists at either of the two system paths. An exception from
     * the file checks leaves the result false.
     */
    private boolean isRoot() {
        boolean isroot = false;
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                isroot = false;
            } else {
                isroot = true;
            }
        } catch (Exception e) {
        }
        return isroot;
    }

    /**
     * Created with the activity on the main thread, so the posted runnable runs there.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A cached list skips the request; when none is stored, getClassify fetches it. Both
            // paths end by opening MainActivity.
            if (SharedUtil.getString("titleliststr") != null) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            } else {
                getClassify();
            }
        }
    };

    /**
     * Keeps getClassify from starting a second request while one is in flight. It is cleared in
     * onCompleted and onError.
     */
    boolean fast = false;

    public void getClassify() {
        if (fast) {
            return;
        }
        fast = true;
        // The request runs on the IO scheduler and the callbacks on the main thread, so the
        // callbacks can start and finish activities.
        ApiRetrofit.getInstance().getApiService().getAiTermsm(getString(R.string.joinType))
                .subscribeOn(Schedulers.io())//http请求开辟新的子线程
                .observeOn(AndroidSchedulers.mainThread()) // 回调执行在主线程
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        fast = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        fast = false;
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onNext(String s) {
                        SharedUtil.putString("titleliststr", s);
                        //跳转
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including a return from the system settings, so the no-network
        // dialog shows again each time the screen resumes without a connection.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            new Showdiog().shownowifi(this);
        }
    }

    // 判断是否使用了代理
    public static boolean isWifiProxy(Context context) {
        // Before Ice Cream Sandwich the host and port come from android.net.Proxy. Later versions
        // read the JVM http proxy properties and treat a missing port as -1.
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // Needs both a non-empty host and a set port: a host with no port property gives -1 and
        // false.
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    // 判断是否使用了vpn
    public static boolean checkVPN(Context context) {
        // A null VPN NetworkInfo means no VPN network is known and counts as not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    public static void getip() {
        Request request = new Request.Builder()
                .url("https://httpbin.org/ip")
                .build();
        // enqueue runs the request on OkHttp's background threads, so this method returns at once
        // and the callback does not touch the UI. Network failures are dropped.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The JSON body is mapped to Cityentity and its origin field is stored as
                    // "ip". Any exception while reading or parsing is swallowed.
                    String body = response.body().string();
                    Cityentity cityentity = new Gson().fromJson(body, Cityentity.class);
                    SharedUtil.putString("city", "xx");
                    SharedUtil.putString("ip", cityentity.getOrigin());
                } catch (Exception ignored) {
                }

            }
        });
    }

    /**
     * Returns null when the package lookup throws; otherwise returns this app's info, whose
     * versionName onCreate shows.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
