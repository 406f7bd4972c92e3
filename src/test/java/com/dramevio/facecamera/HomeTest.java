/*
 * Robolectric tests of the main screen's Home tab against the test server that AppTestBase starts.
 * They compare the tab titles and page contents with what the same API returns when called
 * directly, and check that a cached title list is used as is. They also check that recreated and
 * destroyed screens behave correctly, and cover tile navigation, the camera permission flow, theme
 * cycling and the trial request. Helpers locate the Home fragment and its pager pages through
 * FragmentPagerAdapter tags. waitFor keeps running the main looper until replies from io threads
 * have arrived.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.api.ApiService;
import com.dramevio.facecamera.entity.Postertypeentity;
import com.dramevio.facecamera.entity.Posterentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.main.fragment.HomeFragment;
import com.dramevio.facecamera.view.sonview.home.HaibaodetailsActivity;
import com.dramevio.facecamera.view.sonview.home.MakeimageActivity;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;
import standin.ApiServer;

public class HomeTest extends AppTestBase {
    /**
     * App identifier passed as the first argument of every API call made here.
     */
    private static final String JOIN = "facecamera";
    /**
     * Ids of the four home tiles. tilesNeedLogin and homeTabCyclesThemes both walk all of them in
     * this order.
     */
    private static final int[] TILES = {R.id.towdraw, R.id.imagemake, R.id.addimage, R.id.viptq};

    /**
     * The app's own client singleton, so direct calls reach the same server as the screens do.
     */
    private static ApiService api() {
        return ApiRetrofit.getInstance().getApiService();
    }

    /**
     * Blocking fetch of the term list in server order; these are the expected tab titles.
     */
    private static List<String> terms() {
        List<String> terms = new ArrayList<>();
        for (Postertypeentity.InfoBean b : api().getAiTerms(JOIN).toBlocking().first().getInfo()) terms.add(b.getTerm());
        return terms;
    }

    private static List<Posterentity.InfoBean> images(String term) {
        return api().getHomeImgs(JOIN, term, null).toBlocking().first().getInfo();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The Home tab MainActivity added last (a recreated screen also holds the restored one). */
    private static HomeFragment home(MainActivity main) {
        // The loop keeps the last match, which is the fragment added most recently.
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) home = (HomeFragment) f;
        return home;
    }

    private static View page(MainActivity main, int i) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The result
        // is null until the pager has created that page and its view.
        Fragment f = home(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pagers + ":" + i);
        return f == null ? null : f.getView();
    }

    /** Waits until page i of the Home pager lists every image of that term. */
    private static RecyclerView showsImages(MainActivity main, int i, String term) {
        List<Posterentity.InfoBean> images = images(term);
        // A non-empty list stops the wait below from passing with nothing checked.
        assertFalse(images.isEmpty());
        waitFor(() -> {
            View p = page(main, i);
            if (p == null) return false;
            // Titles are matched as text anywhere in the page, so neither order nor extra items
            // are checked.
            for (Posterentity.InfoBean b : images) if (!texts(p).contains(b.getTitle())) return false;
            return true;
        });
        // The page root must be the RecyclerView grid; otherwise this cast fails.
        return (RecyclerView) page(main, i);
    }

    private static View withText(View v, String text) {
        // Depth-first search for the first TextView whose text equals the given text exactly;
        // returns null when none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void assertStarted(MainActivity main, Class<?> screen, String type, String text) {
        // Each call takes the oldest unconsumed started intent, so consecutive calls check
        // consecutive starts.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A null expected value asserts that the extra is absent.
        assertEquals(type, next.getStringExtra("type"));
        assertEquals(text, next.getStringExtra("text"));
    }

    // Tabs: one title per server term via getAiTerms when nothing is cached; a cached "titleliststr" is used at once, as is.
    @Test
    public void tabsComeFromTheServerOrTheCache() {
        List<String> terms = terms();
        MainActivity fetched = main();
        // texts ends every line with a newline, so terms A, B, C must read A, newline, B, newline,
        // C, newline in the indicator.
        waitFor(() -> texts(fetched.findViewById(R.id.magic_indicators)).equals(String.join("\n", terms) + "\n"));
        assertEquals(terms.size(), ((ViewPager) fetched.findViewById(R.id.view_pagers)).getAdapter().getCount());
        showsImages(fetched, 0, terms.get(0));

        List<String> cachedTerms = new ArrayList<>(terms);
        // Reversed so the cached order differs from the server's order; only the cache can produce
        // this order.
        Collections.reverse(cachedTerms);
        // Same JSON shape as the getAiTerms reply: code 1 and an info array of objects that each
        // hold a term.
        SharedUtil.putString("titleliststr", "{\"code\":1,\"info\":["
                + cachedTerms.stream().map(t -> "{\"term\":\"" + t + "\"}").collect(Collectors.joining(",")) + "]}");
        MainActivity cached = main();
        // Checked without waiting, so the cached titles must already be present when setup
        // returns.
        assertEquals(String.join("\n", cachedTerms) + "\n", texts(cached.findViewById(R.id.magic_indicators)));
        showsImages(cached, 0, cachedTerms.get(0));
    }

    // A recreated main screen (a configuration change) fills its Home pages again.
    @Test
    public void recreatedScreenShowsItsPages() {
        String term = terms().get(0);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        showsImages(screen.get(), 0, term);
        // recreate restores the old fragment alongside a new one. home() picks the newest, and its
        // page must fill again.
        showsImages(screen.recreate().get(), 0, term);
    }

    // Replies that come after the main screen is gone reach neither tab (the category list, the user info).
    @Test
    public void repliesAfterLeavingAreDropped() {
        login("13900000054");
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Clears any handler an earlier test left, so only this test's handler collects errors.
        RxJavaPlugins.getInstance().reset(); // an earlier error may have set the default handler
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                // Network failures from cut requests are expected. Any other error means a late
                // reply reached a destroyed screen.
                if (!(e instanceof IOException)) thrown.add(e);
            }
        });
        try {
            // The screen is created and destroyed inside the block, so all of its requests are
            // still unanswered when it is destroyed.
            synchronized (server) { // the stand-in answers only once this block is left
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            }
            // Blocks until answered, so the screen's earlier replies are already delivered or on
            // their way before the final wait.
            api().getAiTerms(JOIN).toBlocking().first(); // answered after the screen's requests
            long end = System.currentTimeMillis() + 1000;
            // Keeps running the main looper for one more second so late callbacks get delivered.
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            // Restores the default plugin state even when the test fails.
            RxJavaPlugins.getInstance().reset();
        }
        assertEquals("[]", thrown.toString());
        // The user-info reply would have stored the phone number; null shows that reply was
        // dropped.
        assertNull(SharedUtil.getString("phonenumber"));
    }

    // A title tap moves the pager to that term's page; an image tap there opens its details.
    @Test
    public void titleTapMovesPagerAndImageTapOpensDetails() {
        List<String> terms = terms();
        MainActivity main = main();
        // Uses the third term, so the test needs at least three terms from the server.
        String term = terms.get(2);
        waitFor(() -> withText(main.findViewById(R.id.magic_indicators), term) != null);
        withText(main.findViewById(R.id.magic_indicators), term).performClick();
        // Checked at once, because the title click switches the page synchronously.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pagers)).getCurrentItem());
        RecyclerView grid = showsImages(main, 2, term);
        // The first cell holds the first image in the term's list.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HaibaodetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(images(term).get(0).getUrl(), next.getStringExtra("imageurl"));
    }

    // Logged out, every tile sends to the login screen with a prompt.
    @Test
    public void tilesNeedLogin() {
        MainActivity main = main();
        // Each click must add exactly one toast, so after tile i the toast count is i + 1.
        for (int i = 0; i < TILES.length; i++) {
            main.findViewById(TILES[i]).performClick();
            // While logged out, each login start carries neither a type nor a text extra.
            assertStarted(main, OneKeyLoginActivity.class, null, null);
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        }
    }

    // Logged in: VIP特权 → MemberActivity, AI修图 / AI生图 → MakeimageActivity with their type and text.
    @Test
    public void tilesOpenTheirScreens() {
        login("13900000051");
        MainActivity main = main();
        main.findViewById(R.id.viptq).performClick();
        assertStarted(main, MemberActivity.class, null, null);
        main.findViewById(R.id.imagemake).performClick();
        assertStarted(main, MakeimageActivity.class, "imgmax", "AI修图");
        main.findViewById(R.id.addimage).performClick();
        assertStarted(main, MakeimageActivity.class, "img", "AI生图");
    }

    // AI拍照 without the camera permission: explain, request CAMERA; a denial points to settings, a grant opens it; then directly.
    @Test
    public void cameraTileAsksForPermission() {
        login("13900000052");
        MainActivity main = null;
        // Runs denied first, then granted, each time on a fresh screen. main keeps the last screen
        // for the checks after the loop.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            main = main();
            ShadowActivity shadow = shadowOf(main);
            main.findViewById(R.id.towdraw).performClick();
            assertTrue(dialogTexts().contains("相机权限申请"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            // Robolectric records a permission request as a started activity with this action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, String.join(",", request.requestedPermissions));
            // Granted in the application shadow, so later permission checks also pass, not just
            // this one result.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The result is delivered by hand, since the test feeds the request's own code and
            // permissions back into the screen.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
            waitFor(() -> true);
            // Only a denial shows the dialog that points to settings.
            assertEquals(result == PackageManager.PERMISSION_DENIED, dialogTexts().contains("需要授权才能访问相机"));
        }
        assertStarted(main, MakeimageActivity.class, "imgacg", "AI拍照");
        // With the permission held, a second tap opens the make screen directly, without a dialog.
        main.findViewById(R.id.towdraw).performClick();
        assertStarted(main, MakeimageActivity.class, "imgacg", "AI拍照");
    }

    // Each 首页 tap moves the tiles to the next of three themes; themes 1 and 2 show the banner image instead of bjly.
    @Test
    public void homeTabCyclesThemes() {
        MainActivity main = main();
        int[] shapes = {R.drawable.shape_hometextbc1, R.drawable.shape_hometextbc2, R.drawable.shape_hometextbc3};
        for (int i = 1; i <= 3; i++) {
            main.findViewById(R.id.tabhome).performClick();
            waitFor(() -> true);
            // Tap i expects shape i % 3. Taps 1, 2 and 3 give shapes 2, 3 and 1, so the third tap
            // returns to the first theme.
            int want = ((GradientDrawable) main.getDrawable(shapes[i % 3])).getColor().getDefaultColor();
            for (int tile : TILES)
                assertEquals(want, ((GradientDrawable) main.findViewById(tile).getBackground()).getColor().getDefaultColor());
            // Shape index 0 shows bjly; indices 1 and 2 show bjimage instead.
            assertEquals(i % 3 == 0 ? View.GONE : View.VISIBLE, main.findViewById(R.id.bjimage).getVisibility());
            assertEquals(i % 3 == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.bjly).getVisibility());
        }
    }

    // trial(): the server records the trial, the member state is refreshed, then the server's message shows.
    @Test
    public void trialRecordsRefreshesAndShowsMessage() {
        MainActivity main = main();
        // Makes the logged-in user type 2 on the server with a far due time, so the refresh after
        // the trial reads member state 2.
        ApiServer.User user = server.user(login("13900000053"));
        user.vtype = 2;
        user.dueTime = "2099-01-01 00:00:00";
        home(main).trial();
        waitFor(() -> dialogTexts().contains("试用申请已提交，请等待审核"));
        // Exactly one trial record exists for this user.
        assertEquals(1, server.trials.stream().filter(t -> user.id.equals(t.get("userId"))).count());
        assertTrue(SharedUtil.getBoolean("ismember"));
        assertEquals(2, SharedUtil.getInt("memberstate"));
    }
}
