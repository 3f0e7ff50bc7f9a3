/*
 * Writes cookies for the app's single web domain into the WebView CookieManager and reads them
 * back. saveCookies copies server cookies from an HTTP client list. saveAppInfoCookies and
 * addAppInfoCookies write device, location, version and user fields, each as its own cookie with
 * the one-year expiry from expiresTime; createCookieJson gathers the same fields into a JSON
 * string instead. clearCookies wipes the whole store and then rewrites the app info cookies, so
 * pages keep those fields. Every field value is URL-encoded as UTF-8, stays "-1" when its lookup
 * or encoding throws, and becomes "" through nvl when the source is empty.
 */
package net.zalvavik.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.commons.CommonApplication;
import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;
import net.zalvavik.android.lib.util.network.NetUtils;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.ClientCookieBean;
import net.zalvavik.model.User;
import net.zalvavik.utils.ActivityUtils;
import net.zalvavik.utils.PersistentUtils;

import org.apache.http.cookie.Cookie;
import org.json.my.JSONException;
import org.json.my.JSONObject;

/**
 * getPPUCookie reads the same domain literal that saveCookies, saveAppInfoCookies and
 * addAppInfoCookies write, so every copy of it must change together.
 */
public class CookiesManager {

    /**
     * Does nothing for a null or empty list. After one pass it reads back the stored cookie string
     * for the domain; if that string is null or contains no "PPU" text, the whole list is written
     * a second time, not only the PPU cookie. saveCookie swallows its own failures, so this
     * read-back is the only sign that a write missed.
     */
    @SuppressWarnings("deprecation")
    public static void saveCookies(Context context, List<Cookie> cookies) {
        String domain = "app-site.example";
        if (cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            saveCookie(context, domain, cookies, cookieManager);
            String cookieString = cookieManager.getCookie(domain);
            // 未写入PPU时再写一次
            if (cookieString == null || !cookieString.contains("PPU")) {
                saveCookie(context, domain, cookies, cookieManager);
            }
        }
    }

    /**
     * Each cookie is rebuilt as name="value"; domain=D;expires="date", with the value wrapped in
     * double quotes. The server cookie's own domain, path and expiry are dropped: every cookie
     * gets this domain and the one expiry computed for the whole batch.
     */
    private static void saveCookie(Context context, String domain,
                                   List<Cookie> cookies, CookieManager cookieManager) {
        try {
            String expiresTime = expiresTime();

            // The sync manager created here is the one synced after the loop, so the whole batch
            // is persisted together.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            for (Cookie cookie : cookies) {
                StringBuffer c = new StringBuffer();
                c.append(cookie.getName());
                c.append("=\"" + cookie.getValue());


                c.append("\"; domain=" + domain);
                c.append(";expires=\"" + expiresTime + "\"");

                Log.i("CookiesManager", "COOKIE=" + cookie.getName() + "domain="
                        + domain);
                // A later setCookie with the same name, domain and path replaces the earlier value
                // rather than adding a second one.
                cookieManager.setCookie(domain, c.toString());
                if ("PPU".equals(cookie.getName())) {
                    cookie.getValue();
                }
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is looked up in its own try, so one failing source leaves only that field at
     * "-1". Example: when getImei returns null, URLEncoder.encode throws NullPointerException and
     * cimei stays "-1"; when it returns "", nvl keeps "" and the cookie becomes cimei="".
     */
    @SuppressWarnings("deprecation")
    public static void saveAppInfoCookies(Context context) {
        String domain = "app-site.example";
        String netType = "-1";
        try {
            // The inner nvl turns a null net type into "" before encoding, so unlike the other
            // fields a missing net type gives "" rather than "-1".
            netType = nvl(URLEncoder.encode(
                    nvl(NetUtils.getNetType(context)), "utf-8"));
        } catch (Exception e) {
        }
        String brand = "-1";
        try {
            brand = nvl(URLEncoder.encode(Build.BRAND, "utf-8"));
        } catch (Exception e) {
        }
        String cid = "-1";
        try {
            cid = nvl(URLEncoder.encode(ActivityUtils.getSetCityId(context), "utf-8"));
        } catch (Exception e) {
        }
        String lat = "-1";
        try {
            // Position here comes from getLocationLat and getLocationLon, while addAppInfoCookies
            // and createCookieJson read getLat and getLon.
            lat = nvl(URLEncoder.encode(PersistentUtils.getLocationLat(context), "utf-8"));
        } catch (Exception e) {
        }
        String lon = "-1";
        try {
            lon = nvl(URLEncoder.encode(PersistentUtils.getLocationLon(context), "utf-8"));
        } catch (Exception e) {
        }
        String cimei = "-1";
        try {
            cimei = nvl(URLEncoder.encode(DeviceInfoUtils.getImei(context), "utf-8"));
        } catch (Exception e) {
        }

        String productorid = "-1";
        try {
            productorid = nvl(URLEncoder.encode(context.getResources().getString(R.string.dumpcatcher_product_id), "utf-8"));
        } catch (Exception e) {
        }
        String ua = "-1";
        try {
            ua = nvl(URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (Exception e) {
        }

        String osv = "-1";
        try {
            osv = nvl(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
        } catch (Exception e) {
        }
        String cversion = "-1";
        try {
            cversion = nvl(URLEncoder.encode(CommonApplication.sVersion, "utf-8"));
        } catch (Exception e) {
        }

        String channelid = "-1";
        try {
            channelid = nvl(URLEncoder.encode(CommonApplication.sChannelId, "utf-8"));
        } catch (Exception e) {
        }

        String uid = "-1";// 用户id
        try {
            uid = nvl(URLEncoder.encode(User.getInstance(context).getUserID(), "utf-8"));
        } catch (Exception e) {
        }

        String r = "-1";
        try {
            r = nvl(URLEncoder.encode(DeviceInfoUtils.getDisplay(context), "utf-8"));
        } catch (Exception e) {
        }
        String m = "-1";
        try {
            m = nvl(URLEncoder
                    .encode(DeviceInfoUtils.getMacAddress(context), "utf-8"));
        } catch (Exception e) {
        }
        String platform = "android";


        // Computed once, so every cookie written below carries the same expiry.
        String expiresTime = expiresTime();

        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();


            // Every cookie below has the form name="value"; domain=D; path="/";expires="date". The
            // root path means all pages on the domain receive it.
            StringBuffer sb = new StringBuffer();
              sb.append("cimei=\"" + cimei + "\"");
            sb.append("; domain=" + domain);
            sb.append("; path=\"" + "/" + "\";");
            sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, sb.toString());

            StringBuffer sbproductorid = new StringBuffer();
              sbproductorid.append("productorid=\"" + productorid + "\"");
            sbproductorid.append("; domain=" + domain);
            sbproductorid.append("; path=\"" + "/" + "\";");
            sbproductorid.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, sbproductorid.toString());

            StringBuffer ua_sb = new StringBuffer();
              ua_sb.append("ua=\"" + ua + "\"");
            ua_sb.append("; domain=" + domain);
            ua_sb.append("; path=\"" + "/" + "\";");
            ua_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, ua_sb.toString());

            StringBuffer platform_sb = new StringBuffer();
              platform_sb.append("platform=\"" + platform + "\"");
            platform_sb.append("; domain=" + domain);
            platform_sb.append("; path=\"" + "/" + "\";");
            platform_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, platform_sb.toString());


            StringBuffer os_sb = new StringBuffer();
              // The os cookie reuses platform, so os and platform both hold "android".
              os_sb.append("os=\"" + platform + "\"");
            os_sb.append("; domain=" + domain);
            os_sb.append("; path=\"" + "/" + "\";");
            os_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, os_sb.toString());


            StringBuffer osv_sb = new StringBuffer();
              osv_sb.append("osv=\"" + osv + "\"");
            osv_sb.append("; domain=" + domain);
            osv_sb.append("; path=\"" + "/" + "\";");
            osv_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, osv_sb.toString());


            StringBuffer cversion_sb = new StringBuffer();
              cversion_sb.append("cversion=\"" + cversion + "\"");
            cversion_sb.append("; domain=" + domain);
            cversion_sb.append("; path=\"" + "/" + "\";");
            cversion_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, cversion_sb.toString());

            StringBuffer channelid_sb = new StringBuffer();
              channelid_sb.append("channelid=\"" + channelid + "\"");
            channelid_sb.append("; domain=" + domain);
            channelid_sb.append("; path=\"" + "/" + "\";");
            channelid_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, channelid_sb.toString());


            StringBuffer apn_sb = new StringBuffer();
              apn_sb.append("apn=\"" + netType + "\"");
            apn_sb.append("; domain=" + domain);
            apn_sb.append("; path=\"" + "/" + "\";");
            apn_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, apn_sb.toString());

            StringBuffer uid_sb = new StringBuffer();
              uid_sb.append("uid=\"" + uid + "\"");
            uid_sb.append("; domain=" + domain);
            uid_sb.append("; path=\"" + "/" + "\";");
            uid_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, uid_sb.toString());



            StringBuffer ma_sb = new StringBuffer();
              ma_sb.append("m=\"" + m + "\"");
            ma_sb.append("; domain=" + domain);
            ma_sb.append("; path=\"" + "/" + "\";");
            ma_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, ma_sb.toString());

            StringBuffer r_sb = new StringBuffer();
              r_sb.append("r=\"" + r + "\"");
            r_sb.append("; domain=" + domain);
            r_sb.append("; path=\"" + "/" + "\";");
            r_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, r_sb.toString());

            StringBuffer brand_sb = new StringBuffer();
              brand_sb.append("brand=\"" + brand + "\"");
            brand_sb.append("; domain=" + domain);
            brand_sb.append("; path=\"" + "/" + "\";");
            brand_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, brand_sb.toString());


            StringBuffer cid_sb = new StringBuffer();
              cid_sb.append("cid=\"" + cid + "\"");
            cid_sb.append("; domain=" + domain);
            cid_sb.append("; path=\"" + "/" + "\";");
            cid_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, cid_sb.toString());

            StringBuffer lat_sb = new StringBuffer();
              lat_sb.append("lat=\"" + lat + "\"");
            lat_sb.append("; domain=" + domain);
            lat_sb.append("; path=\"" + "/" + "\";");
            lat_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, lat_sb.toString());


            StringBuffer lon_sb = new StringBuffer();
            lon_sb.append("lon=\"" + lon + "\"");
            lon_sb.append("; domain=" + domain);
            lon_sb.append("; path=\"" + "/" + "\";");
            lon_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, lon_sb.toString());

            // The owner value is a fixed literal and is not looked up from any source.
            StringBuffer owner_sb = new StringBuffer();
              owner_sb.append("owner=\"" + "baidu" + "\"");
            owner_sb.append("; domain=" + domain);
            owner_sb.append("; path=\"" + "/" + "\";");
            owner_sb.append("expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain, owner_sb.toString());
            // Sync runs only after all cookies are set. An exception partway through leaves the
            // earlier cookies set but skips the sync.
            cookieSyncManager.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the city and position cookies, in the same format and with the same one-year
     * expiry as saveAppInfoCookies, but makes no CookieSyncManager sync call.
     */
    @SuppressWarnings("deprecation")
    public static void addAppInfoCookies(Context context) {
        String domain = "app-site.example";
        String expiresTime = expiresTime();

        String cid = "-1";
        try {
            cid = nvl(URLEncoder.encode(ActivityUtils.getSetCityId(context), "utf-8"));
        } catch (Exception e) {
        }
        String lat = "-1";
        try {
            lat = nvl(URLEncoder.encode(PersistentUtils.getLat(context), "utf-8"));
        } catch (Exception e) {
        }
        String lon = "-1";
        try {
            lon = nvl(URLEncoder.encode(PersistentUtils.getLon(context), "utf-8"));
        } catch (Exception e) {
        }

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // All three writes share one try, so an exception on the first write skips the other
            // two.
            cookieManager.setCookie(domain,
                    "cid=\"" + cid + "\"; domain=" + domain + "; path=\"" + "/"
                            + "\";expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain,
                    "lat=\"" + lat + "\"; domain=" + domain + "; path=\"" + "/"
                            + "\";expires=\"" + expiresTime + "\"");
            cookieManager.setCookie(domain,
                    "lon=\"" + lon + "\"; domain=" + domain + "; path=\"" + "/"
                            + "\";expires=\"" + expiresTime + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the full cookie string the store holds for url; context is not used.
     */
    public static void printCookies(Context context, String url) {

        CookieManager cookieManager = CookieManager
                .getInstance();
        String cookies = cookieManager.getCookie(url);
        Log.i("CookiesManager", "COOKIE=" + cookies);
    }

    /**
     * Gathers the same fields as saveAppInfoCookies, with the same "-1" and "" fallbacks, into a
     * ClientCookieBean. It returns them as a JSON string with the bean under the key "cookie".
     * Position comes from getLat and getLon.
     */
    public static String createCookieJson(Context context) {
        ClientCookieBean cookies = new ClientCookieBean();
        String netType = "-1";
        try {
            netType = nvl(URLEncoder.encode(nvl(NetUtils.getNetType(context)), "utf-8"));
        } catch (Exception e) {
        }
        String brand = "-1";
        try {
            brand = nvl(URLEncoder.encode(Build.BRAND, "utf-8"));
        } catch (Exception e) {
        }
        String cid = "-1";
        try {
            cid = nvl(URLEncoder.encode(ActivityUtils.getSetCityId(context), "utf-8"));
        } catch (Exception e) {
        }
        String lat = "-1";
        try {
            lat = nvl(URLEncoder.encode(PersistentUtils.getLat(context), "utf-8"));
        } catch (Exception e) {
        }
        String lon = "-1";
        try {
            lon = nvl(URLEncoder.encode(PersistentUtils.getLon(context), "utf-8"));
        } catch (Exception e) {
        }
        String cimei = "-1";
        try {
            cimei = nvl(URLEncoder.encode(DeviceInfoUtils.getImei(context), "utf-8"));
        } catch (Exception e) {
        }

        String productorid = "-1";
        try {
            productorid = nvl(URLEncoder.encode(context.getResources().getString(R.string.dumpcatcher_product_id), "utf-8"));
        } catch (Exception e) {
        }
        String ua = "-1";
        try {
            ua = nvl(URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (Exception e) {
        }

        String osv = "-1";
        try {
            osv = nvl(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
        } catch (Exception e) {
        }
        String cversion = "-1";
        try {
            cversion = nvl(URLEncoder.encode(CommonApplication.sVersion, "utf-8"));
        } catch (Exception e) {
        }

        String channelid = "-1";
        try {
            channelid = nvl(URLEncoder.encode(CommonApplication.sChannelId, "utf-8"));
        } catch (Exception e) {
        }

        String uid = "-1";// 用户id
        try {
            uid = nvl(URLEncoder.encode(User.getInstance(context).getUserID(), "utf-8"));
        } catch (Exception e) {
        }

        String r = "-1";
        try {
            r = nvl(URLEncoder.encode(DeviceInfoUtils.getDisplay(context), "utf-8"));
        } catch (Exception e) {
        }
        String m = "-1";
        try {
            m = nvl(URLEncoder
                    .encode(DeviceInfoUtils.getMacAddress(context), "utf-8"));
        } catch (Exception e) {
        }
        String platform = "android";


        cookies.setApn(netType);
        cookies.setBrand(brand);
        cookies.setChannelid(channelid);
        cookies.setCid(cid);
        cookies.setCimei(cimei);
        cookies.setCversion(cversion);
        cookies.setLat(lat);
        cookies.setLon(lon);
        cookies.setM(m);
        cookies.setOs(platform);
        cookies.setOsv(osv);
        // Same fixed owner literal as the owner cookie.
        cookies.setOwner("baidu");
        cookies.setPlatform(platform);
        cookies.setProductorid(productorid);
        cookies.setR(r);
        cookies.setUa(ua);
        cookies.setUid(uid);

        JSONObject object = new JSONObject();
        try {
            // The bean is handed to the JSONObject constructor. If the put throws, the object is
            // returned without the "cookie" key, so callers must handle a missing key.
            object.put("cookie", new JSONObject(cookies));
        } catch (JSONException e) {
            e.printStackTrace();
            return object.toString(); 
        }
        return object.toString();
    }

    /**
     * Builds a fresh map on every call holding only X-Wap-Proxy-Cookie: none.
     * HybridWebPage.loadUrl sends it as extra request headers. context is not used.
     */
    public static HashMap<String, String> createHeader(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Wap-Proxy-Cookie", "none");
        return headers;
    }

    /**
     * removeAllCookie wipes cookies for every domain, including server cookies stored by
     * saveCookies. saveAppInfoCookies then rewrites the device fields, so after a clear only those
     * remain. A failure before that call skips the rewrite.
     */
    public static void clearCookies(Context context) {
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            saveAppInfoCookies(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after "PPU=" up to the next ';', or "" when it is absent or on any error.
     * Example: for "a=1; PPU=abc; b=2", start lands just past "PPU=" and end at the following ';',
     * giving "abc". If PPU is the last pair, indexOf returns -1 and the substring runs to the end
     * of the string.
     */
    public static String getPPUCookie(Context context) {
        String result = "";
        try {
            CookieManager cookieManager = CookieManager
                    .getInstance();
            String cookies = cookieManager.getCookie("app-site.example");
            if (!TextUtils.isEmpty(cookies)) {
                if (cookies != null && cookies.contains("PPU=")) {
                    int start = cookies.indexOf("PPU=") + 4;
                    int end = cookies.indexOf(";", start);
                    result = cookies.substring(start, end < 0 ? cookies.length() : end);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cookie的过期时间：一年以后
     */
    private static String expiresTime() {
        // Locale.US keeps day and month names in English whatever the device language, matching
        // the cookie date form Day, dd-Mon-yyyy HH:mm:ss GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
        // The GMT zone makes the printed clock time agree with the literal 'GMT' suffix.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 365L makes the product a long: 365*24*60*60*1000 = 31,536,000,000 ms, which would
        // overflow int. A new SimpleDateFormat per call means no formatter instance is shared
        // between threads.
        return format.format(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
    }

    /**
     * Maps null and "" to "" and returns any other value unchanged. It never yields "-1", so a
     * field is "-1" only when its lookup or encode threw.
     */
    private static String nvl(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }
}
