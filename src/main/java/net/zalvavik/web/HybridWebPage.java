/*
 * Wraps a MyWebView for pages that mix HTML5 and native code. The constructor turns on JavaScript
 * and registers a JsObject under the name "stub". loadUrl refreshes the app info cookies and
 * records the target in mPageUrl. JsObject methods, called from page scripts, check mPageUrl
 * through isAppPage before they read or write SharedPreferences, return environment JSON, or
 * forward a JSON request through doClient to WebActionManager. The page URL is written by loading
 * calls and read by JS calls on another thread, hence the volatile field; subclasses supply the
 * loading indicator.
 */
package net.zalvavik.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import net.zalvavik.android.lib.util.commons.CommonApplication;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 存在h5与纯java代码同时存在的网页：包含纯h5交互与混合java交互 h5页就用这个
 *
 */

public abstract class HybridWebPage {
    protected MyWebView mWebView;

    private final Context mContext;

    public WebSettings mWebSettings;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the page must be
     * built on a thread that has one. This is the handler doClient passes on.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by loadUrl on every call, including calls with an empty URL.
     */
    public boolean mIsShowloading;

    public static final String TAG = HybridWebPage.class.getSimpleName();


    /**
     * Passed unchanged to WebActionManager with every jsCallMethod request.
     */
    private final WebActionCallBack mWebCallBack;

    /**
     * 当前加载的页面地址（页面内跳转时由页面开始加载的回调更新）；JS接口只为应用自己的页面
     * （assets与应用服务器）服务。JS接口在后台线程调用，故不能用WebView.getUrl()
     */
    protected volatile String mPageUrl;

    public static final int TIME_OUT = 45 * 1000;  

    /**
     * 页面临时表的文件名前缀，使页面的表与应用自己的配置文件分开
     */
    private static final String TEMP_TABLE_PREFIX = "temp_";


    /**
     * 整个JS交互所依赖的java对象，万不可修改JS对象的名字
     */
    class JsObject {

        /**
         * 面向javascript的接口方法，以JSON字符串为参数，调用本地接口
         *
         * @param object JSON字符串
         */
        @JavascriptInterface
        public void jsCallMethod(String object) {

            // Requests from pages outside the app's own origins are dropped with no error returned
            // to the script.
            if (isAppPage()) {
                doClient(object);
            }

        }

        @JavascriptInterface
        public void tempPut(String tableName, String key, String val) {
            if (!isAppPage()) {
                return;
            }

            // Example: tableName "cart" opens the preference file "temp_cart".
            SharedPreferences preferences = getContext().getSharedPreferences(
                    TEMP_TABLE_PREFIX + tableName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, val);
            // commit writes synchronously before returning, so a tempGet issued right after sees
            // the value.
            editor.commit();
        }


        /**
         * 获得对应临时表里值
         *
         * @param tableName
         * @param key
         * @return
         */
        @JavascriptInterface
        public String tempGet(String tableName, String key) {
            if (!isAppPage()) {
                return "";
            }

            SharedPreferences preferences = getContext().getSharedPreferences(
                    TEMP_TABLE_PREFIX + tableName, Context.MODE_PRIVATE);
            // A missing key and a missing table both give "".
            return preferences.getString(key, "");
        }

        @JavascriptInterface
        public void tempDel(String key) {

        }


        /**
         * 获得本地存储里的值
         *
         * @param key
         * @return
         */
        @JavascriptInterface
        public String localGet(String key) {
            if (!isAppPage()) {
                return "";
            }
            // localGet and localPut share the unprefixed file "zalvavik.net", so keys written here
            // sit beside whatever else the app keeps in that file.
            SharedPreferences preferences = getContext().getSharedPreferences(
                    "zalvavik.net", Context.MODE_PRIVATE);
            return preferences.getString(key, "");
        }

        /**
         * 放入对应值到本地
         *
         * @param key
         * @param val
         */
        @JavascriptInterface
        public void localPut(String key, String val) {
            if (!isAppPage()) {
                return;
            }

            SharedPreferences preferences = getContext().getSharedPreferences(
                    "zalvavik.net", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, val);
            editor.commit();

        }



        /**
         * 面向javascript的接口方法，空实现
         *
         * @param type 消息type
         */
        @JavascriptInterface
        public void postEvent(String type) {
            return;
        }

        /**
         * 面向javascript的接口方法，空实现
         *
         * @param note 提示信息的内容
         * @param time 展示的时间
         */
        @JavascriptInterface
        public void showNote(String note, int time) {
            return;
        }




        @JavascriptInterface
        public boolean isFreshing() {
            return false;
        }


        /**
         * 获取信息总数
         *
         * @return
         */
        @JavascriptInterface
        public int getMessageTotalCount() {
            return 0;
        }

        /**
         * 获取未读信息的总数
         *
         * @return
         */
        @JavascriptInterface
        public int getMsgCount() {
            return 0;
        }


        /**
         * 面向javascript的接口方法，空实现
         *
         * @param s
         */
        @JavascriptInterface
        public void onSayHello(String s) {
            return;
        }

        /**
         * 获取环境信息
         *
         * @return
         */
        @JavascriptInterface
        public String getEnv(String name) {
            // Only "uid" and "api" are answered; any other name, or a caller page outside the app,
            // gets "".
            if (!isAppPage()) {
                return "";
            } else if (name.equals("uid")) {
                return PersistentUtils.getUserId(mContext);
            } else if (name.equals("api")) {
                return UtilLibConstant.HTTP_API_DOMAIN;
            } else {
                return "";
            }
        }

        /**
         * 获取邮件列表
         *
         * @param preId
         * @param size
         * @param c
         * @return
         */
        @JavascriptInterface
        public String getMailList(String preId, int size, int c) {
            return "";
        }

        /**
         * 获取邮件
         *
         * @param preId
         * @param size
         * @param receiverId
         * @return
         */
        @JavascriptInterface
        public String getMails(String preId, int size, long receiverId) {
            return "";
        }

        /**
         * 获取未读邮件
         *
         * @param receiverId
         * @return
         */
        @JavascriptInterface
        public String getNum2(long receiverId) {
            return "";
        }

        /**
         * 空实现
         *
         * @param receiverId
         * @return
         */
        @JavascriptInterface
        public String showPage(long receiverId) {
            return "";
        }

        /**
         * 获得未读新邮件
         *
         * @return
         */
        @JavascriptInterface
        public String getUnreadMailListNum(long num) {
            return "";
        }

        /**
         * 跳转到设置
         *
         * @return
         */
        @JavascriptInterface
        public String switch2Setting() {
            return "";
        }

        /**
         * 返回JS环境信息
         *
         * @return
         */
        @JavascriptInterface
        public String jsCallMethodInfo() {

            // Pages outside the app get "" instead of the environment JSON.
            return isAppPage() ? returnToJs() : "";
        }
    }

    ;

    /**
     * @param context
     * @param view
     * @param actionCallback
     */
    public HybridWebPage(Context context, MyWebView view, WebActionCallBack actionCallback) {
        // Fields are assigned first because mWebView is used by the settings calls right after.
        this.mContext = context;
        this.mWebCallBack = actionCallback;
        this.mWebView = view;

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // Pages reach these methods through the global object stub, for example
        // stub.jsCallMethod(json). Only methods marked @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JsObject(), "stub");

    }

    public Context getContext() {
        return mContext;
    }

    public MyWebView getWebView() {
        return this.mWebView;
    }

    /**
     * 加载URL
     *
     * @param url
     * @param showLoading
     */
    @SuppressWarnings("deprecation")
    public void loadUrl(String url, boolean showLoading) {
        // Recorded even when the URL is empty and nothing loads.
        this.mIsShowloading = showLoading;
        try {
            // A null or empty URL is ignored: no cookies are written and mPageUrl keeps the
            // previous page.
            if (!TextUtils.isEmpty(url)) {
                // 必须在此处刷新各个环境信息
                mWebView.pageUp(true);
                // Cookies are written before loading, so the first request of the new page already
                // carries the current device and location fields.
                CookiesManager.saveAppInfoCookies(mContext);
                // Set before the load starts, so JS calls from the new page pass isAppPage.
                mPageUrl = url;
                this.mWebView.loadUrl(url, CookiesManager.createHeader(mContext));
              
            }
        } catch (Exception e) {
            // Exceptions are only logged at debug level, and the caller gets no signal that the
            // load failed.
            Log.d(TAG, "HybridWebPage loadUrl exception mag:" + e.getMessage());
        }
    }

    /**
     * Skips the pageUp, the cookie refresh and the extra header that loadUrl adds; only mPageUrl
     * is updated.
     */
    public void directLoadUrl(String url) {
        mPageUrl = url;
        this.mWebView.loadUrl(url);
    }

    public boolean webCanGoBack() {
        return this.mWebView.canGoBack();
    }

    public void webGoBack() {
        this.mWebView.goBack();
    }

    public void clearCahe(boolean includeDiskFiles) {
        this.mWebView.clearCache(includeDiskFiles);
    }

    public void loadData(String data, String mimeType, String encoding) {
        // Inline data has no URL, so clearing mPageUrl makes isAppPage false and every guarded JS
        // call is refused while this content shows.
        mPageUrl = null;
        mWebView.loadData(data, mimeType, encoding);
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    /**
     * 当前页面是否应用自己的页面：assets里的页面或应用服务器上的页面
     */
    private boolean isAppPage() {
        String url = mPageUrl;
        return url != null && (url.startsWith("file:///android_asset/")
                || url.startsWith(UtilLibConstant.HTTP_API_DOMAIN));
    }

    public abstract void showRequestLoading();

    public abstract void hideRequestLoading();

    /**
     * 返回JS环境
     *
     * @return
     */
    private String returnToJs() {
        // Values are put in order. A JSONException stops at the failing key, and the keys already
        // added are still returned. w and h come from Utility's display size.
        JSONObject jsonBean = new JSONObject();
        try {
            jsonBean.put("lat", PersistentUtils.getLocationLat(mContext));
            jsonBean.put("lon", PersistentUtils.getLocationLon(mContext));
            jsonBean.put("cityId", PersistentUtils.getCityId(mContext));
            jsonBean.put("cityName", PersistentUtils.getCityName(mContext));
            jsonBean.put("cityDir", PersistentUtils.getCityDir(mContext));
            jsonBean.put("userName", PersistentUtils.getUsername(mContext));
            jsonBean.put("pwd", PersistentUtils.getPwd(mContext));
            jsonBean.put("userId", PersistentUtils.getUserId(mContext));
            jsonBean.put("seemeName", PersistentUtils.getSeemename(mContext));
            jsonBean.put("seemeId", PersistentUtils.getSeemeid(mContext));
            jsonBean.put("imei", DeviceInfoUtils.getImei(mContext));
            jsonBean.put("sVersion", CommonApplication.sVersion);
            jsonBean.put("systemVersion", Build.VERSION.RELEASE);
            jsonBean.put("channelId", CommonApplication.sChannelId);
            jsonBean.put("w", Utility.getDisplayWidth(getContext()));
            jsonBean.put("h", Utility.getDisplayHeight(getContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBean.toString();
    }

    /**
     * 处理从网页发过来的各种请求
     *
     * @param jsonString
     */
    public void doClient(String jsonString) {
        // Forwards the raw JSON string with this page's context, handler and callback.
        // WebActionManager is fetched through getInstance on each call.
        WebActionManager.getInstance().doWebAction(jsonString, getContext(), mHandler, mWebCallBack);
    }


}
