/*
 * Hosts one of three image-making fragments in a full-screen window with a transparent status bar,
 * choosing the fragment and title from the "text" intent extra. Leaving by the close icon or the
 * back key goes through showdiogback, which finishes only for members and shows a VIP offer to
 * anyone else. A separate button opens the membership screen when a user ID is stored, or the
 * login screen otherwise.
 */
package com.dramevio.facecamera.view.sonview.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.utils.DestroyActivityUtil;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.Showdiog;
import com.dramevio.facecamera.view.sonview.make.DimensiondrawFrangment;
import com.dramevio.facecamera.view.sonview.make.ImagehandleFrangment;
import com.dramevio.facecamera.view.sonview.make.ImgetoimageFrangment;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;

/**
 * Description: 制作图片
 */


public class MakeimageActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeimage);
        // On API 21 and up the status bar becomes transparent with content drawn beneath it; on
        // API 23 and up the second setSystemUiVisibility call replaces the first with the same
        // fullscreen flag plus dark status-bar icons.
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
            public void onClick(View v) {
                showdiogback();
            }
        });
        TextView tv = findViewById(R.id.tv_sign_in);
        Intent intent = getIntent();
        String text = intent.getStringExtra("text");
        // Each keyword is tested on its own, so a text holding several keywords commits several
        // replace transactions into frameLayout and the last one wins. A non-null text with none
        // of the keywords leaves the frame empty and the title unchanged.
        if (text != null) {
            if (text.contains("AI修图")) {
                tv.setText("AI修图");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = ImagehandleFrangment.getInstance(text, false);

                transaction.replace(R.id.frameLayout, fragment).commit();
            }
            if (text.contains("AI拍照")) {
                tv.setText("AI拍照");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, DimensiondrawFrangment.getInstance(text, false)).commit();


            }
            if (text.contains("AI生图")) {
                tv.setText("AI生图");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, ImgetoimageFrangment.getInstance(text, false)).commit();


            }

        } else {
            // With no extra at all the screen defaults to image generation and passes the null
            // text on to ImgetoimageFrangment.getInstance.
            tv.setText("AI生图");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, ImgetoimageFrangment.getInstance(text, false)).commit();

        }
        findViewById(R.id.openvipst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null stored userID counts as logged out: the login screen opens and a toast
                // asks the user to log in first, while this activity stays open underneath.
                if (SharedUtil.getString("userID") != null) {
                    startActivity(new Intent(MakeimageActivity.this, MemberActivity.class));
                } else {
                    startActivity(new Intent(MakeimageActivity.this, OneKeyLoginActivity.class));

                    Toast.makeText(MakeimageActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Registers this instance with DestroyActivityUtil under the key "MakeimageActivity".
        DestroyActivityUtil.addDestoryActivityToMap(this, "MakeimageActivity");


    }

    /**
     * Back never reaches super.onKeyDown, so showdiogback alone decides whether the screen closes;
     * other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //自定义动作，比如回退
                showdiogback();

                return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void showdiogback() {
        // Members leave at once through finish; anyone else stays on this screen and is shown the
        // VIP offer dialog instead.
        if (!SharedUtil.getBoolean("ismember")) {
            new Showdiog().showdiogvip(MakeimageActivity.this, "VIP权益特惠");
        } else {
            finish();
        }
    }


}
