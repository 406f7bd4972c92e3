/*
 * A settings screen whose sign-out button clears the stored login fields, shows a toast and
 * closes.
 */
package com.dramevio.facecamera.view.sonview.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.BaseActivity;

/**
 * 设置：退出登录
 */
public class SetcentreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcentre);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing null to userID is what FreeActivity checks to decide that the user is
                // logged out.
                SharedUtil.putString("userID", null);
                SharedUtil.putString("headimgurl", null);
                SharedUtil.putString("username", null);
                // Only these four keys are cleared. The membership values written by
                // MainActivity.getUserInfo, and registertime, keep their contents.
                SharedUtil.putString("phonenumber", null);
                Toast.makeText(SetcentreActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
