/*
 * Sends the text the user types as feedback, together with the stored userID. Empty input is
 * rejected before any request is made. The server's message is always shown, and the screen closes
 * only when the code is 1.
 */
package com.dramevio.facecamera.view.sonview.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Codeentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText feedbackedit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackedit = findViewById(R.id.feedbackedit);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected.
        String content = feedbackedit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The third argument is always sent as an empty string, and this screen makes no login
        // check before sending.
        ApiRetrofit.getInstance().getApiService().addSuggestions(SharedUtil.getString("userID"), content, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(FeedbackActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Codeentity codeentity) {
                Log.d("print", getClass().getSimpleName() + ">>>>----反馈--------->" + codeentity.getCode() + " " + codeentity.getMsg());
                // The message is shown for every code. Only code 1 closes the screen, so after a
                // failure the typed text stays in place for another try.
                Toast.makeText(FeedbackActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                if (codeentity.getCode() == 1) {
                    finish();
                }
            }
        });
    }
}
