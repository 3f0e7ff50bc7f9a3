/*
 * Tests the login screen and its find-password dialog against the stub server. open() builds
 * LoginActivity the way the splash starts it; logIn fills the form and taps LoginBtn;
 * waitForResult waits past the button's delay for either a started screen or a toast. Each test
 * then checks the toasts, what login stored in preferences and cookies, and the saved-account list
 * that prefills the form the next time it opens.
 */
package net.zalvavik.activity.account;

import static net.zalvavik.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.zalvavik.AppTestRunner;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.account.MemberBaseInfo;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 log in and J3 find password, on the screen the splash opens. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Rule public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    /** The login screen as the splash opens it. */
    private LoginActivity open() {
        ShadowToast.reset();
        // Also stores the activity in login, which every helper reads, so open() must run before
        // them.
        return login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private CheckBox box(int id) {
        return (CheckBox) login.findViewById(id);
    }

    /** Types the pair, ticks the boxes and taps LoginBtn; returns the next screen started, if any. */
    private Intent logIn(String name, String pwd, boolean remember, boolean auto) {
        field(R.id.UserName).setText(name);
        field(R.id.password).setText(pwd);
        box(R.id.SavePassword).setChecked(remember);
        box(R.id.AutoLogin).setChecked(auto);
        ShadowToast.reset();
        login.findViewById(R.id.LoginBtn).performClick();
        return waitForResult();
    }

    /** Lets LoginBtn's 300 ms delay pass, then waits for a toast or a started screen. */
    private Intent waitForResult() {
        // Advances the clock past the 300 ms delay first; otherwise the request would not start
        // and only the 10 s timeout would end the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent[] next = new Intent[1];
        // Returns null when only a toast appeared. getNextStartedActivity removes the intent it
        // returns, so it is kept in the array.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    @Test
    public void goodPairLogsInAndOpensHome() {
        open();
        Intent home = logIn("lily88", "pw1001", true, false);
        assertNotNull("home not opened, toast " + ShadowToast.getTextOfLatestToast(), home);
        assertEquals(FragmentHomeActivity.class.getName(), home.getComponent().getClassName());
        // The success toast shows even though the next screen starts and login finishes.
        assertEquals(login.getString(R.string.login_check_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals("lily88", PersistentUtils.getUsername(app));
        assertEquals("pw1001", PersistentUtils.getPwd(app));
        assertEquals("1001", PersistentUtils.getUserId(app)); // the id only the replacement knows
        assertTrue(PersistentUtils.remberPwd(app));
        assertFalse(PersistentUtils.getAutoLogin(app));
        // The newest saved entry is last, stored as name, password and remember flag joined by
        // slashes.
        assertTrue(PersistentUtils.getUserListInfo(app).endsWith("lily88/pw1001/true"));
        String cookies = CookieManager.getInstance().getCookie("app-site.example");
        assertTrue(cookies, cookies.contains("username=\"lily88") && cookies.contains("userId=\"1001"));
        // The cookies carry the name and id but never the password.
        assertFalse(cookies, cookies.contains("password"));
        // the PPU value ends where the next cookie begins (values are saved quoted)
        CookiesManager.saveCookies(app, Arrays.<Cookie>asList(new BasicClientCookie("PPU", "UID=1001&TT=1"),
                new BasicClientCookie("cityid", "1")));
        assertEquals("\"UID=1001&TT=1\"", CookiesManager.getPPUCookie(app));
    }

    @Test
    public void savedPasswordWithCommaAndSlashComesBack() {
        // The last saved member fills the form. Its comma and slash survive the list's separators,
        // and a member saved without remember keeps an empty password.
        GetUserInfoListUtil.saveSPMember(app, "xiaoyu", "pw1002", false);
        GetUserInfoListUtil.saveSPMember(app, "lily88", "pw,10/01", true);
        open();
        assertEquals("lily88", field(R.id.UserName).getText().toString());
        assertEquals("pw,10/01", field(R.id.password).getText().toString());
        assertTrue(box(R.id.SavePassword).isChecked());
        List<MemberBaseInfo> members = GetUserInfoListUtil.getSPMembers(app);
        assertEquals(2, members.size());
        assertEquals("xiaoyu", members.get(0).getMemberName());
        assertEquals("", members.get(0).getPassword());
    }

    @Test
    public void inputChecksShakeAndToastAndRefusedPairToastsServerText() {
        open();
        // 26 copies of a character that takes two bytes in GBK give 52 bytes, more than the name
        // check allows.
        String longName = new String(new char[26]).replace("\0", "名"); // 52 GBK bytes
        // Each row holds the name, the password, the field expected to shake, and the expected
        // message.
        Object[][] cases = {
                { "", "pw", R.id.UserName, R.string.login_check_format_5 },
                { longName, "pw", R.id.UserName, R.string.login_check_1 },
                { "a", "pw", R.id.UserName, R.string.login_check_2 },
                { "ab*c", "pw", R.id.UserName, R.string.login_check_3 },
                { "lily88", "", R.id.password, R.string.reg_check_format_6 } };
        for (Object[] c : cases) {
            // Animations are cleared before each case, so each case must start exactly one shake
            // on its field.
            shadowOf(field(R.id.UserName)).clearAnimations();
            shadowOf(field(R.id.password)).clearAnimations();
            assertNull(logIn((String) c[0], (String) c[1], false, false));
            assertEquals(login.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            assertEquals("shakes for " + c[0], 1, shadowOf(field((Integer) c[2])).getAnimations().size());
        }
        // A pair that passes the local checks reaches the server; the server's refusal text is
        // toasted and no user id is stored.
        assertNull(logIn("lily88", "wrong", false, false));
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", PersistentUtils.getUserId(app));
    }

    @Test
    public void savedAccountsDropDownAndRememberPassword() {
        open();
        // Logged in without remembering the password: on reopening, the name comes back and the
        // password does not.
        assertNotNull(logIn("xiaoyu", "pw1002", false, false));
        open();
        // password not remembered: the name comes back, the password does not
        assertEquals("xiaoyu", field(R.id.UserName).getText().toString());
        assertEquals("", field(R.id.password).getText().toString());
        assertFalse(box(R.id.SavePassword).isChecked());
        assertNotNull(logIn("lily88", "pw1001", true, false));
        open();
        assertEquals("lily88", field(R.id.UserName).getText().toString());
        assertEquals("pw1001", field(R.id.password).getText().toString());
        assertTrue(box(R.id.SavePassword).isChecked());

        // drop toggles the popup of saved names, oldest first. Picking one fills that member's
        // name, password and remember box.
        login.findViewById(R.id.drop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("xiaoyu", list.getAdapter().getItem(0));
        list.performItemClick(list, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals("xiaoyu", field(R.id.UserName).getText().toString());
        assertEquals("", field(R.id.password).getText().toString());
        assertFalse(box(R.id.SavePassword).isChecked());
        login.findViewById(R.id.drop).performClick();
        assertTrue(popup.isShowing());
        login.findViewById(R.id.drop).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void autoLoginLogsInWhenTheScreenOpens() {
        open();
        assertNotNull(logIn("lily88", "pw1001", true, true));
        assertTrue(PersistentUtils.getAutoLogin(app));
        // Once auto login is saved, opening the screen logs in without a tap. waitForResult still
        // covers the button's delay.
        open();
        assertTrue(box(R.id.AutoLogin).isChecked());
        Intent home = waitForResult();
        assertNotNull(home);
        assertEquals(FragmentHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void findPasswordDialogSendsSms() {
        open();
        // The dialog shows the number to text. Its positive button starts an ACTION_SENDTO intent
        // for that number with a fixed sms_body.
        login.findViewById(R.id.FindPasswordTxt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("13900000000"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getDataString());
        assertEquals("同城缘", sms.getStringExtra("sms_body"));
    }
}
