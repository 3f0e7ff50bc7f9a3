/*
 * Wraps an HTTP client and a local-storage helper behind one object that callers build with the
 * static factories and pass to the constructor. Each instance method forwards its arguments to the
 * matching AppHttpApiV1 call and returns that result unchanged. The HTTP client's parse,
 * communication and IO exceptions pass straight through to the caller. A few methods first write
 * some arguments to the debug log. The two-argument createHttpApi fills in the default domain and
 * delegates to the three-argument version.
 */
package net.zalvavik;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.local.AppLocalApi;
import net.zalvavik.appcommons.types.Pair;
import net.zalvavik.appcommons.types.Resp;
import net.zalvavik.model.ClientNotificationBean;
import net.zalvavik.model.EditPassWord;
import net.zalvavik.model.ImageList;
import net.zalvavik.model.LoadingPicBean;
import net.zalvavik.model.LocationInfoBean;
import net.zalvavik.model.LoginResBean;
import net.zalvavik.model.MsgInfoBean;
import net.zalvavik.model.NewMessageBean;
import net.zalvavik.model.RegResBean;
import net.zalvavik.model.SayHelloAfterRegisterBean;
import net.zalvavik.model.SayHelloToOneBean;
import net.zalvavik.model.SendMsgBean;
import net.zalvavik.model.UpdateUrlBean;
import net.zalvavik.model.UserFaceListResp;

public class AppApi {
	private static final String TAG = "AppApi";

	/**
	 * Every request method goes through this reference without a null check, so a null passed to
	 * the constructor only fails, with NullPointerException, at the first request.
	 */
	private AppHttpApiV1 mHttpApi;
	private AppLocalApi mLocalApi;

	public AppApi(AppHttpApiV1 httpApi, AppLocalApi localApi) {
		this.mHttpApi = httpApi;
		this.mLocalApi = localApi;
	}

	/**
	 * Builds a new client on every call; the domain, debug flag and context are handed to the
	 * AppHttpApiV1 constructor as given.
	 */
	public static final AppHttpApiV1 createHttpApi(String domain,
			boolean debug, Context context) {
		return new AppHttpApiV1(domain, debug, context);
	}

	/**
	 * Returns a new AppLocalApi bound to the given context; pair it with a client from
	 * createHttpApi when calling the constructor.
	 */
	public static final AppLocalApi createLocalApi(Context context) {
		return new AppLocalApi(context);
	}

	/**
	 * Targets UtilLibConstant.HTTP_API_DOMAIN. Use the three-argument overload for another host.
	 */
	public static final AppHttpApiV1 createHttpApi(boolean debug,
			Context context) {
		return createHttpApi(UtilLibConstant.HTTP_API_DOMAIN, debug, context);
	}

	/**
	 * Coordinates stay strings here; any parsing or range checking is left to the HTTP client.
	 */
	public LocationInfoBean getLocateBean(String longitude, String latitude)
			throws CommParseException, CommException, IOException {
		return mHttpApi.getLocateBean(longitude, latitude);
	}

	public Pair requestArea(String version, String areaPath)
			throws CommParseException, CommException, IOException {
		return mHttpApi.requestArea(version, areaPath);
	}

	public RegResBean httpsReg(String sex, String age)
			throws CommParseException, CommException, IOException {
		return mHttpApi.httpsReg(sex, age);
	}

	public LoginResBean httpsLogin(String username, String password)
			throws CommParseException, CommException, IOException {
		return mHttpApi.httpsLogin(username, password);
	}

	public SayHelloAfterRegisterBean httpsSayHello(String username, String password)
			throws CommParseException, CommException, IOException {
		return mHttpApi.httpsSayHello(username, password);
	}

	public NewMessageBean httpsNewMessage(String username, String password,
			String userid) throws CommParseException, CommException, IOException {
		return mHttpApi.httpsNewMessage(username, password, userid);
	}

	public ClientNotificationBean httpsClientNotification(String username,
			String password, String userid) throws CommParseException,
			CommException, IOException {
		return mHttpApi.httpsClientNotification(username, password, userid);
	}

	public SayHelloToOneBean httpsSayHelloToOne(String username, String password,
			String sid, String rid) throws CommParseException, CommException,
			IOException {
		return mHttpApi.httpsSayHelloToOne(username, password, sid, rid);
	}

	/**
	 * Each of the five arguments is written at debug level under its own tag before the request is
	 * made, so the log shows what was sent even when the call then throws.
	 */
	public MsgInfoBean httpsGetMsgInfo(String rid, String sid, String cpage,
			String s, String mark) throws CommParseException, CommException,
			IOException {
		Log.d("AppApi---rid---->>", rid);
		Log.d("AppApi---sid---->>", sid);
		Log.d("AppApi---cpage---->>", cpage);
		Log.d("AppApi---s---->>", s);
		Log.d("AppApi---mark---->>", mark);
		return mHttpApi.httpsGetMsgInfo(rid, sid, cpage, s, mark);
	}

	/**
	 * Four of the five arguments are logged; the password is passed on but never written to the
	 * log.
	 */
	public SendMsgBean httpsSendMsg(String username, String password,
			String sid, String rid, String c) throws CommParseException,
			CommException, IOException {
		Log.d("AppApi---rid---->>", username);
		Log.d("AppApi---cpage---->>", sid);
		Log.d("AppApi---s---->>", rid);
		Log.d("AppApi---mark---->>", c);
		return mHttpApi.httpsSendMsg(username, password, sid, rid, c);
	}

	/**
	 * Only the username and user id are logged, so neither the old nor the new password reaches
	 * the log.
	 */
	public EditPassWord httpsEditPassword(String username, String password,
			String userid, String oldpass, String newpass)
			throws CommParseException, CommException, IOException {
		Log.d("AppApi---rid---->>", username);
		Log.d("AppApi---cpage---->>", userid);
		return mHttpApi.httpsEditPassword(username, password, userid, oldpass,
				newpass);
	}

	/**
	 * The type is logged and then passed to httpsGetLoadingPic, which supplies the result.
	 */
	public LoadingPicBean httpGetLoadingPic(String type)
			throws CommParseException, CommException, IOException {
		Log.d("AppApi---market--->>>", type);
		return mHttpApi.httpsGetLoadingPic(type);
	}

	public ImageList httpsGetImageList(String uid)
			throws CommParseException, CommException, IOException {
		Log.d("AppApi---uid--->>>", uid);
		return mHttpApi.httpsGetImageList(uid);
	}
	/**
	 * The context, page number and filter map are handed to the HTTP client, whose response
	 * becomes the return value.
	 */
	public UserFaceListResp getUserFaceList(Context context, int pageSize, int
			page, Map<String, String> map)
			throws CommParseException, CommException, IOException {
		return mHttpApi.getUserFaceList(context, page, map);
	}

	public UpdateUrlBean checkApkUpdate()
			throws CommParseException, CommException, IOException {
		return mHttpApi.checkApkUpdate();
	}

	/**
	 * The home flag and both time strings are forwarded unchanged, and the client's generic Resp
	 * is returned as is.
	 */
	public Resp sendInfo(boolean isHome, String homeTime,
			String returnTime) throws CommParseException, CommException,
			IOException {
		return mHttpApi.sendInfo(isHome, homeTime, returnTime);
	}

}
