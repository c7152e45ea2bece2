/*
 * Drives the login screen against one ViolationServer, started once for the class and pointed at
 * again before each test. The first test walks the code request. A ten-digit number is refused
 * locally, and a valid one starts a 60-second countdown on the button. A second request within the
 * minute fails, and a wrong code is rejected without creating a member. The right code then ends
 * the screen with RESULT_OK and stores the user both in preferences and in Utils' static fields.
 * The second test shows that, without the finishFlg extra, a successful login starts MainActivity
 * instead.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared by both tests, which is why each test uses its own phone number: their codes and
     * members stay apart on the one server.
     */
    private static ViolationServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ViolationHost.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        ViolationHost.pointAt(server);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void codeWithCountdownThenLoginReturnsOk() throws Exception {
        // finishFlg true makes the screen return a result to its caller; the second test omits it
        // and sees MainActivity started instead.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("finishFlg", true)).setup().get();
        final Button code = (Button) a.findViewById(R.id.login_request_code_btn);
        // Ten digits: the format check rejects it with a toast right on the click, before any
        // request is made.
        type(a, R.id.login_input_phone_et, "1360000000");
        code.performClick();
        assertEquals("电话号码格式错误", ShadowToast.getTextOfLatestToast());

        type(a, R.id.login_input_phone_et, "13600000001");
        code.performClick();
        // The countdown starts on the click itself, before the server has answered, so the button
        // is already disabled and reads the full 60 seconds.
        assertFalse(code.isClickable());
        assertEquals("60秒", code.getText().toString());
        waitFor(() -> server.codeFor("13600000001") != null);
        // 62 seconds of main-looper time carries the 60-second countdown past zero with two
        // seconds to spare, after which the button text is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新获取", code.getText().toString());
        // asked again within the minute: the server refuses, the button is free again
        code.performClick();
        // The request is answered asynchronously, so the failure toast is polled for; afterwards
        // the button must still be reset and clickable.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取验证码失败"));
        assertEquals("重新获取", code.getText().toString());
        assertTrue(code.isClickable());

        type(a, R.id.login_input_code_et, "12345");
        a.findViewById(R.id.login_commit_btn).performClick();
        assertEquals("电话号码或验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.login_commit_btn).isClickable());
        // No member record exists for the number, so the wrong code registered nothing.
        assertNull(server.member("13600000001"));

        // Uses the code the server actually issued for this number.
        type(a, R.id.login_input_code_et, server.codeFor("13600000001"));
        a.findViewById(R.id.login_commit_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserDataBean stored = Utils.getUser(a, "userdata", "user");
        assertEquals("13600000001", stored.getMemberBean().getmMobileNum());
        // The in-memory member id must match the server's record, and the in-memory token must
        // match the stored one.
        assertEquals(server.member("13600000001").get("mid"), Utils.member.getMid());
        assertEquals(stored.getMemberTokenBean().getToken(), Utils.memberToken.getToken());
        assertTrue(Utils.loginFlg);
    }

    @Test
    public void loginWithoutCallerOpensMain() throws Exception {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_input_phone_et, "13600000002");
        a.findViewById(R.id.login_request_code_btn).performClick();
        waitFor(() -> server.codeFor("13600000002") != null);
        type(a, R.id.login_input_code_et, server.codeFor("13600000002"));
        a.findViewById(R.id.login_commit_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
