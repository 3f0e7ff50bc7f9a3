/*
 * Robolectric tests that log in through LoginActivity, open FragmentHomeActivity with the intent
 * the login started, and then check tab switching, the no-network dialog, the new-message banner,
 * the actions pages send through the script bridge, page storage, and log out and quit. Every test
 * must call login() first, because it sets the shared login and home fields that the page(),
 * web(), url(), text() and js() helpers read. The app's network work runs on background threads
 * against the rule's server, so waitFor() and settle() sleep in real time while draining the
 * paused main looper. js() calls the bridge object by reflection and then idles the looper, so UI
 * work the bridge posted is done before a test asserts.
 */
package net.zalvavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.zalvavik.AppTestRunner;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.activity.ImageDetailActivity;
import net.zalvavik.activity.MsgInfoFragment;
import net.zalvavik.activity.account.EditPassWordActivity;
import net.zalvavik.activity.account.LoginActivity;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.model.PageJumpBean;
import net.zalvavik.service.NotificationService;
import net.zalvavik.utils.BroadcastUtils;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.SharePersistentUtil;
import net.zalvavik.web.MyWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 home and tabs, J8 new-message banner, J10 page actions, J11 page storage, J17 log out / quit. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {
    /**
     * Prefix of pages loaded from the app's assets; url() results are compared against it plus a
     * page name.
     */
    private static final String ASSET = "file:///android_asset/";

    /**
     * A new server for each test; its setApkVersion() and baseUrl() are used below to steer update
     * offers and to check the api address.
     */
    @Rule public ServerRule server = new ServerRule();

    /**
     * Both fields are null until login() runs; home is the activity every helper reads.
     */
    private LoginActivity login;
    private FragmentHomeActivity home;

    @Before
    public void noUpdateOffered() {
        // The offered version matches the "1.0" reported as sVersion in J11, so no update dialog
        // appears after login; one test raises it to "9.9" to force that dialog.
        server.server.setApkVersion("1.0", "0");
    }

    // ---- J7 ----

    @Test
    public void j7_tabsShowTheirPagesAndNoticesStart() {
        login("dawei", "pw1004");
        boolean started = false;
        // Drains the queue of started services until it returns null; |= lets any one match pass.
        for (Intent i; (i = shadowOf(home).getNextStartedService()) != null; ) {
            started |= NotificationService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        assertTrue(page() instanceof IndexFragment);
        assertEquals(ASSET + "index.html", url());
        // The selected tab's button is disabled; the loop below checks that the one left behind is
        // enabled again.
        assertFalse(home.findViewById(R.id.one).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        // Each row holds a tab button id, the fragment class expected, and the asset page it
        // loads. The last row goes back to the first tab so that tab is checked too.
        Object[][] tabs = {{R.id.two, SearchFragment.class, "search.html"},
                {R.id.three, MessageFragment.class, "messagelist.html"},
                {R.id.four, InfoFragment.class, "modify.html"}, {R.id.five, LoveFragment.class, "dt.html"},
                {R.id.one, IndexFragment.class, "index.html"}};
        int previous = R.id.one;
        for (Object[] t : tabs) {
            // The table is Object[][], so ids are cast back to Integer and unboxed.
            tab((Integer) t[0]);
            assertEquals(t[1], page().getClass());
            assertEquals(ASSET + t[2], url());
            assertFalse(home.findViewById((Integer) t[0]).isEnabled());
            assertTrue(home.findViewById(previous).isEnabled());
            previous = (Integer) t[0];
        }
    }

    @Test
    public void noNetworkDialogAndTabSwitchDropsDetailPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must happen before login so the home activity's start-up check sees no network and shows
        // its dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        login("dawei", "pw1004");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView settings = (TextView) dialog.findViewById(R.id.positiveButton);
        TextView close = (TextView) dialog.findViewById(R.id.negativeButton);
        assertEquals("设置网络", settings.getText().toString());
        assertEquals("关闭", close.getText().toString());
        settings.performClick();
        assertFalse(dialog.isShowing());
        // The settings intent is taken off the queue here, so the later null check only sees what
        // the close button starts.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
        // The dialog is rebuilt by hand to test the close path.
        home.createCheckNetworkDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // a detail page over a tab is dropped when another tab is chosen
        js("jsCallMethod", "{\"action\":\"loadpage\",\"title\":\"t\",\"url\":\"" + ASSET + "detail.html\"}");
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        tab(R.id.three);
        // Choosing another tab empties the back stack, so back no longer returns to the detail
        // page.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(page() instanceof MessageFragment);
    }

    @Test
    public void backFromNetworkSettingsChecksAgainAndReportsTheStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the first return from the settings.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        login("dawei", "pw1004");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        // back from the settings still without a network: asked again
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        // A fresh dialog must be built, not the old one shown again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // back with a network: the start report skipped at the start is sent
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int probes = 0;
        // The server counts every probe, so after k probes the count is k plus the start reports.
        // Example: no report yet, first probe gives 1, 1 − 1 = 0, so wait; once the report arrives
        // the third probe gives 4, 4 − 3 = 1, and the loop ends. It gives up after 100 probes,
        // about five seconds.
        while (reports() - ++probes < 1) {   // each probe is itself counted by the server
            assertTrue("no start report", probes < 100);
            Thread.sleep(50);
        }
    }

    /** The number of start reports (app/addanalysis/) the server holds, this probe included. */
    private static int reports() throws Exception {
        // Reads the whole reply and takes result.count from its JSON.
        String reply = new String(new URL(UtilLibConstant.HTTP_API_DOMAIN + "app/addanalysis/").openStream()
                .readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("result").getInt("count");
    }

    // ---- J8 ----

    @Test
    public void j8_unreadMessageShowsBannerWhoseTapOpensMessages() throws Exception {
        // The message is sent before login, so the home page finds one unread message when it
        // loads; the banner text holds that count and the sender's display name.
        send("lily88", "pw1001", "1001", "1004", "你好");
        login("dawei", "pw1004");
        View banner = waitBanner();
        assertEquals("您有1条新消息，最新来自丽丽",
                ((TextView) banner.findViewById(R.id.text_new_msg)).getText().toString());
        // Tapping the banner switches to the messages tab.
        banner.performClick();
        idle();
        assertTrue(page() instanceof MessageFragment);
        assertEquals(ASSET + "messagelist.html", url());
    }

    @Test
    public void bannerHiddenWithoutNewsAndOnceClosed() throws Exception {
        login("dawei", "pw1004");
        // The banner must stay hidden, and waitFor cannot wait for something not to happen, so a
        // fixed wait lets the page's request answer first.
        settle();
        assertEquals(View.GONE, page().getView().findViewById(R.id.public_new_msg).getVisibility());
        send("lily88", "pw1001", "1001", "1004", "在吗");
        // A new tab page asks again, which is how the message sent after login reaches a banner.
        tab(R.id.four);
        View banner = waitBanner();
        banner.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing stores the isClose flag, and the loop below checks that later pages keep the
        // banner hidden even with the message still unread.
        assertTrue(SharePersistentUtil.getSharePersistentBool(home, "isClose"));
        for (int t : new int[] {R.id.five, R.id.one}) {
            tab(t);
            settle();
            assertEquals(View.GONE, page().getView().findViewById(R.id.public_new_msg).getVisibility());
        }
    }

    // ---- J10 ----

    @Test
    public void j10_detailPageActions() throws Exception {
        login("dawei", "pw1004");
        // type detail opens a DetailFragment on the back stack; the fragment's arguments hold the
        // request as a PageJumpBean under "bean".
        js("jsCallMethod", "{\"action\":\"loadpage\",\"type\":\"detail\",\"title\":\"TA的资料\",\"url\":\""
                + ASSET + "detail.html?i=0\",\"showback\":true,\"refresh\":true}");
        assertTrue(page() instanceof DetailFragment);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(ASSET + "detail.html?i=0", url());
        assertEquals("TA的资料", text(R.id.title_text));
        assertEquals("TA的资料", ((PageJumpBean) page().getArguments().getSerializable("bean")).getTitle());

        // detail_next only reveals the next button with its url; the click loads that url in place
        // and hides the button again.
        js("jsCallMethod", "{\"action\":\"detail_next\",\"detail_next_url\":\"" + ASSET + "detail.html?i=1\"}");
        View next = page().getView().findViewById(R.id.detail_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(ASSET + "detail.html?i=1", url());
        assertEquals(View.GONE, next.getVisibility());

        // tusi shows its text as a toast, and alert shows it in an AlertDialog.
        js("jsCallMethod", "{\"action\":\"tusi\",\"type\":\"1\",\"text\":\"签名已保存\",\"showtime\":\"2000\"}");
        assertEquals("签名已保存", ShadowToast.getTextOfLatestToast());
        js("jsCallMethod", "{\"action\":\"alert\",\"type\":\"1\",\"text\":\"没有更多了\"}");
        assertEquals("没有更多了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A picture download is handed to a browsable VIEW intent on the given url.
        js("jsCallMethod", "{\"action\":\"download\",\"type\":\"pic\",\"url\":\"http://127.0.0.1/a.png\"}");
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://127.0.0.1/a.png", view.getDataString());
        js("jsCallMethod", "{\"action\":\"call\",\"type\":\"1\",\"tel\":\"13900000000\"}");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
        // picview starts ImageDetailActivity and passes the uid as an extra.
        js("jsCallMethod", "{\"action\":\"picview\",\"type\":\"held\",\"uid\":\"1001\"}");
        Intent pics = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals("1001", pics.getStringExtra("uid"));
        // uploadpic shows a popup window, checked through the application shadow.
        js("jsCallMethod", "{\"action\":\"uploadpic\",\"type\":\"1\"}");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Confirming an alertok dialog loads its url as a further detail page, so the back stack
        // grows to 2.
        js("jsCallMethod", "{\"action\":\"alertok\",\"type\":\"1\",\"text\":\"看看下一位？\",\"url\":\""
                + ASSET + "detail.html?i=2\"}");
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("看看下一位？", shadowOf(ok).getMessage().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page() instanceof DetailFragment);
        assertEquals(ASSET + "detail.html?i=2", url());
        assertEquals("同城缘", text(R.id.title_text));   // no title given: the app name
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tabPageActionsAndIgnoredMessages() throws Exception {
        login("dawei", "pw1004");
        View root = page().getView();
        // changetitle sets the title and hides the right button; the next call gives no title and
        // only shows the button again.
        js("jsCallMethod", "{\"action\":\"changetitle\",\"title\":\"同城\",\"rightbtn\":\"hidden\"}");
        assertEquals("同城", text(R.id.title_text));
        assertEquals(View.GONE, root.findViewById(R.id.title_right_btn).getVisibility());
        js("jsCallMethod", "{\"action\":\"changetitle\",\"rightbtn\":\"show\"}");
        assertEquals(View.VISIBLE, root.findViewById(R.id.title_right_btn).getVisibility());

        // Two covers: the native blocking cover, and a nonblock cover inside the page that also
        // holds the error view.
        View nativeCover = root.findViewById(R.id.TransitionRequestLoading);
        View webCover = root.findViewById(R.id.loading_view);
        // Without a type the native cover is used, with its default text.
        js("jsCallMethod", "{\"action\":\"loadingbar\",\"cmd\":\"show\"}");
        assertEquals(View.VISIBLE, nativeCover.getVisibility());
        assertEquals("请稍候...", text(R.id.RequestLoadingText));
        js("jsCallMethod", "{\"action\":\"loadingbar\",\"cmd\":\"hide\"}");
        assertEquals(View.GONE, nativeCover.getVisibility());
        js("jsCallMethod", "{\"action\":\"loadingbar\",\"cmd\":\"show\",\"type\":\"nonblock\",\"content\":\"读取中\"}");
        assertEquals(View.VISIBLE, webCover.getVisibility());
        assertEquals("读取中", text(R.id.RequestLoadingProgressText));
        // A nonblock hide ignores the content it is given.
        js("jsCallMethod", "{\"action\":\"loadingbar\",\"cmd\":\"hide\",\"type\":\"nonblock\",\"content\":\"x\"}");
        assertEquals(View.GONE, webCover.getVisibility());

        // retry shows the error view; clicking it loads the retry url again.
        js("jsCallMethod", "{\"action\":\"retry\",\"url\":\"" + ASSET + "index.html\"}");
        assertEquals(View.VISIBLE, webCover.findViewById(R.id.RequestError).getVisibility());
        webCover.findViewById(R.id.RequestError).performClick();   // the error view retries the url
        assertEquals(ASSET + "index.html", url());

        // the engine reports the page started; the page then says it has finished
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url(), null);
        assertFalse(root.findViewById(R.id.title_right_btn).isEnabled());
        js("jsCallMethod", "{\"action\":\"page_finish\"}");
        assertTrue(root.findViewById(R.id.title_right_btn).isEnabled());
        assertEquals(View.GONE, webCover.getVisibility());

        // Neither the dialog action nor the bad messages after it may show an AlertDialog, start
        // an activity, change the page or show the cover, as the checks after the loop require.
        js("jsCallMethod", "{\"action\":\"dialog\",\"type\":\"single\",\"content\":\"c\",\"btn1_txt\":\"好\"}");
        // An unknown action, text that is not JSON, an empty string, a message with no action and
        // an unknown cmd. If the bridge threw, the exception would come back out of js() and fail
        // the test.
        for (String bad : new String[] {"{\"action\":\"nosuch\"}", "{not json", "", "{\"type\":\"1\"}",
                "{\"action\":\"loadingbar\",\"cmd\":\"blink\"}"}) {
            js("jsCallMethod", bad);
        }
        assertTrue(page() instanceof IndexFragment);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, nativeCover.getVisibility());

        tab(R.id.four);
        // editpassword from the profile tab starts EditPassWordActivity.
        js("jsCallMethod", "{\"action\":\"editpassword\",\"type\":\"1\"}");
        assertEquals(EditPassWordActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        js("jsCallMethod", "{\"action\":\"uploadpic\",\"type\":\"1\"}");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Now that the server offers a newer version, checkupdate must show an alert; waitFor is
        // used because the check goes over the network.
        server.server.setApkVersion("9.9", "0");
        js("jsCallMethod", "{\"action\":\"checkupdate\",\"type\":\"1\"}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        tab(R.id.three);
        // messagedetail opens MsgInfoFragment with the message's sid, and with the logged-in
        // user's id as rid.
        js("jsCallMethod", "{\"action\":\"messagedetail\",\"type\":\"1\",\"sid\":\"1001\"}");
        assertTrue(page() instanceof MsgInfoFragment);
        assertEquals("1001", page().getArguments().getString("sid"));
        assertEquals("1004", page().getArguments().getString("rid"));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---- J11 ----

    @Test
    public void j11_pageStorageAnswersFromSavedState() throws Exception {
        login("dawei", "pw1004");
        // tempPut takes a table, a key and a value; a missing key reads back as an empty string,
        // not null.
        js("tempPut", "userlist", "list", "[1,2]");
        assertEquals("[1,2]", js("tempGet", "userlist", "list"));
        assertEquals("", js("tempGet", "userlist", "other"));
        js("localPut", "sign", "hello");
        // localPut values outlive the page: they are read back from the page of another tab.
        tab(R.id.four);
        assertEquals("hello", js("localGet", "sign"));
        assertEquals("", js("localGet", "none"));
        assertEquals("1004", js("getEnv", "uid"));
        assertEquals(server.server.baseUrl(), js("getEnv", "api"));
        assertEquals("", js("getEnv", "other"));
        // jsCallMethodInfo returns the login name, password, user id and the version set in the
        // @Before step as a JSON string.
        JSONObject info = new JSONObject((String) js("jsCallMethodInfo"));
        assertEquals("dawei", info.getString("userName"));
        assertEquals("pw1004", info.getString("pwd"));
        assertEquals("1004", info.getString("userId"));
        assertEquals("1.0", info.getString("sVersion"));
        // a page's table is kept apart from the app's own preference files of that name
        js("tempPut", "settings", "list", "[3]");
        assertEquals("[3]", js("tempGet", "settings", "list"));
        // The page's table named settings must not write into the app's own preferences file of
        // that name.
        assertFalse(home.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("list"));
    }

    @Test
    public void bridgeServesOnlyTheAppsOwnPages() throws Exception {
        login("dawei", "pw1004");
        // a page of another site, opened from a tab, gets nothing and does nothing
        js("jsCallMethod", "{\"action\":\"loadpage\",\"title\":\"t\",\"url\":\"http://www.example.com/a.html\"}");
        assertEquals("http://www.example.com/a.html", url());
        assertEquals("", js("jsCallMethodInfo"));
        assertEquals("", js("getEnv", "uid"));
        js("localPut", "sign", "hi");
        js("jsCallMethod", "{\"action\":\"call\",\"type\":\"1\",\"tel\":\"13900000000\"}");
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        idle();
        assertTrue(page() instanceof IndexFragment);
        // The empty answer after going back shows the earlier localPut from the other site was
        // dropped, not just hidden.
        assertEquals("", js("localGet", "sign"));
        // a page of the app's server is served
        js("jsCallMethod", "{\"action\":\"loadpage\",\"title\":\"t\",\"url\":\"" + server.server.baseUrl()
                + "a.html\"}");
        assertTrue(page() instanceof DetailFragment);
        assertEquals("1004", new JSONObject((String) js("jsCallMethodInfo")).getString("userId"));
        // a link on it leads to another site: that page gets nothing
        web().loadUrl("http://www.example.com/b.html");
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url(), null);
        assertEquals("", js("jsCallMethodInfo"));
    }

    // ---- J17 ----

    @Test
    public void j17_logOutTurnsAutoLoginOffAndOpensLogin() throws Exception {
        login("dawei", "pw1004");
        assertTrue(PersistentUtils.getAutoLogin(home));
        tab(R.id.four);
        // loginout turns auto-login off, opens LoginActivity and finishes home.
        js("jsCallMethod", "{\"action\":\"loginout\",\"type\":\"1\"}");
        assertFalse(PersistentUtils.getAutoLogin(home));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void j17_backAtRootAsksThenQuitsEverything() throws Exception {
        login("dawei", "pw1004");
        // Back with a detail page open only pops it; no quit dialog appears.
        js("jsCallMethod", "{\"action\":\"loadpage\",\"title\":\"t\",\"url\":\"" + ASSET + "detail.html\"}");
        home.onBackPressed();
        idle();
        assertTrue(page() instanceof IndexFragment);
        assertNull(ShadowDialog.getLatestDialog());
        tab(R.id.four);
        js("jsCallMethod", "{\"action\":\"editpassword\",\"type\":\"1\"}");
        // A live second activity, built from the intent home started, must also finish when quit
        // is chosen.
        Activity edit = Robolectric.buildActivity(EditPassWordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Back at a tab root shows the quit dialog; cancel closes it and home stays.
        home.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.MenuQuitDialogCancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        // OK sends the ACTION_QUIT broadcast, which ends both home and the password activity.
        quit.findViewById(R.id.MenuQuitDialogOK).performClick();
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= BroadcastUtils.ACTION_QUIT.equals(i.getAction());
        }
        assertTrue(sent);
        assertTrue(home.isFinishing());
        assertTrue(edit.isFinishing());
    }

    // ---- helpers ----

    /** Logs in on LoginActivity (auto-login on) and opens home with the intent the login started. */
    private void login(String user, String pwd) {
        // Auto-login is checked so J17 can see it turned on. The login request goes to the server
        // off the main thread, so the started intent is waited for.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.UserName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.AutoLogin)).setChecked(true);
        login.findViewById(R.id.LoginBtn).performClick();
        // A one-slot array, because the lambda may only capture effectively final locals; the
        // assignment inside it keeps the intent once one is found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(FragmentHomeActivity.class.getName(), next[0].getComponent().getClassName());
        // Home is built from the login's own intent, so whatever extras the login put there reach
        // it.
        home = Robolectric.buildActivity(FragmentHomeActivity.class, next[0]).setup().get();
        idle();
    }

    private void tab(int id) {
        // The click only queues the fragment change; idle() commits it before page() is read.
        home.findViewById(id).performClick();
        idle();
    }

    private Fragment page() {
        // The fragment in home_midLayout is whatever the user sees, including a page pushed on the
        // back stack.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_midLayout);
    }

    private MyWebView web() {
        // Each page has its own web view, so url() reports the current page's loads only.
        return (MyWebView) page().getView().findViewById(R.id.content_webview);
    }

    private String url() {
        // The last url passed to loadUrl on that view, whether or not it finished loading.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    /** Calls the current page's bridge object as the page's script would. */
    private Object js(String method, Object... args) throws Exception {
        // Looks up the object the page registered as "stub" and calls the first public method
        // whose name and argument count match. setAccessible lets a public method be invoked even
        // when its class is not public. The result is the method's return value, or null for void
        // methods.
        Object stub = shadowOf(web()).getJavascriptInterface("stub");
        for (Method m : stub.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object r = m.invoke(stub, args);
                // The bridge may post its UI work to the main thread; running it here lets tests
                // assert right after the call.
                idle();
                return r;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    private View waitBanner() {
        // Polls because the banner depends on a server request made in the background.
        waitFor(() -> page().getView().findViewById(R.id.public_new_msg).getVisibility() == View.VISIBLE);
        return page().getView().findViewById(R.id.public_new_msg);
    }

    /** Gives the page's background request time to answer. */
    private static void settle() throws InterruptedException {
        // About 750 ms in all, draining the main looper after each pause.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Another user sends a message on the server replacement. */
    private static void send(String user, String pwd, String sid, String rid, String c) throws Exception {
        // Only the message text is URL-encoded; the other fields are sent as given.
        String q = "username=" + user + "&password=" + pwd + "&sid=" + sid + "&rid=" + rid + "&c="
                + URLEncoder.encode(c, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(
                UtilLibConstant.HTTP_API_DOMAIN + "sendmessage/?" + q).openConnection();
        // The reply must contain the quoted code "000000", or the send counts as failed.
        assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("\"000000\""));
        conn.disconnect();
    }

    private static void idle() {
        // Runs every task due now on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails after ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Moves the looper clock 50 ms so delayed posts run, then sleeps for real so
            // background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, since this helper declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        // A last pass so work posted while the condition became true is done too.
        idle();
    }
}
