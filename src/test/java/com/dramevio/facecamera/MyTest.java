/*
 * Robolectric tests for the My tab of MainActivity and the screens it opens: guest mode, user info
 * from the server, the member block, a token the server does not know, my works, feedback, share,
 * contact, settings, the version row, the avatar's WeChat path, and WeChat pay replies. Each test
 * seeds SharedUtil or the server's user record first, drives clicks or refreshes, and then asserts
 * on texts, visibility, started intents, toasts and stored preferences. The helpers build on one
 * another: myTab opens the activity on the My tab, loggedIn adds a login and waits for the account
 * line, my finds the tab's own view, and click reads the intent that a click started.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.main.fragment.MyFragment;
import com.dramevio.facecamera.view.sonview.home.MyImageActivity;
import com.dramevio.facecamera.view.sonview.my.ContactmeActivity;
import com.dramevio.facecamera.view.sonview.my.FeedbackActivity;
import com.dramevio.facecamera.view.sonview.my.SetcentreActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;
import com.dramevio.facecamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ApiServer;

public class MyTest extends AppTestBase {
    /** The main screen on the 我的 tab, with one user-info request (onResume's): replies must not outlive a test. */
    private MainActivity myTab() {
        // The activity is not resumed yet, so the tab click below happens first and the My tab is
        // already selected when onResume runs.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        c.get().findViewById(R.id.tabmy).performClick();
        return c.resume().visible().get();
    }

    private MainActivity loggedIn(String phone) {
        login(phone);
        MainActivity main = myTab();
        // Waits for the account line, which only appears once the server's user-info reply has
        // been applied, so callers start from a fully rendered tab.
        waitFor(() -> texts(my(main)).contains("账号：" + phone));
        return main;
    }

    /** The My tab's own view: ids such as imagemake are in the home tab too. */
    private static View my(MainActivity main) {
        // Returns the first attached MyFragment's view and fails the test with an AssertionError
        // when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) return f.getView();
        throw new AssertionError("no MyFragment");
    }

    private Intent click(MainActivity a, int id) {
        my(a).findViewById(id).performClick();
        // The condition is already true, so this call is made for whatever waitFor does before its
        // first check, not to wait on anything.
        waitFor(() -> true);
        // getNextStartedActivity removes the intent it returns, so each click reads only its own
        // intent; it gives null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String day(long offsetDays) {
        // Formats now plus offsetDays whole days in the default time zone; for example, day(10) is
        // ten days ahead and day(-1) is yesterday. The L suffix keeps the product in long, so 800
        // days (69,120,000,000 ms) does not overflow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    private static void refreshed(MainActivity main, String shows, String gone) {
        // Waiting on the old text to disappear as well makes sure the whole block was redrawn from
        // the new reply, not just partly updated.
        waitFor(() -> texts(my(main)).contains(shows) && !texts(my(main)).contains(gone));
    }

    @Test
    public void loggedOutShowsGuestAndEntriesOpenLogin() {
        // setup() resumes on the home tab with no stored login, so opening the My tab is what
        // starts the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabmy).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OneKeyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, my(main).findViewById(R.id.nologin).getVisibility());
        assertTrue(texts(my(main)).contains("立即登录"));
        assertTrue(texts(my(main)).contains("立即开通"));
        // Each entry, tapped while logged out, must open the login screen with the same toast; the
        // reset makes sure the toast being read came from this click.
        for (int id : new int[]{R.id.imagemake, R.id.addimage, R.id.towdraw, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.openmemberbtn}) {
            ShadowToast.reset();
            assertEquals(OneKeyLoginActivity.class.getName(), click(main, id).getComponent().getClassName());
            assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        }
        // The avatar also opens login, but no toast is checked for it.
        assertEquals(OneKeyLoginActivity.class.getName(), click(main, R.id.imagemyheard).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsUserFromServer() {
        MainActivity main = loggedIn("13800000301");
        String t = texts(my(main));
        // The whole text is the failure message, so a mismatch shows what was rendered.
        assertTrue(t, t.contains("用户0301") && t.contains("账号：fc") && t.contains("账号：13800000301"));
        assertEquals("13800000301", SharedUtil.getString("phonenumber"));
        assertEquals(View.GONE, my(main).findViewById(R.id.nologin).getVisibility());
        assertFalse(t.contains("立即登录"));
        assertTrue(t.contains("尊贵VIP") && t.contains("立即开通"));
        assertEquals(View.VISIBLE, my(main).findViewById(R.id.datetimely).getVisibility());
    }

    @Test
    public void memberBlockFollowsDueTimeOnRefresh() throws Exception {
        MainActivity main = loggedIn("13800000302");
        ApiServer.User u = server.user(SharedUtil.getString("userID"));
        // The private mListener field of SwipeRefreshLayout is read by reflection so the test can
        // call the refresh listener directly without simulating a swipe; this breaks if androidx
        // renames the field.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(my(main).findViewById(R.id.srl));

        // A due time 10 days ahead must switch the block to the VIP member form, with the expiry
        // date and a renew button.
        u.dueTime = day(10);
        pull.onRefresh();
        refreshed(main, "尊贵的VIP会员", "尊贵VIP\n");
        String t = texts(my(main));
        // substring(0, 10) keeps only the yyyy-MM-dd part of the due time, which is what the label
        // shows.
        assertTrue(t, t.contains("到期时间：" + u.dueTime.substring(0, 10)) && t.contains("立即续费"));
        assertEquals(View.GONE, my(main).findViewById(R.id.datetimely).getVisibility());
        assertTrue(SharedUtil.getBoolean("ismember"));

        // 800 days ahead must show the permanent-member label with no expiry line; here the
        // refresh comes from tapping the tab again instead of pulling.
        u.dueTime = day(800);
        main.findViewById(R.id.tabmy).performClick();
        refreshed(main, "尊贵的永久会员", "到期时间");
        assertFalse(texts(my(main)).contains("立即续费"));

        // An empty due time shows the open button again, yet the assertion below expects the
        // stored ismember flag to stay true on this path.
        u.dueTime = "";
        pull.onRefresh();
        refreshed(main, "立即开通", "尊贵的永久会员");
        assertTrue(SharedUtil.getBoolean("ismember"));

        // A past due time with vtype 2 shows the renew button and the non-member header, clears
        // ismember and shows datetimely again.
        u.dueTime = day(-1);
        u.vtype = 2;
        pull.onRefresh();
        refreshed(main, "立即续费", "立即开通");
        assertTrue(texts(my(main)).contains("尊贵VIP\n"));
        assertFalse(SharedUtil.getBoolean("ismember"));
        assertEquals(View.VISIBLE, my(main).findViewById(R.id.datetimely).getVisibility());

        // The same past due time with vtype 0 goes back to the open button.
        u.vtype = 0;
        pull.onRefresh();
        refreshed(main, "立即开通", "立即续费");
        assertFalse(SharedUtil.getBoolean("ismember"));
    }

    @Test
    public void unknownTokenSignsOutAndOpensLogin() {
        // Seeds a stored login whose token the server does not recognise; the user-info reply must
        // clear all four keys and open the login screen.
        SharedUtil.putString("userID", "no-such-token");
        SharedUtil.putString("username", "旧用户");
        SharedUtil.putString("phonenumber", "13800000303");
        SharedUtil.putString("headimgurl", "http://127.0.0.1/h.png");
        MainActivity main = myTab();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OneKeyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedUtil.getString("userID"));
        assertNull(SharedUtil.getString("username"));
        assertNull(SharedUtil.getString("phonenumber"));
        assertNull(SharedUtil.getString("headimgurl"));
    }

    @Test
    public void myWorksOpenThreeKinds() {
        MainActivity main = loggedIn("13800000304");
        // ids and types are paired by index: each works entry must open MyImageActivity with its
        // own type extra.
        int[] ids = {R.id.imagemake, R.id.addimage, R.id.towdraw};
        String[] types = {"imgmax", "img", "imgacg"};
        for (int i = 0; i < ids.length; i++) {
            Intent it = click(main, ids[i]);
            assertEquals(MyImageActivity.class.getName(), it.getComponent().getClassName());
            assertEquals(types[i], it.getStringExtra("type"));
        }
    }

    @Test
    public void feedbackRefusesEmptyAndSendsText() {
        MainActivity main = loggedIn("13800000305");
        Intent it = click(main, R.id.rl2);
        assertEquals(FeedbackActivity.class.getName(), it.getComponent().getClassName());
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, it).setup().get();
        // The count taken before the empty submit proves that the rejected submit sent nothing to
        // the server.
        int before = server.suggestions.size();
        fb.findViewById(R.id.submit).performClick();
        waitFor(() -> true);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.suggestions.size());
        ((EditText) fb.findViewById(R.id.feedbackedit)).setText("希望多一些风格");
        fb.findViewById(R.id.submit).performClick();
        // The activity finishes only after a successful reply, so waiting on isFinishing also
        // waits for the request to reach the server.
        waitFor(fb::isFinishing);
        assertEquals("希望多一些风格", server.suggestions.get(server.suggestions.size() - 1).get("content"));
        assertEquals("反馈成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensSystemChooser() {
        MainActivity main = loggedIn("13800000306");
        Intent it = click(main, R.id.rl3);
        assertEquals(Intent.ACTION_CHOOSER, it.getAction());
        // The share entry wraps an ACTION_SEND intent in a system chooser; the inner intent
        // travels as EXTRA_INTENT.
        Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
    }

    @Test
    public void contactShowsServiceWxAndCopiesIt() {
        MainActivity main = loggedIn("13800000307");
        Intent it = click(main, R.id.rl4);
        assertEquals(ContactmeActivity.class.getName(), it.getComponent().getClassName());
        ContactmeActivity c = Robolectric.buildActivity(ContactmeActivity.class, it).setup().get();
        // The service WeChat id arrives from the server, so the copy button is pressed only after
        // the text is shown.
        waitFor(() -> texts(c).contains("facecamera_kefu"));
        c.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("facecamera_kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void settingsSignOutClearsLogin() {
        MainActivity main = loggedIn("13800000308");
        Intent it = click(main, R.id.rl5);
        assertEquals(SetcentreActivity.class.getName(), it.getComponent().getClassName());
        SetcentreActivity s = Robolectric.buildActivity(SetcentreActivity.class, it).setup().get();
        // Sign-out is checked with no wait, so both the finish and the clearing of the four keys
        // must happen synchronously in the click.
        s.findViewById(R.id.signout).performClick();
        assertTrue(s.isFinishing());
        for (String key : new String[]{"userID", "username", "phonenumber", "headimgurl"}) {
            assertNull(key, SharedUtil.getString(key));
        }
    }

    @Test
    public void versionRowAndChannelLabel() {
        // The channel is stored before launch so that the My tab reads it while it builds the
        // version row.
        SharedUtil.putString("appStore", "小米");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("x1.0.0", ((TextView) my(main).findViewById(R.id.versionnametext)).getText().toString());
        my(main).findViewById(R.id.rl6).performClick();
        // Tapping the version row must toast right away with no wait, meaning there is no update
        // to offer.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeholderNameAvatarStartsWechatLogin() {
        // login returns the token that keys the server's user record, so its nickname can be set
        // to the placeholder name before the tab loads.
        String token = login("13800000309");
        server.user(token).nickname = "绑定微信用户";
        MainActivity main = myTab();
        // Waits until the reply has stored the placeholder name, because the avatar's behaviour
        // depends on that stored name.
        waitFor(() -> "绑定微信用户".equals(SharedUtil.getString("username")));
        ShadowToast.reset();
        my(main).findViewById(R.id.imagemyheard).performClick();
        // With no WeChat app present, the avatar click only shows a toast and starts nothing.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wechatPayResponsePostsSuccess() {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel reply must toast and post nothing; the assertNull below also relies on the
        // default bus holding no sticky FirstEvent from earlier tests.
        wx.onResp(cancel);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertNull(EventBus.getDefault().getStickyEvent(FirstEvent.class));
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK reply posts a sticky FirstEvent with msg "success" for screens that register
        // later.
        wx.onResp(ok);
        assertEquals("success", EventBus.getDefault().getStickyEvent(FirstEvent.class).getMsg());
    }
}
