/*
 * Pairs an integer error code with a user-facing description for client and server interaction.
 * Negative codes are client-side, 1 to 4 are network faults, and six-digit codes are results
 * reported by the server. The one-argument constructor picks a Chinese description for a fixed set
 * of codes and a generic unknown-error text otherwise, while the two-argument constructor keeps
 * the given message. parseInt turns a server code string into an int, with EC_SERVER_PROGRAMS as
 * the fallback.
 */
package net.zalvavik.appcommons.error;

import net.zalvavik.android.lib.util.commons.LogUtil;
import net.zalvavik.dumpcatcher.logging.Log;

/**
 *
 * @function 与服务器交互时 错误代码的定义
 */

public class ErrorCode {
	private static final String TAG = LogUtil.makeLogTag(ErrorCode.class);
	
	public static final int EC_UNKNOWN = -1;
	public static final int EC_OK = 0;
	
	/**
	 * The public no-argument constructor leaves EC_OK with an empty description.
	 */
	public int errCode = EC_OK;
	public String description = "";
	
	// 客户端错误代码.
	/**
	 * 标题或内容太长的错误.
	 */
	public static final int EC_CLIENT_INPUT_OVERSIZE = -2;
	public static final int EC_CLIENT_EMPTY_NAME_PASS = -3;
	public static final int EC_CLIENT_PARAMS = -4;
	/**
	 * 上传的图片过大.
	 */
	public static final int EC_CLIENT_PICTURE_OVERSIZE = -5;

	// 网络通信错误代码.
	public static final int EC_SERVER_NETWORK = 1;
	public static final int EC_SERVER_RESPONSE_OVERSIZE = 2;
	/**
	 * session is invalid
	 */
	public static final int EC_SERVER_INVALID_SESSION = 3;
	/**
	 * Airplane mode is on.
	 */
	public static final int EC_SERVER_AIRPLANE_ON = 4;
	/*
	 * 程序代码异常
	 */
	public static final int EC_SERVER_PROGRAMS = 100001;
	/*
	 * 网络异常
	 */
	public static final int EC_SERVER_NET_EXCEPTION = 200114;
	/*
	 * 服务器返回没有数据
	 */
	public static final int EC_SERVER_NODATA = 200001;
	/**
	 * 先发没有数据的包，上行版本号等于服务器上版本号，因此数据没有更新数据
	 */
	public static final int EC_SERVER_SAMEVERSION = 200002;
	/*
	 * 返回服务器返回的数据行数为零
	 */
	public static final int EC_SERVER_ZEROLENGTH = 200003;
	/*
	 * 服务器端查询， 结果为空
	 */
	public static final int EC_SERVER_NULL = 200004;
	/*
	 * 密码不正确
	 */
	public static final int EC_SERVER_WRONG_PASSWORD = 200101;
	/*
	 * 没有登录权限
	 */
	public static final int EC_SERVER_NOPERMISION_LOGIN = 200102;
	/*
	 * 没有积分
	 */
	public static final int EC_SERVER_NOCREDIT = 200103;
	/*
	 * 没有操作权限
	 */
	public static final int EC_SERVER_NOPERMISION_OPERATION = 200104;
	/*
	 * 系统错误
	 */
	public static final int EC_SERVER_SYSTEMWRONG = 200105;
	/*
	 * 注册失败
	 */
	public static final int EC_SERVER_FAILTURE_REGISTER = 200106;
	/*
	 * 密码长度错误
	 */
	public static final int EC_SERVER_PASSWORD_LENGTH = 200107;

	/*
	 * 验证数据错误
	 */
	public static final int EC_SERVER_PASSWORD_CHECK = 200108;

	/*
	 * 更改失败
	 */
	public static final int EC_SERVER_PASSWORD_MODIFY = 200109;

	/*
	 * 密码为空
	 */
	public static final int EC_SERVER_PASSWORD_NULL = 200110;
	/*
	 * 数据返回为空
	 */
	public static final int EC_SERVER_DATA_NULL = 200111;
	/*
	 * 参数不全
	 */
	public static final int EC_SERVER_PARAMETER_NULL = 200112;
	/*
	 * 用户不存在
	 */
	public static final int EC_SERVER_USER_NOTEXIST = 200113;
	/*
	 * 未执行操作
	 */
	public static final int EC_SERVER_DATA_OPERATION_FAILTURE = 200115;
	/**
	 * the request is timeout.
	 */
	public static final int EC_SERVER_TIME_OUT = 200116;
	
	public ErrorCode() {
		
	}
	
	/**
	 * Package-private. Codes without a case here, such as EC_OK, EC_UNKNOWN and most 2001xx server
	 * codes, get the unknown-error description.
	 */
	ErrorCode(int errCode) {
		this.errCode = errCode;
		switch (errCode) {
			case EC_SERVER_NETWORK: {
				description = "网络传输错误，请重试！"; 
				break;
			}
			
			case EC_SERVER_RESPONSE_OVERSIZE: {
				description = "返回数据过大！";
				break;
			}
			
			case EC_SERVER_INVALID_SESSION: {
				description = "连接已失效，请重新登录！";
				break;
			}
			
			case EC_SERVER_AIRPLANE_ON: {
				description = "网络不可用！";
				break;
			}
			
			case EC_SERVER_PROGRAMS: {
				description = "程序代码异常！";
				break;
			}
			
			case EC_SERVER_NODATA: {
				description = "没有该数据！";
				break;
			}
			
			case EC_SERVER_SAMEVERSION: {
				description = "有数据，因为版本号相同不需要更新！";
				break;
			}
			
			case EC_CLIENT_EMPTY_NAME_PASS : {
				description = "用户名和密码不能为空！";
				break;
			}
			
			case EC_CLIENT_INPUT_OVERSIZE: {
				description = "发送内容过大！"; 
				break;
			}
			
			case EC_CLIENT_PICTURE_OVERSIZE: {
				description = "上传图片过大！";
				break;
			}
			
			case EC_CLIENT_PARAMS: {
				description = "输入参数有误！";
				break;
			}
			
			// For example, 200101 or 0 ends here.
			default : {
				description = "未知错误！";
			}
		}
	}
	
	/**
	 * The message is stored exactly as given, so text supplied by the server replaces the built-in
	 * descriptions.
	 */
	ErrorCode(int errCode, String errorMsg) {
		this.errCode = errCode;
		this.description = errorMsg;
	}
	
	public static int parseInt(String infoCode) {
		// Null or non-numeric input such as "abc" makes Integer.parseInt throw, so after logging
		// this value, 100001, is returned. An input of "200101" returns 200101.
		int nInfoCode = EC_SERVER_PROGRAMS;
		try {
			nInfoCode = Integer.parseInt(infoCode);
		} catch (NumberFormatException e) {
			// Concatenation turns a null exception message into the text "null" before it is
			// logged.
			Log.e(TAG, e.getMessage() + "");
		}
		
		return nInfoCode;
	}
}
