/*
 * Shows one image in full from the "imageurl" extra, loaded with Glide, with two text lines from
 * the "title" and "titlems" extras. The close button finishes the activity. AimakesuccessActivity
 * extends this class unchanged.
 */
package com.dramevio.facecamera.view.sonview.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramevio.facecamera.R;
import com.dramevio.facecamera.view.main.activity.BaseActivity;

/*
 * 查看大图
 * */
public class HaibaodetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);
        findViewById(R.id.detailclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.detailtitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.detailtitlems)).setText(getIntent().getStringExtra("titlems"));
        // Glide.with(this) ties the load to this activity's lifecycle, so the request stops when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("imageurl")).into((ImageView) findViewById(R.id.detailimage));
    }
}
