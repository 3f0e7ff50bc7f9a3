/*
 * Tests the change-password screen for user 1001, reached the way the Info tab's page reaches it.
 * setUp stores the user and a remembered login, shows tab four, sends the editpassword action
 * through PageBridge, and builds EditPassWordActivity from the intent that action started. submit
 * fills both fields, taps the button and returns the first toast; it clears toasts afterwards so
 * each call sees only its own. Results are checked against the saved password and against logins
 * on the stub server.
 */
package net.zalvavik.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import net.zalvavik.AppApi;
import net.zalvavik.AppTestRunner;
import net.zalvavik.PageBridge;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.utils.PersistentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J13 change password of lily88 (1001), from the Info tab's editpassword action. */
@RunWith(AppTestRunner.class)
public class EditPassWordTest {

    @Rule public ServerRule server = new ServerRule();
    private EditPassWordActivity edit;
    private AppApi api;

    @Before
    public void setUp() throws Exception {
        FragmentHomeActivity home = Robolectric.buildActivity(FragmentHomeActivity.class).setup().get();
        PersistentUtils.saveUser(home, "lily88", "pw1001", "1001");
        // Saved with the password remembered, so the login screen will prefill it. The first test
        // checks that a change replaces the remembered password.
        GetUserInfoListUtil.saveSPMember(home, "lily88", "pw1001", true);   // logged in with 记住密码 ticked
        api = ZalvavikApplication.getInstance().getAppApi();
        home.findViewById(R.id.four).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PageBridge.jsCallMethod(home, "{\"action\":\"editpassword\",\"type\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is taken here and passed to buildActivity, so the activity gets the
        // same extras.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPassWordActivity.class.getName(), next.getComponent().getClassName());
        edit = Robolectric.buildActivity(EditPassWordActivity.class, next).setup().get();
        ShadowToast.reset();
    }

    private String submit(String oldPass, String newPass) throws InterruptedException {
        ((EditText) edit.findViewById(R.id.editOldPass)).setText(oldPass);
        ((EditText) edit.findViewById(R.id.editNewPass)).setText(newPass);
        edit.findViewById(R.id.btnModifyPass).performClick();
        // Every outcome, whether a local check or a server reply, ends in a toast, so waiting for
        // the first toast covers all of them within 10 s.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == 0; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("no toast");
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void changedPasswordIsSavedAndHoldsAtNextLogin() throws Exception {
        // The old-password field is prefilled with the saved password.
        assertEquals("pw1001", ((EditText) edit.findViewById(R.id.editOldPass)).getText().toString());
        assertEquals("修改成功", submit("pw1001", "newpw77"));
        assertEquals("newpw77", PersistentUtils.getPwd(edit));
        // An infocode of 0 marks an accepted login: the new password opens the account and the old
        // one no longer does.
        assertEquals(0, api.httpsLogin("lily88", "newpw77").getInfocode());
        assertNotEquals(0, api.httpsLogin("lily88", "pw1001").getInfocode());

        // the login screen offers the saved account with the new password, and it logs in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("newpw77", ((EditText) login.findViewById(R.id.password)).getText().toString());
        login.findViewById(R.id.LoginBtn).performClick();
        // LoginBtn acts after a 300 ms delay, so the clock is advanced past it before checking
        // which screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RegisterJobsTest.started(login, FragmentHomeActivity.class);
    }

    @Test
    public void checksToastTheirTextsAndServerRefusalToastsItsText() throws Exception {
        // The checks run in this order: empty old password, old password different from the saved
        // one, empty new password, then a new password longer than 10 characters (11 here). None
        // of them reaches the server, so pw1001 still logs in.
        assertEquals("旧密码不能为空", submit("", "newpw77"));
        assertEquals("旧密码和服务器密码不一致", submit("pw1002", "newpw77"));
        assertEquals("新密码不能为空", submit("pw1001", ""));
        assertEquals("您的新密码长度不能大于10", submit("pw1001", "12345678901"));
        assertEquals(0, api.httpsLogin("lily88", "pw1001").getInfocode());

        // changed elsewhere meanwhile: the saved password no longer opens the account
        api.httpsEditPassword("lily88", "pw1001", "1001", "pw1001", "elsewhere");
        assertEquals("用户名或密码错误", submit("pw1001", "newpw77"));
        assertEquals("pw1001", PersistentUtils.getPwd(edit));
        assertEquals(0, api.httpsLogin("lily88", "elsewhere").getInfocode());
    }
}
