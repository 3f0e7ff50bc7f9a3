package net.zalvavik.android.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.SocketException;

import net.zalvavik.AppTestRunner;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.appcommons.error.ErrorCode;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void errorCodeParseIntFallsBackToProgramError() {
        assertEquals(200101, ErrorCode.parseInt("200101"));
        assertEquals(ErrorCode.EC_SERVER_PROGRAMS, ErrorCode.parseInt("abc"));
        assertEquals(ErrorCode.EC_SERVER_PROGRAMS, ErrorCode.parseInt(null));
    }

    @Test
    public void failureTextsDependOnProductAndException() {
        assertEquals("系统出问题了，正在抢修", ExceptionUtil.ConvertReasonForFailure(new SocketException(), "5"));
        assertEquals("网络有问题，请重试", ExceptionUtil.ConvertReasonForFailure(new IOException(), "5"));
        assertEquals("数据错误，请反馈一下吧", ExceptionUtil.ConvertReasonForFailure(new JSONException("x"), "5"));
        assertEquals("账号已存在", ExceptionUtil.ConvertReasonForFailure(new CommException("账号已存在"), "5"));
        assertEquals("网络有问题，请重试", ExceptionUtil.ConvertReasonForFailure(new CommException(null), "5"));
        assertEquals("网络连接失败，请重试。", ExceptionUtil.ConvertReasonForFailure(new SocketException()));
        assertEquals("账号已存在", ExceptionUtil.ConvertReasonForFailure(new CommException("账号已存在")));
    }
}
