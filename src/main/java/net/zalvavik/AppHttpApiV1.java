/*
 * Wraps the app's server endpoints. Each public method builds a URL from
 * UtilLibConstant.HTTP_API_DOMAIN plus a path, packs its arguments as name/value pairs and has the
 * shared AbstractHttpApi create a GET or POST. It then runs the request with a parser and casts
 * the parsed result to the method's return type. All of these share the one DefaultHttpClient made
 * in the constructor; only the no-argument checkApkUpdate opens its own HttpURLConnection. The
 * constructor also sets the WebView proxy from the current network type and registers a receiver
 * that does this again on every connectivity change.
 */
package net.zalvavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.commons.CommonApplication;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;
import net.zalvavik.android.lib.util.network.HttpClientUtils;
import net.zalvavik.android.lib.util.network.NetUtils;
import net.zalvavik.android.lib.util.network.NetworkProxy;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.http.json.AbstractHttpApi;
import net.zalvavik.appcommons.types.Pair;
import net.zalvavik.appcommons.types.Resp;
import net.zalvavik.model.ApkUpdateBean;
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
import net.zalvavik.parser.ApkUpdateParser;
import net.zalvavik.parser.AreaMapRespParser;
import net.zalvavik.parser.ClientNotificationParser;
import net.zalvavik.parser.ImageParser;
import net.zalvavik.parser.LoactionDescParser;
import net.zalvavik.parser.LoadingPicParser;
import net.zalvavik.parser.LoginParser;
import net.zalvavik.parser.MsgInfoParser;
import net.zalvavik.parser.NewMessageParser;
import net.zalvavik.parser.OriginalJsonParser;
import net.zalvavik.parser.RegParser;
import net.zalvavik.parser.SayHelloAfterRegister;
import net.zalvavik.parser.SayHelloToOneRegister;
import net.zalvavik.parser.SendEditPassWordParser;
import net.zalvavik.parser.SendMsgParser;
import net.zalvavik.parser.UpdateUrlParser;
import net.zalvavik.parser.UserFaceListParser;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.StringUtil;
import net.zalvavik.utils.WebViewProxySettings;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppHttpApiV1 {

    /**
     * Builds and runs every request except in the no-argument checkApkUpdate; it is assigned once
     * in the constructor and wraps mHttpClient.
     */
    private AbstractHttpApi mHttpApi;

    /**
     * One client for the object's whole life, handed to mHttpApi so every request made through it
     * shares the same connection handling.
     */
    private final DefaultHttpClient mHttpClient;

    /**
     * Used for the network type, the proxy settings, the stored location, device info and string
     * resources.
     */
    private Context mContext;

    /**
     * Order matters: the client must exist before mHttpApi wraps it, and changeProxyParams runs
     * once before the receiver is registered, so the proxy state is set even if no connectivity
     * broadcast ever arrives.
     */
    public AppHttpApiV1(String domain, boolean useOAuth, Context context) {
        mContext = context;
        mHttpClient = HttpClientUtils.createHttpClient();
        if(useOAuth){
            mHttpApi = new HttpApiWithAuth(mHttpClient, mContext);
        }else{
            mHttpApi = new HttpApiWithAuth(mHttpClient, mContext);
        }
        changeProxyParams();
        new ConnectivityBroadcastReceiver().register(context);
    }

    /**
     * Stores the current network type name in NetworkProxy, then switches on what NetworkProxy
     * reports back. The four WAP APNs turn the WebView default proxy on, and every other value
     * clears it. Moving from a WAP APN to any other network therefore removes a proxy set earlier.
     */
    private void changeProxyParams() {
        String typeName = NetUtils.getNetType(mContext);
        NetworkProxy.setApn(typeName);
        switch (NetworkProxy.getApn()) {
            // APN types that need the proxy
            case NetworkProxy.APN_CMWAP:
            case NetworkProxy.APN_UNIWAP:
            case NetworkProxy.APN_CTWAP:
            case NetworkProxy.APN_3GWAP:
                WebViewProxySettings.setDefaultProxy(mContext);
                break;
            default:
                WebViewProxySettings.cancelProxy(mContext);
                break;
        }

    }

    /**
     * Null or empty input gives ""; anything else is trimmed, so " 12.5 " gives "12.5". A
     * whitespace-only "  " passes the emptiness check and also ends as "" after trim.
     */
    private String nvl(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.trim();
    }

    /**
     * Non-static inner class, so onReceive can call this instance's changeProxyParams and update
     * the proxy for the same context.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Checks the action again even though the filter only holds this one, so any other
            // intent delivered to the receiver is ignored.
            if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                return;
            }

            // Catches and prints every exception, so a failure in proxy detection does not escape
            // onReceive, which runs on the main thread for a receiver registered this way.
            try {
                // 识别代理
                changeProxyParams();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Called once from the constructor with the same context it was given.
         */
        public void register(Context context) {

            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this, filter);
        }

    }

    /**
     * Both coordinates go through nvl, so a null or blank value is sent as an empty parameter
     * rather than failing.
     */
    public LocationInfoBean getLocateBean(String lon, String lat)
            throws CommParseException, CommException, IOException {
        String url = UtilLibConstant.HTTP_API_DOMAIN + "unity/locate";

        BasicNameValuePair[] params = {
                new BasicNameValuePair("lon", nvl(lon)),
                new BasicNameValuePair("lat", nvl(lat))};

        HttpGet request = mHttpApi.createHttpGet(url, params);

        return (LocationInfoBean) mHttpApi.doHttpRequest(request,
                new LoactionDescParser());
    }

    /**
     * Both arguments are concatenated straight into the path, so "3" and "bj" give
     * info/city/1/3/bj, and a null argument becomes the text null in the path.
     */
    public Pair requestArea(String areaVer, String cityDir)
            throws CommParseException, CommException, IOException {
        String url = UtilLibConstant.HTTP_API_DOMAIN + "info/city/1/" + areaVer + "/"
                + cityDir;
        HttpGet request = mHttpApi.createHttpGet(url);
        return (Pair) mHttpApi.doHttpRequest(request,
                new AreaMapRespParser());
    }
	
    //新用户自动注册
	public RegResBean httpsReg(String sex,String age)
	        throws CommParseException, CommException, IOException {
		// The channel is URL-encoded with UTF-8 here. If CommonApplication.sChannelId is null,
		// URLEncoder.encode throws NullPointerException before any request is made. lat and lon
		// come from the location PersistentUtils holds for mContext, not from arguments.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "reg/";
		BasicNameValuePair[] params = {
		        new BasicNameValuePair("sex", sex),
		        new BasicNameValuePair("age", age),
		        new BasicNameValuePair("channel", URLEncoder.encode(CommonApplication.sChannelId,"utf-8")),
		        new BasicNameValuePair("lat", PersistentUtils.getLocationLat(mContext)),
		        new BasicNameValuePair("lon", PersistentUtils.getLocationLon(mContext))};
		
		HttpGet request = mHttpApi.createHttpGet(url, params);
		RegResBean res = (RegResBean) mHttpApi.doHttpRequest(request,
		        new RegParser());
		return res;
	}
	
	//登录系统
	public LoginResBean httpsLogin(String username,String password)throws CommParseException, CommException, IOException{
		// Username and password are added unchanged as parameters, with no nvl or encoding done in
		// this class.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "login/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		LoginResBean res = (LoginResBean) mHttpApi.doHttpRequest(request,
		       new LoginParser());
		return res;
		
	}

	//注册打招呼
	 public SayHelloAfterRegisterBean httpsSayHello(String username, String password) throws CommParseException, CommException, IOException {
		// Sends the same two parameters as httpsLogin but to a different path, and reads the
		// response with SayHelloAfterRegister.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "vnication/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		SayHelloAfterRegisterBean sh = (SayHelloAfterRegisterBean) mHttpApi.doHttpRequest(request,
		       new SayHelloAfterRegister());
		
		return sh;
	}
    //查询新消息
	 public NewMessageBean httpsNewMessage(String username, String password,String userid) throws CommParseException, CommException, IOException {
		// Takes the same three parameters as httpsClientNotification; the two differ only in path
		// and parser.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "messagecount/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("userid", userid)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		NewMessageBean nm = (NewMessageBean) mHttpApi.doHttpRequest(request,
		       new NewMessageParser());
		
		return nm;
}    
	//客户端新消息
	 public ClientNotificationBean httpsClientNotification(String username, String password,String userid) throws CommParseException, CommException, IOException {
		String url = UtilLibConstant.HTTP_API_DOMAIN + "messagecount_new.jsp";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("userid", userid)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		ClientNotificationBean nm = (ClientNotificationBean) mHttpApi.doHttpRequest(request,
		       new ClientNotificationParser());
		
		return nm;
}    
	 //打招呼一个人
	 public SayHelloToOneBean httpsSayHelloToOne(String username, String password,String sid,String rid) throws CommParseException, CommException, IOException {
		// Sends the credentials along with sid and rid, and reads the reply with
		// SayHelloToOneRegister.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "call/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("sid", sid),
				new BasicNameValuePair("rid", rid)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		SayHelloToOneBean sh2One = (SayHelloToOneBean) mHttpApi.doHttpRequest(request,
		       new SayHelloToOneRegister());
		
		return sh2One;
		}
	
	 //查询消息详细
	 public MsgInfoBean httpsGetMsgInfo(String rid, String sid,String cpage, String s,String mark) throws CommParseException, CommException, IOException {
		// Sends no credentials, only the five arguments as given.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "messages_detail_new.jsp";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("rid", rid),
				new BasicNameValuePair("sid", sid),
				new BasicNameValuePair("cpage", cpage),
				new BasicNameValuePair("s", s),
				new BasicNameValuePair("mark", mark)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		MsgInfoBean mif = (MsgInfoBean) mHttpApi.doHttpRequest(request,
		       new MsgInfoParser());
		
		return mif;
	}
	 
	//发送消息 
	 public SendMsgBean httpsSendMsg(String username, String password,String sid,String rid,String c) throws CommParseException, CommException, IOException {
		String url = UtilLibConstant.HTTP_API_DOMAIN + "sendmessage/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("sid", sid),
				new BasicNameValuePair("rid", rid),
				new BasicNameValuePair("c", c)};
		// One of the two methods here that build a POST instead of a GET; the other is
		// httpsEditPassword.
		HttpPost request = mHttpApi.createHttpPost(url, params);
		SendMsgBean smb = (SendMsgBean) mHttpApi.doHttpRequest(request,
		       new SendMsgParser());
		
		return smb;		
		
	}
	 //修改密码
	public EditPassWord httpsEditPassword(String username, String password,String userid,String oldpass,String newpass) throws CommParseException, CommException, IOException {
		String url = UtilLibConstant.HTTP_API_DOMAIN + "editpassword.jsp";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("userid", userid),
				new BasicNameValuePair("oldpass", oldpass),
				new BasicNameValuePair("newpass", newpass)};
		// Built as a POST like httpsSendMsg, and carries both the old and new password along with
		// the current credentials.
		HttpPost request = mHttpApi.createHttpPost(url, params);
		EditPassWord smb = (EditPassWord) mHttpApi.doHttpRequest(request,
		       new SendEditPassWordParser());
		
		return smb;	
	}
	//加载页获取图片
	public LoadingPicBean httpsGetLoadingPic(String market)throws CommParseException, CommException, IOException{
		// The market argument is sent as-is, and LoadingPicParser turns the reply into a
		// LoadingPicBean.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "loading/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("market", market)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		LoadingPicBean lpb = (LoadingPicBean) mHttpApi.doHttpRequest(request,
		       new LoadingPicParser());
		
		return lpb;		
	
	}
	//信息中图片获取
	public ImageList httpsGetImageList(String uid)throws CommParseException, CommException, IOException{
		// Fetches the image list for the given uid, parsed by ImageParser into an ImageList.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "otherinfopics/";
		BasicNameValuePair[] params = {
				new BasicNameValuePair("uid", uid)};
		HttpGet request = mHttpApi.createHttpGet(url, params);
		ImageList lpb = (ImageList) mHttpApi.doHttpRequest(request,
		       new ImageParser());
		
		return lpb;		
	
	}
	//获取用户列表
	public UserFaceListResp getUserFaceList(Context context, int cpage, Map<String,String> paramMap) throws CommParseException,
    CommException, IOException {
        // paramMap must not be null, because get is called on it directly. A missing "city" or
        // "userid" key sends a null value. cpage is turned into text by concatenation, so 2
        // becomes "2".
        String url = UtilLibConstant.HTTP_API_DOMAIN + "userlist/";
        BasicNameValuePair[] params = {
        		new BasicNameValuePair("cpage", cpage+""),
                new BasicNameValuePair("city", paramMap.get("city")),
        		new BasicNameValuePair("userid", paramMap.get("userid"))
        		};
        System.out.println(paramMap.get("userid"));
        HttpGet request = mHttpApi.createHttpGet(url, params);
        return (UserFaceListResp) mHttpApi.doHttpRequest(request,new UserFaceListParser());
}
	//检查apk更新
	public ApkUpdateBean checkApkUpdate(String versionnumber,String productorid,String channelid) throws CommParseException,
			 CommException, IOException {
		// ua joins manufacturer and model with "#", so "X" and "Y" give "X#Y". Build.VERSION.SDK
		// is the SDK level as a string.
		BasicNameValuePair[] basicParams = {
		        new BasicNameValuePair("ua", StringUtil.nvl(Build.MANUFACTURER+"#"+Build.MODEL)),
		        new BasicNameValuePair("ver", StringUtil.nvl(Build.VERSION.RELEASE)),
		        new BasicNameValuePair("sdkver", StringUtil.nvl(Build.VERSION.SDK))
		};
		// The path segments are, in order, version number, product id and channel id, each passed
		// through StringUtil.nvl.
		String url = UtilLibConstant.HTTP_API_DOMAIN + "info/productor/"+StringUtil.nvl(versionnumber)+"/"+StringUtil.nvl(productorid)+"/"+StringUtil.nvl(channelid);
		
		HttpGet request = mHttpApi.createHttpGet(url, basicParams);

		return (ApkUpdateBean) mHttpApi.doHttpRequest(request,new ApkUpdateParser());
	
    }

	/**
	 * Reports device and app details along with the home and return times. Each value starts as
	 * "-1" and keeps it if its lookup throws, so one failing lookup does not stop the report. A
	 * lookup that returns null instead of throwing replaces the "-1" with null.
	 */
	public Resp sendInfo(boolean isHome,String hometime,String returntime) throws CommParseException,
	    CommException, IOException {
	    
	    // Fixed at 13 slots, and indexes 0 to 12 are all filled below. Adding a field means
	    // raising this size, or the extra assignment throws ArrayIndexOutOfBoundsException.
	    BasicNameValuePair[] basicParams = new BasicNameValuePair[13];
	    
	    String ua = "-1";
	    try{
	    	ua = Build.MODEL;
	    }catch(Exception e){
	    	
	    }
	    
	    String osv = "-1";
	    
	    try{
	    	osv = Build.VERSION.RELEASE;
	    }catch(Exception e){
	    	
	    }
	    
	    String ver="-1";
	    
	    try{
	    	ver = CommonApplication.sVersion;
	    }catch(Exception e){
	    	
	    }
	    
	    String netType = "-1";
	    
	    try {
			netType = NetUtils.getNetType(mContext);
		} catch (Exception e) {
		}
	    
	    String productId = "-1";
	    try{
	    	// The product id is read from the string resource dumpcatcher_product_id.
	    	productId = mContext.getResources().getString(R.string.dumpcatcher_product_id);
	    }catch(Exception e){
	    	
	    }
	    
	    String channelId = "-1";
	    try{
	    	channelId = CommonApplication.sChannelId;
	    }catch(Exception e){
	    	
	    }
	    
	    String device = "-1";
	    try {
			device = DeviceInfoUtils.getPhoneType(mContext);
		} catch (Exception e) {
		}
	    
	    String simOperator ="-1";
	    try {
			simOperator = DeviceInfoUtils.getSimOperatorType(mContext);
		} catch (Exception e) {
		}
	    
	    String mac = "-1";
	    try {
			mac = DeviceInfoUtils.getMacAddress(mContext);
		} catch (Exception e) {
		}
	    
		basicParams[0] = new BasicNameValuePair("productid", StringUtil.nvl(productId));
		basicParams[1] = new BasicNameValuePair("v", StringUtil.nvl(ver));
		// ua, osv, apn, m, mid and simop are URL-encoded with UTF-8 here; productid, v and channel
		// are added without encoding.
		basicParams[2] = new BasicNameValuePair("ua", StringUtil.nvl(URLEncoder.encode(ua,"utf-8")));
		basicParams[3] = new BasicNameValuePair("os", "android");
		basicParams[4] = new BasicNameValuePair("osv", StringUtil.nvl(URLEncoder.encode(osv,"utf-8")));
		basicParams[5] = new BasicNameValuePair("channel", StringUtil.nvl(channelId));
		// netType is the only value passed through StringUtil.nvl before it is encoded as well as
		// after.
		basicParams[6] = new BasicNameValuePair("apn", StringUtil.nvl(URLEncoder.encode(StringUtil.nvl(netType),"utf-8")));
		basicParams[7] = new BasicNameValuePair("m", StringUtil.nvl(URLEncoder.encode(mac,"utf-8")));
		basicParams[8] = new BasicNameValuePair("mid", StringUtil.nvl(URLEncoder.encode(device,"utf-8")));
		basicParams[9] = new BasicNameValuePair("simop", StringUtil.nvl(URLEncoder.encode(simOperator,"utf-8")));
		// Holds "home" when isHome is true; otherwise the pair carries a null value.
		basicParams[10]= new BasicNameValuePair("sendtime",isHome?"home":null);
		basicParams[11]= new BasicNameValuePair("hometime",hometime);
		basicParams[12]= new BasicNameValuePair("returntime",returntime);
		String url = UtilLibConstant.HTTP_API_DOMAIN + "app/addanalysis/";
		HttpGet request = mHttpApi.createHttpGet(url, basicParams);
	    return (Resp) mHttpApi.doHttpRequest(request, new OriginalJsonParser());
	}

	/**
	 * Bypasses mHttpApi and the shared client, building its own query string from the encoded
	 * channel and version. A null sChannelId or sVersion makes URLEncoder.encode throw
	 * NullPointerException before any connection is opened.
	 */
	public UpdateUrlBean checkApkUpdate() throws CommParseException, CommException, IOException {
		UpdateUrlBean bean = null;	   
		String url = UtilLibConstant.HTTP_API_DOMAIN + "appupdate/?channel="+ URLEncoder.encode(CommonApplication.sChannelId,"utf-8")+"&v="+URLEncoder.encode(CommonApplication.sVersion,"utf-8");
		URL urls = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
		conn.setRequestMethod("GET");
		// Only the connect timeout is set, at 5000 milliseconds.
		conn.setConnectTimeout(5000);
		int code = conn.getResponseCode();
		JSONObject jsonObj = null;
		// Only a 200 response is read; any other status leaves bean null, and so does a null input
		// stream.
		if(200 == code){
			InputStream is = conn.getInputStream();
			if(is!=null){
				StringBuilder sb = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
					String line = "";
					// readLine strips line terminators, so the lines are joined with nothing
					// between them before the JSON is parsed.
					while((line= reader.readLine())!=null){
						sb.append(line);
					}
					jsonObj = new JSONObject(sb.toString().trim());
					UpdateUrlParser parser = new UpdateUrlParser();
					bean = parser.parse(jsonObj);
				} catch ( Exception e) {
					throw new CommParseException(e.toString());
				} finally {
					is.close();
				}
				
			}
		}
		// Reached on both the 200 and non-200 paths when nothing was thrown; bean is non-null only
		// if UpdateUrlParser returned an object.
		conn.disconnect();
	    return bean;
	}
}
