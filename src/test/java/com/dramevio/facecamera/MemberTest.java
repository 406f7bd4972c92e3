/*
 * Drives the membership purchase screen under Robolectric and checks what the user sees and what
 * reaches the server. It covers the loaded price tiers per pay method, the per-day prices, order
 * contents for each pay path, the login gates, the success event, the banner tabs, the retention
 * dialog and the free-trial entry that depends on the channel. Most tests go through open(), which
 * starts the activity and polls until the first price leaves its placeholder, so every check runs
 * against loaded prices. Order checks note server.orders.size() before the tap and read the entry
 * at that index, so orders from earlier steps don't interfere.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.entity.MemberPricessBean;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.WebViewActivity;
import com.dramevio.facecamera.view.sonview.home.FreeActivity;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class MemberTest extends AppTestBase {
    /**
     * Replaces PayTask.payV2 only in tests that list this class in their Config shadows, so the
     * Alipay call returns at once instead of entering the SDK. isInAndroidSdk is false because
     * PayTask is a library class, and such a shadow also needs its package in
     * instrumentedPackages, as alipayPaidSucceeds sets.
     */
    @Implements(value = PayTask.class, isInAndroidSdk = false)
    public static class ShadowPayTask {
        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            Map<String, String> m = new HashMap<>();
            // Only resultStatus is filled in and both arguments are ignored, so any order counts
            // as paid.
            m.put("resultStatus", "9000");
            return m;
        }
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String t(MemberActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the three tier prices with single spaces, e.g. "19.9 39.9 88", so one assertEquals
     * checks all tiers in order.
     */
    private static String prices(MemberActivity a) {
        return t(a, R.id.pricetext1) + " " + t(a, R.id.pricetext2) + " " + t(a, R.id.pricetext3);
    }

    /**
     * Builds one digit per view in argument order, e.g. purchase1..3 with only the middle one
     * selected gives "010".
     */
    private static String selected(MemberActivity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(a.findViewById(id).isSelected() ? 1 : 0);
        return sb.toString();
    }

    private MemberActivity open() {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        waitFor(() -> !t(a, R.id.pricetext1).equals("--")); // the layout shows "--" until the prices reply
        return a;
    }

    /**
     * Compares only the latest toast, and calls equals on the expected text, so a run with no
     * toast yields false rather than throwing.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test // prices: sorted by weight, wx+zfb merged, Alipay then WeChat prices, per-day price; product choice
    public void pricesLoadMergedAndChosen() {
        MemberActivity a = open();
        assertEquals("19.9 39.9 88", prices(a));
        assertEquals("月度会员 季度会员 年度会员", t(a, R.id.texttime1) + " " + t(a, R.id.texttime2) + " " + t(a, R.id.texttime3));
        assertEquals("原价89.9", t(a, R.id.pricedatetext2));
        // Each value is price divided by days, rounded down: the monthly Alipay tier is 19.9 for
        // 30 days, 19.9/30 = 0.663 gives 0.66, and 88/365 = 0.241 gives 0.24.
        assertEquals("0.66元/天 0.001元/天 0.24元/天", t(a, R.id.datetiem1) + " " + t(a, R.id.datetiem2) + " " + t(a, R.id.datetiem3));
        // Alipay is preselected: playzfb reads 1 and playwx reads 0.
        assertEquals("10", selected(a, R.id.playzfb, R.id.playwx));
        a.findViewById(R.id.playwx).performClick();
        // Switching the pay method swaps all three prices to the WeChat ones, and switching back
        // restores them.
        assertEquals("18.8 36.6 78", prices(a));
        assertEquals("01", selected(a, R.id.playzfb, R.id.playwx));
        a.findViewById(R.id.playzfb).performClick();
        assertEquals("19.9 39.9 88", prices(a));
        // The middle tier is the default, and the method switches above left it unchanged.
        assertEquals("010", selected(a, R.id.purchase1, R.id.purchase2, R.id.purchase3));
        a.findViewById(R.id.purchase3).performClick();
        // Exactly one tier is selected at a time; tapping another clears the previous one.
        assertEquals("001", selected(a, R.id.purchase1, R.id.purchase2, R.id.purchase3));
        a.findViewById(R.id.purchase1).performClick();
        assertEquals("100", selected(a, R.id.purchase1, R.id.purchase2, R.id.purchase3));
    }

    @Test // Alipay: the chosen goods ordered at its Alipay price; the stand-in answers unpaid: no success
    public void alipayOrderUnpaid() {
        login("13910060001");
        MemberActivity a = open();
        // The count before the tap is the index of the new order.
        int n = server.orders.size();
        a.findViewById(R.id.purchase1).performClick();
        a.findViewById(R.id.openmember).performClick();
        // Waits for both the new order and a log entry under the tag "msp", which shows the Alipay
        // call was reached.
        waitFor(() -> server.orders.size() > n && !ShadowLog.getLogsForTag("msp").isEmpty());
        Map<String, Object> o = server.orders.get(n);
        // The monthly Alipay tier picked by purchase1: goods 11 at 19.9 for 30 days.
        assertEquals("zfb 11 19.9 30", o.get("payType") + " " + o.get("goodsId") + " " + o.get("total_amount") + " " + o.get("dayNum"));
        long until = System.currentTimeMillis() + 500;
        // Used as a half-second pause, so a success toast would have time to show before the
        // negative checks.
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(toast("会员开通成功"));
        assertFalse(a.isFinishing());
    }

    @Test // Alipay answering "9000" (test shadow): success after the user refresh, the screen closes
    @Config(instrumentedPackages = "com.alipay.sdk", shadows = ShadowPayTask.class)
    public void alipayPaidSucceeds() {
        String token = login("13910060002");
        // A far-future due time, so the user refresh after payment reports an active member and
        // ismember becomes true.
        server.user(token).dueTime = "2099-01-01 00:00:00";
        MemberActivity a = open();
        // No tier is tapped, so the default middle tier is ordered through Alipay.
        a.findViewById(R.id.openmember).performClick();
        waitFor(a::isFinishing);
        assertTrue(toast("会员开通成功"));
        assertTrue(SharedUtil.getBoolean("ismember"));
    }

    @Test // WeChat: a wx order at the WeChat price, then the served SDK finds no WeChat app
    public void wechatOrderNoApp() {
        login("13910060003");
        MemberActivity a = open();
        int n = server.orders.size();
        a.findViewById(R.id.playwx).performClick();
        a.findViewById(R.id.purchase3).performClick();
        a.findViewById(R.id.openmember).performClick();
        // The toast shows the order came back and the WeChat step ran, so the order is read only
        // after it appears.
        waitFor(() -> toast("您还未安装微信客户端"));
        Map<String, Object> o = server.orders.get(n);
        // The yearly WeChat tier: goods 31 at 78 for 365 days.
        assertEquals("wx 31 78 365", o.get("payType") + " " + o.get("goodsId") + " " + o.get("total_amount") + " " + o.get("dayNum"));
        assertFalse(a.isFinishing());
    }

    @Test // not loaded: 系统维护中; logged out: Alipay asks to log in, WeChat opens login; no order
    public void notLoadedAndLoggedOut() {
        // Created only, not started, so the prices haven't loaded and the purchase tap takes the
        // not-loaded branch.
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class).create();
        MemberActivity a = c.get();
        a.findViewById(R.id.openmember).performClick();
        assertTrue(toast("系统维护中"));
        // Completing the lifecycle lets the price request run.
        c.start().resume().visible();
        waitFor(() -> !t(a, R.id.pricetext1).equals("--"));
        int n = server.orders.size();
        a.findViewById(R.id.openmember).performClick();
        assertTrue(toast("请登录后在进行操作"));
        // Logged out with Alipay: a toast only, and no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.playwx).performClick();
        a.findViewById(R.id.openmember).performClick();
        // Logged out with WeChat: the login screen opens instead.
        assertEquals(OneKeyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> true);
        assertEquals(n, server.orders.size());
    }

    @Test // sticky FirstEvent("success") before and while open: success, refreshed, closed
    public void stickySuccessEvent() {
        String token = login("13910060004");
        server.user(token).dueTime = "2099-01-01 00:00:00";
        // Posted as sticky before the activity exists, so it is delivered when the screen
        // subscribes.
        EventBus.getDefault().postSticky(new FirstEvent("success"));
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class).setup();
        waitFor(c.get()::isFinishing);
        assertTrue(toast("会员开通成功"));
        assertTrue(SharedUtil.getBoolean("ismember"));
        c.destroy();
        // Clears the first toast, so the second success check can't pass on the old one.
        ShadowToast.reset();
        MemberActivity b = open();
        assertFalse(b.isFinishing());
        // Posted while the screen is open, so it goes to the live subscriber.
        EventBus.getDefault().postSticky(new FirstEvent("success"));
        waitFor(b::isFinishing);
        assertTrue(toast("会员开通成功"));
    }

    @Test // banner: turns by itself, the four tabs follow its page, a tab tap moves it
    public void bannerTabs() {
        MemberActivity a = open();
        int[] tabs = {R.id.viptext1, R.id.viptext2, R.id.viptext3, R.id.viptext4};
        ConvenientBanner<?> banner = a.findViewById(R.id.convenientBanner);
        assertEquals("1000", selected(a, tabs));
        // Advancing the main looper by 7000 ms lets the automatic turn fire, moving the banner
        // from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertEquals(1, banner.getViewPager().getCurrentItem());
        assertEquals("0100", selected(a, tabs));
        // A page change made in code also moves the tab selection.
        banner.getViewPager().setCurrentItem(2);
        assertEquals("0010", selected(a, tabs));
        a.findViewById(R.id.viptext4).performClick();
        // Tapping the fourth tab moves the banner to index 3.
        assertEquals(3, banner.getViewPager().getCurrentItem());
        assertEquals("0001", selected(a, tabs));
    }

    @Test // close and back open the retention dialog; a tap on it only dismisses, its close leaves
    public void retentionDialog() {
        MemberActivity a = open();
        // The close icon shows the dialog instead of leaving.
        a.findViewById(R.id.imgclose).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("VIP特惠即将结束"));
        ((View) d.findViewById(R.id.close).getParent()).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // Back returns false here and shows a new dialog, not the first one, without finishing.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back != d && back.isShowing());
        // Only the dialog's own close view leaves the screen.
        back.findViewById(R.id.close).performClick();
        assertFalse(back.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test // the policy link opens WebViewActivity with the vipPolicy URL; no free entry off the vivo channel
    public void policyLink() {
        MemberActivity a = open();
        // Hidden here because appStore is not "vivo".
        assertEquals(View.GONE, a.findViewById(R.id.free).getVisibility());
        a.findViewById(R.id.vipPolicy).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        // The URL extra is the vipPolicy string resource.
        assertEquals(a.getString(R.string.vipPolicy), i.getStringExtra("url"));
    }

    @Test // vivo: free entry → FreeActivity; its button records the trial, refreshes the user, shows the message
    public void vivoFreeTrial() {
        String token = login("13910060005");
        // Set before open, so the screen shows the free entry.
        SharedUtil.putString("appStore", "vivo");
        MemberActivity a = open();
        a.findViewById(R.id.free).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeActivity.class.getName(), i.getComponent().getClassName());
        // Built from the captured intent, so FreeActivity gets the same extras.
        FreeActivity f = Robolectric.buildActivity(FreeActivity.class, i).setup().get();
        int n = server.trials.size();
        // The server's vtype 3 is what the refresh after the trial should store as memberstate.
        server.user(token).vtype = 3;
        f.findViewById(R.id.freebtn).performClick();
        waitFor(() -> dialogTexts().contains("试用申请已提交，请等待审核"));
        assertEquals(n + 1, server.trials.size());
        assertEquals(3, SharedUtil.getInt("memberstate"));
    }

    @Test // getinfobean by name and pay type (both / WeChat only / Alipay only); getdatepice rounds down
    public void mergeLookupAndPerDayPrice() {
        // Built but never created; only the helpers getinfobean and getdatepice are called.
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).get();
        // Gson reads this relaxed JSON with unquoted names and single quotes.
        MemberPricessBean b = new Gson().fromJson("{code:1,info:[{id:'1',goodsName:'A',payType:'wx'},{id:'2',goodsName:'A',payType:'zfb'},"
                + "{id:'3',goodsName:'W',payType:'wx'},{id:'4',goodsName:'Z',payType:'zfb'}]}", MemberPricessBean.class);
        // Lookup matches goodsName and payType together: "A" has one entry per type, "W" only wx
        // and "Z" only zfb.
        assertEquals("1 2 3 4", a.getinfobean("A", "wx", b).getId() + " " + a.getinfobean("A", "zfb", b).getId() + " "
                + a.getinfobean("W", "wx", b).getId() + " " + a.getinfobean("Z", "zfb", b).getId());
        // A name that exists only under the other pay type gives null.
        assertNull(a.getinfobean("W", "zfb", b));
        assertNull(a.getinfobean("Z", "wx", b));
        // Arguments are price then days: 30/31 = 0.9677 rounds down to 0.96, not 0.97; 2/3 gives
        // 0.66; 60/30 still shows two decimals, 2.00.
        assertEquals("0.96元/天", a.getdatepice("30", "31"));
        assertEquals("0.66元/天", a.getdatepice("2", "3"));
        assertEquals("2.00元/天", a.getdatepice("60", "30"));
    }
}
