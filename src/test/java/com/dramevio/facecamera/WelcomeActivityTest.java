/*
 * Robolectric tests for the launch screen: the consent dialog and its stored "privacy" flag, the
 * two policy links, the app-signature check, the getClassify fetch and its cache, and the
 * no-network dialog. Each test builds the screen through setup(). The tests that are not about
 * consent store privacy as true first, so no dialog stands in their way.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.utils.SignUtil;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.main.activity.WebViewActivity;
import com.dramevio.facecamera.view.main.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTestBase {
    private static WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** First launch asks consent; disagree saves nothing; each link opens its policy page; agree saves it, so the next launch asks nothing. */
    @Test
    public void consentDialog() {
        // With no privacy flag stored, the first launch shows the consent dialog.
        WelcomeActivity first = launch();
        assertTrue(dialogTexts().contains("用户协议与隐私政策"));
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SharedUtil.getBoolean("privacy"));

        WelcomeActivity second = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.textservice);
        Spanned spanned = (Spanned) text.getText();
        // The test expects the spans in this order, privacy policy first and user agreement
        // second, because the spans are checked by index against this table.
        String[][] links = {{"隐私政策", second.getString(R.string.privacyPolicy)}, {"用户协议", second.getString(R.string.userPolicy)}};
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            ClickableSpan span = spans[i];
            assertEquals(links[i][0], spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
            // The span is clicked directly; it must start WebViewActivity with the policy URL and
            // a title made of the app name followed by the link text.
            span.onClick(text);
            Intent web = shadowOf(second).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(links[i][1], web.getStringExtra("url"));
            assertEquals(second.getString(R.string.app_name) + links[i][0], web.getStringExtra("title"));
        }
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedUtil.getBoolean("privacy"));

        // The number of dialogs shown so far is recorded; an unchanged number after the next
        // launch proves that launch showed none.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The screen size is stored as width*height in digits, such as 1080*1920.
        assertTrue(SharedUtil.getString("widthheight").matches("\\d+\\*\\d+"));
    }

    /** Unsigned (SignUtil gives ""): "请勿篡改app", the screen closes, the go-on button is never wired and nothing starts. */
    @Test
    public void tamperCheckClosesUnsignedApp() {
        SharedUtil.putBoolean("privacy", true);
        WelcomeActivity welcome = launch();
        assertEquals("", SignUtil.getAppSignatureMD5(welcome, welcome.getPackageName()));
        assertEquals("请勿篡改app", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertFalse(welcome.findViewById(R.id.gotomain).hasOnClickListeners());
        // Lets any queued work run before checking that nothing was started.
        waitFor(() -> true);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The terms key stays unset because the check stops the screen before getClassify runs.
        assertNull(SharedUtil.getString("titleliststr"));
    }

    /** Behind the check: getClassify caches the server's terms as "titleliststr" and opens MainActivity; a failed fetch opens it uncached. */
    @Test
    public void getClassifyCachesTermsAndOpensMain() {
        SharedUtil.putBoolean("privacy", true);
        // With the server down the fetch fails; getClassify is called directly because the
        // signature check finishes the screen before its normal flow would reach it.
        server.down = true;
        WelcomeActivity failed = launch();
        failed.getClassify();
        waitFor(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedUtil.getString("titleliststr"));
        server.down = false;
        WelcomeActivity welcome = launch();
        welcome.getClassify();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Fetches the same terms synchronously with the same joinType, so the cached string can be
        // compared with what the server returns.
        String terms = ApiRetrofit.getInstance().getApiService().getAiTermsm(welcome.getString(R.string.joinType)).toBlocking().first();
        assertTrue(terms.contains("\"term\""));
        assertEquals(terms, SharedUtil.getString("titleliststr"));
    }

    /** Offline, onResume shows the no-network dialog. */
    @Test
    public void offlineShowsNoNetworkDialog() {
        SharedUtil.putBoolean("privacy", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertTrue(dialogTexts().contains("当前网络不可用"));
    }
}
