package com.dramevio.facecamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import com.dramevio.facecamera.view.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host. Starts the launcher activity named in the manifest, the way
 * Android starts the app, against the server stand-in, and prints what each screen shows.
 * Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        System.out.println("== " + launcher.getSimpleName() + " ==\n" + texts(welcome) + dialogTexts());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + (welcome.isFinishing() ? " (the screen closed)" : ""));

        // Behind the tamper check: the main screen the launch screen goes on to.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main).contains("热门"));
        System.out.println("== MainActivity: 首页 ==\n" + texts(main));
        main.findViewById(R.id.tabmy).performClick();
        waitFor(() -> true);
        System.out.println("== MainActivity: 我的 ==\n" + texts(main));
    }
}
