/*
 * Runs the Application's AppApi against the HTTP server started by ServerRule and checks what each
 * call returns for good input and how failures reach the caller. The tests rely on the server's
 * seeded users, such as lily88 with id 1001, and on the static UtilLibConstant.HTTP_API_DOMAIN,
 * which decides where requests go and which failuresReachTheCaller points at other servers.
 * Registration, password change, greetings, messages, lists, the update check and the splash
 * picture are each driven end to end, so within a test the order of calls matters.
 */
package net.zalvavik;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.model.LoginResBean;
import net.zalvavik.model.MsgInfo;
import net.zalvavik.model.RegResBean;
import net.zalvavik.model.UpdateUrlBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** AppApi as the Application builds it, against the server replacement (seed: stubs/apiserver/seed.txt). */
@RunWith(AppTestRunner.class)
public class AppApiTest {

    /**
     * As a JUnit rule it is applied around every test method, so each test gets its server set up
     * before it runs.
     */
    @Rule public ServerRule server = new ServerRule();

    /**
     * Uses the AppApi the test Application built, so requests go through the same setup the app
     * uses.
     */
    private static AppApi api() {
        return ((ZalvavikApplication) RuntimeEnvironment.getApplication()).getAppApi();
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        // A known user with a wrong password gives infocode 200101 and the server's text; an
        // unknown user gives a different text.
        LoginResBean wrong = api().httpsLogin("lily88", "nope");
        assertEquals(200101, wrong.getInfocode());
        assertEquals("密码不正确", wrong.getInfotext());
        assertEquals("用户不存在", api().httpsLogin("nobody", "x").getInfotext());
        // A send with a wrong password fails with infocode "200006", read back here as a string.
        assertEquals("200006", api().httpsSendMsg("1001", "nope", "1001", "1004", "hi").getInfocode());

        // A domain path the server does not serve turns the 404 into a CommException whose message
        // carries the status.
        UtilLibConstant.HTTP_API_DOMAIN = server.server.baseUrl() + "nothing/";
        assertTrue(assertThrows(CommException.class, () -> api().httpsLogin("lily88", "pw1001"))
                .getMessage().contains("404"));

        // A second server on a free loopback port (0 lets the system pick) serves replies the main
        // one does not: a 500, an HTML page with 200, and slow 4xx bodies.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each row is path, status and body; each handler captures its own row c, so every context
        // answers with its own reply.
        for (String[] c : new String[][] { { "/down/", "500", "oops" }, { "/html/", "200", "<html>busy</html>" } }) {
            local.createContext(c[0], ex -> {
                byte[] b = c[2].getBytes(UTF_8);
                ex.sendResponseHeaders(Integer.parseInt(c[1]), b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
        }
        for (String code : new String[] { "400", "401", "403" }) {
            local.createContext("/refuse" + code + "/", ex -> {
                // The declared length 7 matches the body "refused", so the client can read all of
                // it once it arrives.
                ex.sendResponseHeaders(Integer.parseInt(code), 7);
                try {
                    Thread.sleep(300);                  // the body comes after the headers
                } catch (InterruptedException e) {
                }
                ex.getResponseBody().write("refused".getBytes(UTF_8));
                ex.close();
            });
        }
        local.start();
        try {
            String base = "http://127.0.0.1:" + local.getAddress().getPort();
            UtilLibConstant.HTTP_API_DOMAIN = base + "/down/";
            CommException down = assertThrows(CommException.class, () -> api().httpsLogin("lily88", "pw1001"));
            // A 500 gives a plain CommException, not a subclass, with the status in its message.
            assertEquals(CommException.class, down.getClass());
            assertTrue(down.getMessage().contains("500"));
            UtilLibConstant.HTTP_API_DOMAIN = base + "/html/";
            // A 200 reply that is not the expected data fails while parsing, as
            // CommParseException, for both login and message fetch.
            assertThrows(CommParseException.class, () -> api().httpsLogin("lily88", "pw1001"));
            assertThrows(CommParseException.class, () -> api().httpsGetMsgInfo("1001", "1004", "1", "up", ""));
            for (String code : new String[] { "400", "401", "403" }) {
                UtilLibConstant.HTTP_API_DOMAIN = base + "/refuse" + code + "/";
                CommException refused = assertThrows(CommException.class, () -> api().httpsLogin("lily88", "pw1001"));
                // For 400, 401 and 403 the exception's extra holds the body, so it was read even
                // though it came 300 ms after the headers.
                assertEquals("refused", refused.getExtra());
            }
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the local
            // server running.
            local.stop(0);
        }
    }

    @Test
    public void passwordIsCheckedAndChanged() throws Exception {
        // Registration returns fresh credentials; logging in with them gives infocode 0 and the
        // same user id, while one extra character in the password gives 200101.
        RegResBean reg = api().httpsReg("1", "25");
        LoginResBean me = api().httpsLogin(reg.getUsername(), reg.getPassword());
        assertEquals(0, me.getInfocode());
        assertEquals(reg.getUserId(), me.getUserId());
        assertEquals(200101, api().httpsLogin(reg.getUsername(), reg.getPassword() + "x").getInfocode());

        // A wrong old password is refused with the server's text; the correct one returns the new
        // password as result.
        assertEquals("旧密码不正确",
                api().httpsEditPassword(me.getUsername(), me.getPassword(), me.getUserId(), "wrong", "new123").getInfotext());
        assertEquals("new123",
                api().httpsEditPassword(me.getUsername(), me.getPassword(), me.getUserId(), me.getPassword(), "new123").getResult());
        // After the change the old password fails and new123 works.
        assertEquals(200101, api().httpsLogin(me.getUsername(), me.getPassword()).getInfocode());
        assertEquals(0, api().httpsLogin(me.getUsername(), "new123").getInfocode());
    }

    @Test
    public void greetingAndMessageReachTheOtherUserAndReadingClearsUnread() throws Exception {
        RegResBean reg = api().httpsReg("1", "25");
        String base = server.server.baseUrl(), me = reg.getUserId();
        // no fix: the default city (Beijing); women with pictures, those of Beijing first
        assertEquals(6, reg.getListpic().length);
        assertEquals(base + "files/u1001-1.png", reg.getListpic()[0]);
        // This greeting is the first of the two messages lily88 later finds from the new user.
        assertEquals(6, api().httpsSayHello(reg.getUsername(), reg.getPassword()).getStatus());

        LoginResBean lily = api().httpsLogin("lily88", "pw1001");
        // lily88's login now names the new user in seemeid and seemename.
        assertEquals(me, lily.getSeemeid());
        assertEquals(reg.getUsername(), lily.getSeemename());
        assertEquals("发送成功", api().httpsSendMsg(me, reg.getPassword(), me, "1001", "晚上好").getResult());
        // Two unread: the greeting and the message just sent; the notification text names the
        // newest sender.
        assertEquals(2, api().httpsNewMessage("lily88", "pw1001", "1001").getResult().getCount());
        assertEquals("您有2条新消息，最新来自" + reg.getUsername(),
                api().httpsClientNotification("lily88", "pw1001", "1001").getResult().getContent());

        // Fetching the conversation as 1001 returns both messages oldest first, the greeting text
        // built from the new user's name.
        List<MsgInfo> talk = api().httpsGetMsgInfo("1001", me, "1", "up", "").getResult();
        assertEquals(2, talk.size());
        assertEquals("你好，我是" + reg.getUsername() + "，很高兴认识你！", talk.get(0).getContent());
        assertEquals("晚上好", talk.get(1).getContent());
        assertEquals(me, talk.get(1).getUserId());
        // Reading the conversation clears the unread state: the notification text becomes empty
        // and the count 0.
        assertEquals("", api().httpsClientNotification("lily88", "pw1001", "1001").getResult().getContent());
        assertEquals(0, api().httpsNewMessage("lily88", "pw1001", "1001").getResult().getCount());
        // mark = the newest postDate the app has: nothing newer
        assertTrue(api().httpsGetMsgInfo("1001", me, "1", "up", talk.get(1).getPostDate()).getResult().isEmpty());
    }

    @Test
    public void listsUpdateAndSplash() throws Exception {
        String base = server.server.baseUrl();
        // Image addresses come back absolute, on the server's base URL; an unknown id gives the
        // server's no-such-user text.
        assertArrayEquals(new String[] { base + "files/u1001-1.png", base + "files/u1001-2.png" },
                api().httpsGetImageList("1001").getResult());
        assertEquals("用户不存在", api().httpsGetImageList("9999").getInfotext());

        // Filters go in as a map: city bj with userid 1001 yields a count of 4, and an unknown
        // city gives infocode "200112".
        Map<String, String> q = new HashMap<>();
        q.put("city", "bj");
        q.put("userid", "1001");
        assertEquals(4, api().getUserFaceList(RuntimeEnvironment.getApplication(), 10, 1, q).getCount());
        q.put("city", "nowhere");
        assertEquals("200112", api().getUserFaceList(RuntimeEnvironment.getApplication(), 10, 1, q).getInfocode());

        UpdateUrlBean newer = api().checkApkUpdate();           // the app is 1.0, the server holds 1.1
        assertEquals(base + "files/update-1.1.apk", newer.getUrl());
        assertEquals("0", newer.getType());
        server.server.setApkVersion("1.0", "0");
        // a current version carries no update object: the parse fails, which UpdateManager reports as current
        assertThrows(CommParseException.class, () -> api().checkApkUpdate());

        // The splash picture also comes back as an absolute address on the server's base URL.
        assertEquals(base + "files/splash-f4d0dc.png", api().httpGetLoadingPic("").getResult().getPic());
        assertTrue(api().sendInfo(true, "1", "").getInfotext().contains("已记录"));
    }
}
