/*
 * Robolectric tests of the SMS-code login screen against the test server. Helpers type into fields
 * and click by id on the screen held in login. requestCode waits until the server has recorded a
 * code and the sent toast shows, then returns that code for the test to type.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.main.activity.MainActivity;
import com.dramevio.facecamera.view.sonview.my.login.OneKeyLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class LoginTest extends AppTestBase {
    /**
     * Each test sets this before calling any helper, and the helpers read it.
     */
    private Activity login;

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private String requestCode(String phone) {
        type(R.id.phoneedit, phone);
        click(R.id.getcode);
        waitFor(() -> server.lastCode(phone) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.lastCode(phone);
    }

    /** SMS-code login stores the token and registration time, closes, and the My tab then shows the user. */
    @Test
    public void loginThenMyTabShowsUser() {
        login = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        String phone = "13800001234";
        type(R.id.codeedit, requestCode(phone));
        // The code button stays disabled right after a code is sent.
        assertFalse(login.findViewById(R.id.getcode).isEnabled());
        click(R.id.login);
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        ApiServer.User user = server.user(SharedUtil.getString("userID"));
        assertEquals(phone, user.phone);
        assertEquals(user.registertime, SharedUtil.getString("registertime"));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabmy).performClick();
        waitFor(() -> texts(main).contains(user.nickname));
        assertTrue(texts(main).contains(phone));
        assertFalse(texts(main).contains("立即登录"));
    }

    /** Empty/short phone and empty code are refused before any request; a wrong code shows the server's message. */
    @Test
    public void refusedInputsAndWrongCode() {
        login = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        // Both an empty phone and a seven-digit one are refused locally.
        for (String phone : new String[]{"", "1380000"}) {
            type(R.id.phoneedit, phone);
            click(R.id.getcode);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            click(R.id.login);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            // No code request reached the server for the refused phone.
            assertNull(server.lastCode(phone));
        }
        type(R.id.phoneedit, "13800005678");
        click(R.id.login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = requestCode("13800005678");
        // Six toasts in all: two for each refused phone, then "请输入验证码", then the sent toast.
        assertEquals(6, ShadowToast.shownToastCount());
        // Types a code guaranteed to differ from the real one, so the server rejects it.
        type(R.id.codeedit, code.equals("000000") ? "111111" : "000000");
        click(R.id.login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No token was stored after the failed login.
        assertNull(SharedUtil.getString("userID"));
    }
}
