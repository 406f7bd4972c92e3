/*
 * A free-trial screen. Its button requests a trial for the logged-in user, or opens the login
 * screen when no userID is stored. After the trial request answers, the membership data is
 * refreshed through MainActivity.getUserInfo, and only then is the server's message shown in a
 * dialog.
 */
package com.dramevio.facecamera.view.sonview.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.view.main.activity.BaseActivity;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 免费试用
 */
public class FreeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.freebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out writes null to userID, so null is the test for a logged-out user.
                if (SharedUtil.getString("userID") != null) {
                    maketryOuts();
                } else {
                    startActivity(new Intent(FreeActivity.this, OneKeyLoginActivity.class));
                    Toast.makeText(FreeActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void maketryOuts() {
        ApiRetrofit.getInstance().getApiService().maketryOuts(SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network error shows a toast, and neither the membership refresh nor the dialog
                // takes place.
                System.out.println(e);
                Toast.makeText(FreeActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(final Codeentity codeentity) {
                // The code is only logged, and the refresh and the dialog happen whether or not
                // the trial was granted.
                Log.d("print", getClass().getSimpleName() + ">>>>----试用--------->" + codeentity.getCode() + " " + codeentity.getMsg());
                // Refreshing first means the membership preferences are up to date when the dialog
                // appears. If the refresh fails, getUserInfo never calls onOk, and no dialog is
                // shown.
                MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
                    @Override
                    public void onOk() {
                        new Showdiog().showontrialmess(FreeActivity.this, codeentity.getMsg());
                    }
                });
            }
        });
    }
}
