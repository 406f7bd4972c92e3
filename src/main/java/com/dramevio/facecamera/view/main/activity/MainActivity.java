/*
 * Hosts the home and "my" fragments in a single container and switches between them from two tab
 * labels. Each tab click shows one fragment, hides the other and recolors the labels, then posts a
 * FirstEvent with the tab's name on the default EventBus. The static getUserInfo can be called
 * from other screens: it fetches membership data for the stored userID and writes it to shared
 * preferences before it calls back.
 */
package com.dramevio.facecamera.view.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.entity.UserInfoentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.fragment.HomeFragment;
import com.dramevio.facecamera.view.main.fragment.MyFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 主页：首页 / 我的
 * */
public class MainActivity extends BaseActivity {
    /**
     * Both fragments are created once in onCreate and kept for the life of the activity, and
     * showtab toggles them.
     */
    private HomeFragment homeFragment;
    private MyFragment myFragment;
    private TextView tabhome, tabmy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeFragment = new HomeFragment();
        myFragment = new MyFragment();
        // Both fragments go into the same container in one transaction, with the "my" fragment
        // hidden. Tab switches then use show and hide, which keeps each fragment's views and state
        // instead of recreating them.
        getSupportFragmentManager().beginTransaction().add(R.id.mainframe, homeFragment).add(R.id.mainframe, myFragment).hide(myFragment).commit();
        tabhome = findViewById(R.id.tabhome);
        tabmy = findViewById(R.id.tabmy);
        tabhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtab(true);
                // The event is posted after the transaction is committed, so listeners receive it
                // with the home tab already chosen.
                EventBus.getDefault().post(new FirstEvent("HomeFragment"));
            }
        });
        tabmy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtab(false);
                EventBus.getDefault().post(new FirstEvent("MyFragment"));
            }
        });
    }

    /**
     * Passing true shows the home fragment and hides the other, and false does the reverse. The
     * selected label gets the theme color and the other gets grey.
     */
    private void showtab(boolean home) {
        if (home) {
            getSupportFragmentManager().beginTransaction().show(homeFragment).hide(myFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(myFragment).hide(homeFragment).commit();
        }
        tabhome.setTextColor(home ? getResources().getColor(R.color.themeColor) : Color.parseColor("#666666"));
        tabmy.setTextColor(home ? Color.parseColor("#666666") : getResources().getColor(R.color.themeColor));
    }

    /**
     * 刷新会员信息（memberstate、membershipduetime、ismember），收到回复后回调 onOk
     */
    public static void getUserInfo(String joinType, final OnClickListeners listener) {
        // The request is sent with the userID from shared preferences and runs on the io
        // scheduler, and its results are delivered on the main thread.
        ApiRetrofit.getInstance().getApiService().getUserInfo(SharedUtil.getString("userID"), joinType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfoentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On an error the failure is only printed, and listener.onOk is not called, so the
                // caller's follow-up step does not run.
                System.out.println(e);
            }

            @Override
            public void onNext(UserInfoentity userInfoentity) {
                Log.d("print", "MainActivity>>>>---个人信息---------->" + userInfoentity);
                // Only code 1 updates the stored values, and any other code leaves the previous
                // membership data in place.
                if (userInfoentity.getCode() == 1) {
                    //会员等级类型
                    SharedUtil.putInt("memberstate", userInfoentity.getInfo().getVtype());
                    // When the due time is empty, both membershipduetime and ismember keep their
                    // old values.
                    if (!TextUtils.isEmpty(userInfoentity.getInfo().getDueTime())) {
                        SharedUtil.putString("membershipduetime", userInfoentity.getInfo().getDueTime());
                        try {
                            // The stored due time is parsed in "yyyy-MM-dd HH:mm:ss" format and
                            // compared with the current time. A due time even one millisecond in
                            // the future sets ismember to true, and one equal to or earlier than
                            // now sets it to false.
                            long time_current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("membershipduetime")).getTime();
                            SharedUtil.putBoolean("ismember", time_current - new Date().getTime() > 0);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The callback runs for every response, whatever its code, so a caller cannot use
                // it to tell success from failure.
                listener.onOk();
            }
        });
    }

    /**
     * The callback that getUserInfo uses to report that a response has arrived.
     */
    public interface OnClickListeners {
        void onOk();
    }
}
