/*
 * Shows the support WeChat ID and copies it to the clipboard on request. onCreate wires the
 * buttons and then fetches the ID through getCode. On code 1 the ID is written into wxtext, and
 * the copy button copies whatever text wxtext shows at the moment it is tapped.
 */
package com.dramevio.facecamera.view.sonview.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Contactentity;
import com.dramevio.facecamera.view.main.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 联系客服：显示客服微信，可复制
 */
public class ContactmeActivity extends BaseActivity {
    /**
     * This field is filled by the response callback and read by the copy button.
     */
    private TextView wxtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        wxtext = findViewById(R.id.wxtext);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Until the response arrives, this copies the text the layout set for wxtext, not
                // an ID from the server.
                cm.setPrimaryClip(ClipData.newPlainText("wx", wxtext.getText()));
                Toast.makeText(ContactmeActivity.this, "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        // The ID is fetched again each time the activity is created.
        getCode();
    }

    private void getCode() {
        ApiRetrofit.getInstance().getApiService().getCode(getString(R.string.joinType))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Contactentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                // On a network failure wxtext keeps its layout text.
                Toast.makeText(ContactmeActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Contactentity contactentity) {
                Log.d("print", getClass().getSimpleName() + ">>>>----客服--------->" + contactentity.getCode() + " " + contactentity.getMsg());
                // Code 1 shows the ID, and any other code shows the server's message as a toast.
                if (contactentity.getCode() == 1) {
                    wxtext.setText(contactentity.getInfo().getWx());
                } else {
                    Toast.makeText(ContactmeActivity.this, contactentity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
