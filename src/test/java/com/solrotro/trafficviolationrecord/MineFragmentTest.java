/*
 * Tests the Mine tab fragment hosted in a plain Activity, with Utils.member and Utils.loginFlg
 * cleared before each test. Helpers add the fragment with commitNow and store a member with mid m1
 * in preferences. Others read texts, click and idle, and check which screen the latest start
 * targeted and with which request code. Logins started with request codes 110 (the tab's login
 * button) and 109 (before the violation list) are answered through receiveResult. -1 marks a
 * screen started without a request for a result.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.bean.MemberBean;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.fragment.MineFragment;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab, in an activity of its own (MainActivity adds it the same way on tab 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private Activity host;

    @Before
    public void showTab() {
        // The static login state is cleared so each test starts logged out unless it stores a user
        // itself.
        Utils.member = null;
        Utils.loginFlg = false;
        host = Robolectric.setupActivity(Activity.class);
    }

    private void open() {
        // commitNow attaches the fragment synchronously; idling then runs whatever its views
        // posted.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void storeUser(String mobile) {
        MemberBean member = new MemberBean();
        member.setMid("m1");
        member.setmMobileNum(mobile);
        // The token bean is null; only the member is stored.
        Utils.saveUser(RuntimeEnvironment.getApplication(), "userdata", "user", new UserDataBean(member, null));
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult next() {
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private static void started(Class<?> screen, int requestCode, ShadowActivity.IntentForResult next) {
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
    }

    @Test
    public void loggedOutThenLoginFromTheTab() {
        open();
        assertEquals("未登录", text(R.id.user_state_tv));
        assertEquals("登录", text(R.id.login_exit_bt));
        assertEquals("1.0", text(R.id.version_name));

        click(R.id.login_exit_bt);
        ShadowActivity.IntentForResult login = next();
        started(LoginActivity.class, 110, login);
        assertTrue(login.intent.getBooleanExtra("finishFlg", false));
        // The user is stored before the result is delivered, so the fragment finds it when
        // handling the result.
        storeUser("13600000001");
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("13600000001", text(R.id.user_state_tv));
        assertEquals("退出", text(R.id.login_exit_bt));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        storeUser("13600000002");
        open();
        assertEquals("13600000002", text(R.id.user_state_tv));

        click(R.id.login_exit_bt);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out removes the stored user and the flag, resets the texts, and starts login
        // without a result request.
        assertNull(Utils.getUser(host, "userdata", "user"));
        assertFalse(Utils.loginFlg);
        assertEquals("未登录", text(R.id.user_state_tv));
        assertEquals("登录", text(R.id.login_exit_bt));
        started(LoginActivity.class, -1, next());
    }

    @Test
    public void violationListAsksForLoginFirst() {
        open();
        click(R.id.viola_list_layout);
        ShadowActivity.IntentForResult login = next();
        started(LoginActivity.class, 109, login);

        storeUser("13600000003");
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After a successful login result, the violation list opens straight away. A later click
        // goes directly to the list, and the stored member is then in Utils.member.
        started(ViolaListActivity.class, -1, next());
        click(R.id.viola_list_layout);
        started(ViolaListActivity.class, -1, next());
        assertEquals("m1", Utils.member.getMid());
    }

    @Test
    public void settingsFaqAndVersionRows() {
        open();
        click(R.id.general_set_layout);
        // Started with request code 111, matching the result code GeneralSetActivity sets on
        // deletion.
        started(GeneralSetActivity.class, 111, next());
        click(R.id.main_activity_aq_layout);
        started(AQHelpActivity.class, -1, next());
        click(R.id.version_updating_layout);
        assertEquals("未检测到新的版本", ShadowToast.getTextOfLatestToast());
    }
}
