/*
 * Tests chat between user 1001 and user 1004 through both ways into it: a MsgInfoFragment opened
 * on the home screen through the page bridge, and a standalone MsgInfoActivity. setUp stores 1001
 * as the logged-in user and has 1004 send one message through AppApi, so every talk begins with
 * one incoming row. Each test drives the UI, waits with await on adapter counts or toasts, then
 * reads the stub server back through AppApi to confirm what was stored.
 */
package net.zalvavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.zalvavik.AppApi;
import net.zalvavik.AppTestRunner;
import net.zalvavik.PageBridge;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.fragment.PayFragment;
import net.zalvavik.model.MsgInfo;
import net.zalvavik.utils.PersistentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J12 chat: lily88 (1001) talks with dawei (1004) from the Message tab. */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

    /**
     * The server is per test, so messages added in one test never show up in another.
     */
    @Rule public ServerRule server = new ServerRule();
    private ActivityController<FragmentHomeActivity> controller;
    private FragmentHomeActivity home;
    private AppApi api;

    static void await(BooleanSupplier done) throws InterruptedException {
        // Unlike AppStartTest.waitFor, this fails the test on timeout. Each pass checks the
        // condition, idles the main looper, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentHomeActivity.class).setup();
        home = controller.get();
        // The user is saved before any talk opens; openTalk expects the talk's rid to be this
        // stored id, 1001.
        PersistentUtils.saveUser(home, "lily88", "pw1001", "1001");
        api = ZalvavikApplication.getInstance().getAppApi();
        // Sent as 1004, with 1004's own password, to 1001. This is the single row that each talk
        // waits for on its first load.
        api.httpsSendMsg("dawei", "pw1004", "1004", "1001", "hi lily");
    }

    /** Opens the talk with dawei as the Message tab's page does: stub.jsCallMethod(messagedetail). */
    private MsgInfoFragment openTalk() throws Exception {
        // Shows the tab whose page carries the messagedetail action. Its web view must be attached
        // before PageBridge can find it.
        home.findViewById(R.id.three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PageBridge.jsCallMethod(home, "{\"action\":\"messagedetail\",\"type\":\"1\",\"sid\":\"1004\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The talk is added on top of the tab, so the back stack holds exactly one entry. sid
        // comes from the JSON and rid from the stored user.
        MsgInfoFragment talk = (MsgInfoFragment) home.getSupportFragmentManager().findFragmentByTag("DETAILFT");
        assertEquals("1001", talk.getArguments().getString("rid"));
        assertEquals("1004", talk.getArguments().getString("sid"));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        return talk;
    }

    private static ListView list(MsgInfoFragment talk) {
        return (ListView) talk.getView().findViewById(R.id.msgList);
    }

    private static boolean mine(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // A row's second child is a LinearLayout whose gravity includes RIGHT only for messages
        // the logged-in user sent. This depends on the order of children in the row layout.
        return (((LinearLayout) ((LinearLayout) row).getChildAt(1)).getGravity() & Gravity.RIGHT) == Gravity.RIGHT;
    }

    @Test
    public void sentMessageShowsAtTheBottomAndInTheOtherUsersTalk() throws Exception {
        MsgInfoFragment talk = openTalk();
        ListView list = list(talk);
        // A count of 1 means the first load has finished with the seeded message.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("大伟", ((TextView) talk.getView().findViewById(R.id.nameTxt)).getText().toString());
        assertFalse(mine(list, 0));

        ((EditText) talk.getView().findViewById(R.id.saycontentEdit)).setText("hello dawei");
        talk.getView().findViewById(R.id.sendBtn).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // After a successful send, the success toast shows and the new message is appended as the
        // last row, marked as the user's own. The title keeps 1004's name.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("hello dawei", ((MsgInfo) list.getAdapter().getItem(1)).getContent());
        assertTrue(mine(list, 1));
        assertEquals("大伟", ((TextView) talk.getView().findViewById(R.id.nameTxt)).getText().toString());

        // dawei's side: he is told of the message, and his talk with lily ends with it, titled with her name
        assertFalse(api.httpsClientNotification("dawei", "pw1004", "1004").getResult().getContent().isEmpty());
        // The same call made from 1004's side, with sid and rid swapped. The newest message is
        // last, and its author id is 1001; the first row's name is the stored display name for
        // 1001.
        List<MsgInfo> his = api.httpsGetMsgInfo("1004", "1001", "1", "up", "").getResult();
        assertEquals("hello dawei", his.get(his.size() - 1).getContent());
        assertEquals("1001", his.get(his.size() - 1).getUserId());
        assertEquals("丽丽", his.get(0).getName());
    }

    @Test
    public void refusedOrBlankSendAddsNothing() throws Exception {
        MsgInfoFragment talk = openTalk();
        ListView list = list(talk);
        await(() -> list.getAdapter().getCount() == 1);
        EditText edit = (EditText) talk.getView().findViewById(R.id.saycontentEdit);
        ShadowToast.reset();
        // Sending with empty text posts nothing and shows no toast.
        talk.getView().findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // A stale stored password makes the server refuse the send. Its refusal text is toasted,
        // the server still holds only the seeded message, and no row is added.
        PersistentUtils.saveUserPassWord(home, "stale");
        edit.setText("refused");
        talk.getView().findViewById(R.id.sendBtn).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("用户名或密码错误，发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.httpsGetMsgInfo("1004", "1001", "1", "up", "").getResult().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void messageWithUrlOpensPayFragment() throws Exception {
        // A message that carries a url becomes the second row. Only rows with a url are enabled,
        // so only they respond to a click.
        server.server.addMessage("1004", "1001", "pay here", "http://127.0.0.1/pay.html");
        MsgInfoFragment talk = openTalk();
        ListView list = list(talk);
        await(() -> list.getAdapter().getCount() == 2);
        View plain = list.getAdapter().getView(0, null, list).findViewById(R.id.msg_chat_detail_msg);
        assertFalse(plain.isEnabled());
        View link = list.getAdapter().getView(1, null, list).findViewById(R.id.msg_chat_detail_msg);
        assertTrue(link.isEnabled());
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // PayFragment takes over home_midLayout on top of the talk, which makes two back stack
        // entries.
        PayFragment pay = (PayFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_midLayout);
        assertEquals("http://127.0.0.1/pay.html", pay.getRealUrl());
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
        // the screen turns: the framework makes the page again, with its url
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PayFragment again = (PayFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DETAILFT");
        assertNotSame(pay, again);
        assertEquals("http://127.0.0.1/pay.html", again.getRealUrl());
    }

    /** The chat activity with dawei, as lily. */
    private static MsgInfoActivity chatActivity(String sid) {
        // rid is always 1001; the caller picks the other side.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MsgInfoActivity.class)
                .putExtra("sid", sid).putExtra("rid", "1001");
        return Robolectric.buildActivity(MsgInfoActivity.class, i).setup().get();
    }

    @Test
    public void messageWithUrlOpensPayFragmentInChatActivity() throws Exception {
        server.server.addMessage("1004", "1001", "pay here", "http://127.0.0.1/pay.html");
        MsgInfoActivity chat = chatActivity("1004");
        ListView list = (ListView) chat.findViewById(R.id.msgList);
        await(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.msg_chat_detail_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the chat activity, the pay page is found by tag and is visible, and it is the
        // only back stack entry.
        PayFragment pay = (PayFragment) chat.getSupportFragmentManager().findFragmentByTag("DETAILFT");
        assertEquals("http://127.0.0.1/pay.html", pay.getRealUrl());
        assertTrue(pay.isVisible());
        assertEquals(1, chat.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void scrollStopOnEmptyTalkKeepsItEmpty() throws Exception {
        // With sid 1005 the talk loads no rows in either view, as the count checks below show.
        MsgInfoActivity chat = chatActivity("1005");
        ListView list = (ListView) chat.findViewById(R.id.msgList);
        home.findViewById(R.id.three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PageBridge.jsCallMethod(home, "{\"action\":\"messagedetail\",\"type\":\"1\",\"sid\":\"1005\"}");
        ListView talk = list((MsgInfoFragment) home.getSupportFragmentManager().findFragmentByTag("DETAILFT"));
        for (ListView l : new ListView[] {list, talk}) {
            // Calls the scroll listener directly with SCROLL_STATE_IDLE, as a stopped scroll
            // would. Any load this starts must leave the empty list empty.
            shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, l.getAdapter().getCount());
        }
    }

    @Test
    public void leavingTalkBeforeItsTasksRunStillSends() throws Exception {
        List<Runnable> background = new ArrayList<Runnable>();
        // AsyncTask executions are collected instead of run, so nothing runs in the background
        // until the loop below calls run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MsgInfoFragment talk = openTalk();
        ((EditText) talk.getView().findViewById(R.id.saycontentEdit)).setText("bye");
        talk.getView().findViewById(R.id.sendBtn).performClick();
        talk.getView().findViewById(R.id.backImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The back tap detaches the talk before its queued tasks run. Running them afterwards must
        // not crash on the missing activity, and the queued send still reaches the server.
        assertNull(talk.getActivity());
        assertEquals(2, background.size());
        for (Runnable r : background) {
            r.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<MsgInfo> his = api.httpsGetMsgInfo("1004", "1001", "1", "up", "").getResult();
        assertEquals("bye", his.get(his.size() - 1).getContent());
    }
}
