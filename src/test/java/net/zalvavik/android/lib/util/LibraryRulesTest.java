/*
 * Checks library rules without any screen: ErrorCode.parseInt's fallback, the failure texts
 * ExceptionUtil builds from an exception with or without a product code, and the in-flight and
 * cache state of NoThreadDownImageUtils. The image test serves from a local HttpServer that holds
 * the body back on a latch, so the download can be seen while it is still in flight.
 */
package net.zalvavik.android.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;

import net.zalvavik.AppTestRunner;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.commons.NoThreadDownImageUtils;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.appcommons.error.ErrorCode;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void errorCodeParseIntFallsBackToProgramError() {
        // A numeric string is returned as its number.
        assertEquals(200101, ErrorCode.parseInt("200101"));
        // Non-numeric text and null both give the server-program error code instead of throwing.
        assertEquals(ErrorCode.EC_SERVER_PROGRAMS, ErrorCode.parseInt("abc"));
        assertEquals(ErrorCode.EC_SERVER_PROGRAMS, ErrorCode.parseInt(null));
    }

    @Test
    public void failureTextsDependOnProductAndException() {
        // With a product code, SocketException gets its own text even though it is a subclass of
        // IOException, so the SocketException case must be matched before the IOException case.
        assertEquals("系统出问题了，正在抢修", ExceptionUtil.ConvertReasonForFailure(new SocketException(), "5"));
        assertEquals("网络有问题，请重试", ExceptionUtil.ConvertReasonForFailure(new IOException(), "5"));
        assertEquals("数据错误，请反馈一下吧", ExceptionUtil.ConvertReasonForFailure(new JSONException("x"), "5"));
        // A CommException's message is shown as it is, and a null message falls back to the
        // generic network text.
        assertEquals("账号已存在", ExceptionUtil.ConvertReasonForFailure(new CommException("账号已存在"), "5"));
        assertEquals("网络有问题，请重试", ExceptionUtil.ConvertReasonForFailure(new CommException(null), "5"));
        // Without a product code, a SocketException maps to the connection-failure text that the
        // register screens toast.
        assertEquals("网络连接失败，请重试。", ExceptionUtil.ConvertReasonForFailure(new SocketException()));
        assertEquals("账号已存在", ExceptionUtil.ConvertReasonForFailure(new CommException("账号已存在")));
    }

    @Test
    public void noThreadImageCacheKeepsPicturesOnly() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            // The query string is not part of the path, so /pic.png?v=2 still counts as found.
            boolean found = ex.getRequestURI().getPath().equals("/pic.png");
            // Declares a 4-byte body for both 200 and 404 and sends the headers straight away.
            ex.sendResponseHeaders(found ? 200 : 404, 4);
            try {
                rest.await();                           // the body comes after the headers
            } catch (InterruptedException e) {
            }
            ex.getResponseBody().write(new byte[] { 1, 2, 3, 4 });
            ex.close();
        });
        local.start();
        try {
            NoThreadDownImageUtils down = NoThreadDownImageUtils.getDefaultInstance();
            String base = "http://127.0.0.1:" + local.getAddress().getPort();
            Uri pic = Uri.parse(base + "/pic.png?v=2");
            // The request blocks until the body arrives, so it runs on its own thread.
            Thread t = new Thread(() -> down.requestImage(pic));
            t.start();
            // Polls up to 100 times at 50 ms, 5 s in all, for the download to be marked in flight.
            for (int i = 0; i < 100 && !down.isRequestDown(pic); i++) {
                Thread.sleep(50);
            }
            assertTrue(down.isRequestDown(pic));
            // Releases the body so the download can finish.
            rest.countDown();
            t.join(10000);
            assertTrue(down.exists(pic));
            // The in-flight mark is removed once the download ends.
            assertFalse(down.isRequestDown(pic));

            Uri missing = Uri.parse(base + "/none.png");
            // The latch is already open, so this 404 completes at once on the test thread.
            down.requestImage(missing);
            // A non-200 response is not cached, even though it had a body.
            assertFalse(down.exists(missing));
        } finally {
            // Also opens the latch when an assertion fails early, so no handler thread stays
            // blocked when the server stops.
            rest.countDown();
            local.stop(0);
        }
    }
}
