/*
 * Logs in with a phone number and an SMS code. getcode checks the phone number, signs joinType and
 * phone, and requests a code, then locks its button for a 60-second countdown when the request
 * succeeds. login checks both fields, gathers device and app details, signs all fourteen fields
 * and sends the same values, then stores the returned token as userID and finishes. The countdown
 * is cancelled in onDestroy.
 */
package com.dramevio.facecamera.view.sonview.my.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.entity.Loginentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.sin.SignForInster;
import com.dramevio.facecamera.view.main.activity.BaseActivity;
import com.dramevio.facecamera.view.main.activity.WelcomeActivity;

import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录：手机号 + 短信验证码
 */
public class OneKeyLoginActivity extends BaseActivity {
    private EditText phoneedit, codeedit;
    private Button getcode;
    /**
     * The timer is kept here so onDestroy can cancel it. A later successful request replaces it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneedit = findViewById(R.id.phoneedit);
        codeedit = findViewById(R.id.codeedit);
        getcode = findViewById(R.id.getcode);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcode();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Checks only that the input is at least 11 characters long after trimming. "12345" is
     * rejected with a toast, while any text of 11 or more characters passes, digits or not. A null
     * return tells the caller to stop.
     */
    private String getphone() {
        String phone = phoneedit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return null;
        }
        return phone;
    }

    private void getcode() {
        String phone = getphone();
        if (phone == null) {
            return;
        }
        // A TreeMap keeps the keys sorted, so the signed body is always "joinType=...&phone=..."
        // in that order.
        Map<String, Object> map = new TreeMap<>();
        map.put("joinType", getString(R.string.joinType));
        map.put("phone", phone);
        // The signature is sent along with the same two values it was computed from.
        ApiRetrofit.getInstance().getApiService().getcode(getString(R.string.joinType), phone, SignForInster.sign(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(OneKeyLoginActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Codeentity codeentity) {
                Log.d("print", getClass().getSimpleName() + ">>>>----验证码--------->" + codeentity.getCode() + " " + codeentity.getMsg());
                Toast.makeText(OneKeyLoginActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                // The countdown starts only for code 1, and on any other code the button stays
                // enabled.
                if (codeentity.getCode() == 1) {
                    getcode.setEnabled(false);
                    // The countdown runs for 60000 ms and ticks every 1000 ms, and the button
                    // stays disabled the whole time.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // Integer division drops the fraction, so 59987 ms left shows as
                            // "59s".
                            getcode.setText(l / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends, the button is enabled again and gets its
                            // original label back.
                            getcode.setEnabled(true);
                            getcode.setText("获取验证码");
                        }
                    }.start();
                }
            }
        });
    }

    private void login() {
        String phone = getphone();
        if (phone == null) {
            return;
        }
        String codeNum = codeedit.getText().toString().trim();
        if (TextUtils.isEmpty(codeNum)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // nn turns null into "", because maptobody would otherwise sign the text "null".
        String appStore = nn(SharedUtil.getString("appStore"));
        String facilityNum = nn(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        String joinType = getString(R.string.joinType);
        // This value contains a space, which URLEncoder writes as "+" in the signed body.
        String operatingSystem = "Android " + Build.VERSION.RELEASE;
        // This is "" when there is no active connection.
        String networkingWay = getnetwork();
        String resolutionRatio = nn(SharedUtil.getString("widthheight"));
        String appversionNum = nn(WelcomeActivity.getPackageInfo(this).versionName);
        String facilityName = nn(Build.MODEL);
        // Each value signed here must be the same as the one passed in the login call below, or
        // the signature does not match the fields that are sent.
        Map<String, Object> map = new TreeMap<>();
        map.put("phone", phone);
        map.put("codeNum", codeNum);
        map.put("appStore", appStore);
        map.put("facilityNum", facilityNum);
        map.put("joinType", joinType);
        map.put("operatingSystem", operatingSystem);
        map.put("networkingWay", networkingWay);
        map.put("resolutionRatio", resolutionRatio);
        map.put("appversionNum", appversionNum);
        // laiyuan is always "android", downloadSource repeats appStore, and OAID and serial are
        // always "".
        map.put("laiyuan", "android");
        map.put("facilityName", facilityName);
        map.put("downloadSource", appStore);
        map.put("OAID", "");
        map.put("serial", "");
        // The arguments are positional, so they must keep the order of the service method. The
        // literal values here match the ones put in the map above.
        ApiRetrofit.getInstance().getApiService().login(phone, codeNum, appStore, facilityNum, joinType, operatingSystem, networkingWay,
                resolutionRatio, appversionNum, "android", facilityName, appStore, "", "", SignForInster.sign(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Loginentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(OneKeyLoginActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Loginentity loginentity) {
                Log.d("print", getClass().getSimpleName() + ">>>>----登录--------->" + loginentity.getCode() + " " + loginentity.getMsg());
                // Code 1 stores the returned token under userID, which the other screens use to
                // tell that a user is logged in.
                if (loginentity.getCode() == 1) {
                    SharedUtil.putString("userID", loginentity.getInfo().getUserToken());
                    // registertime is overwritten only when the server returns a non-empty value.
                    if (!TextUtils.isEmpty(loginentity.getInfo().getRegistertime())) {
                        SharedUtil.putString("registertime", loginentity.getInfo().getRegistertime());
                    }
                    Toast.makeText(OneKeyLoginActivity.this, loginentity.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // On a failed login the screen stays open with both fields still filled in, so
                    // the user can try again.
                    Toast.makeText(OneKeyLoginActivity.this, loginentity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns "" when there is no connected network, "wifi" for Wi-Fi, and "mobile" for any other
     * connected type.
     */
    private String getnetwork() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Turns null into "", and leaves any other string as it is.
     */
    private static String nn(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its callbacks no longer update the button after the activity
        // is gone. It is null when no code was ever requested successfully.
        if (timer != null) {
            timer.cancel();
        }
    }
}
