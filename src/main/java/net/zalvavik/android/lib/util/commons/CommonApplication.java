/*
 * Application subclass that, at process start, publishes app-wide static values (package name,
 * data directory, version, log info) and prepares the file download wrapper and crash log
 * reporting. onCreate's order matters: setupAppSettings must set UtilLibConstant.STORAGE before
 * loadDownBigFileUtilsWrap reads it, sPackageName must be set before checkIfIsFirstRun builds its
 * path, and sVersion must be set before initLogInfo and initDumpcatcher copy it. Subclasses
 * override setupAppSettings to add their own settings.
 */
package net.zalvavik.android.lib.util.commons;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;
import net.zalvavik.android.lib.util.file.DownBigFileUtils;
import net.zalvavik.android.lib.util.file.DownBigFileUtilsWrap;
import net.zalvavik.android.lib.util.network.NetUtils;
import net.zalvavik.dumpcatcher.logging.DumpcatcherHelper;
import net.zalvavik.dumpcatcher.logging.Log;

public class CommonApplication extends Application {

    private static final String TAG = "CommonApplication";

    /**
     * The package name of the app, programmatically determined in
     * {@link #onCreate()}
     */
    public static String sPackageName;

    /**
     * The data directory of the app, programmatically determined in
     * {@link #onCreate()}
     */
    public static String sDatadir;

    /**
     * Stays empty until onCreate fills it.
     */
    public static String sVersion = "";
    public static String sChannelId = "1023";

    public static SystemLogInfo sLogInfo = new SystemLogInfo();

    /** Is the application been run for the first time? */
    private boolean mIsFirstRun;
    private DownBigFileUtilsWrap mDownBigFileUtilsWrap;

    protected SharedPreferences mPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        sPackageName = getPackageName();
        sDatadir = getApplicationInfo().dataDir;
        setupAppSettings(getResources());

        // Get version
        sVersion = DeviceInfoUtils.getVersionString(this);

        loadDownBigFileUtilsWrap();
        mIsFirstRun = checkIfIsFirstRun();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        initLogInfo();

        initDumpcatcher();

    }

    /* 初始化Dumpcatcher
     */
    private void initDumpcatcher() {

        // Fetches the default preferences again for UUIDUtils.createUniqueId below.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Resources resources = getResources();
        boolean useDumpcatcher = resources.getBoolean(R.bool.use_dumpcatcher);
        final boolean useAndroidLog = resources.getBoolean(R.bool.use_android_log);

        final String PRODUCT_ID = resources.getString(R.string.dumpcatcher_product_id);
        final String URL = resources.getString(R.string.dumpcatcher_url);

        String cid = sChannelId;
        String osv = StringUtils.nvl(android.os.Build.VERSION.RELEASE);
        String bd = android.os.Build.BRAND;
        String testv = resources.getString(R.string.testv);

        try {

            // URL-encoding can fail only with UnsupportedEncodingException, in which case the
            // stack trace is printed and Log.initDumpcatcher is not called, leaving reporting
            // uninitialised.
            String netWorkType = URLEncoder.encode(StringUtils.nvl(NetUtils.getNetType(this)), "utf-8");

            // These values are read from stored preferences under these keys and passed to
            // Log.initDumpcatcher as read.
            String uid = SharePersistentUtils.getPerference(this, "USERID");
            String lat = SharePersistentUtils.getPerference(this, "lat");
            String lon = SharePersistentUtils.getPerference(this, "lon");
            String lt = SharePersistentUtils.getPerference(this, "location_text");
            String ci = SharePersistentUtils.getPerference(this, "city_id");
            String error_type = SharePersistentUtils.getPerference(this, "error_type");

            Log.initDumpcatcher(useDumpcatcher, useAndroidLog, UUIDUtils.createUniqueId(mPrefs), PRODUCT_ID, URL,
                    sVersion, cid, DeviceInfoUtils.getImei(this), osv, bd, lat, lon, lt, ci, uid, netWorkType, error_type, testv);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /** Override to do your application specific logic */
    protected void setupAppSettings(final Resources res) {

        UtilLibConstant.AF = res.getString(R.string.AF);

        /** MP3录音存储卡地址 */
        UtilLibConstant.DIRPATH = res.getString(R.string.MP3_DIRPATH);
        UtilLibConstant.NAME = res.getString(R.string.MP3_NAME);

        // Joins the directory and file name with a slash, so dir and name give dir/name;
        // loadDownBigFileUtilsWrap relies on this being set first.
        UtilLibConstant.STORAGE = UtilLibConstant.DIRPATH + "/" + UtilLibConstant.NAME;

        DumpcatcherHelper.sendLogs("abc");
    }

    public boolean getIsFirstRun() {
        return mIsFirstRun;
    }

    private boolean checkIfIsFirstRun() {
        // Tests for the default preference file at its conventional path, so package a.b gives
        // /data/data/a.b/shared_prefs/a.b_preferences.xml; no file means first run.
        File f = new File("/data/data/" + sPackageName + "/shared_prefs/" + sPackageName + "_preferences.xml");
        return !f.exists();
    }

    private void loadDownBigFileUtilsWrap() {
        try {
            Log.d(TAG, "Attempting to load RemoteResourceManager(cache)");
            mDownBigFileUtilsWrap = new DownBigFileUtilsWrap(DownBigFileUtils.getDefaultInstance(UtilLibConstant.STORAGE));

        } catch (IllegalStateException e) {
            // If the default instance can't be created, a wrapper around null is used, so after
            // onCreate getDownBigFileUtilsWrap returns a wrapper on both paths.
            Log.d(TAG, "Falling back to NullDiskCache for RemoteResourceManager");
            // 为防止意外，起空值
            mDownBigFileUtilsWrap = new DownBigFileUtilsWrap(null);
        }
    }

    public DownBigFileUtilsWrap getDownBigFileUtilsWrap() {
        return mDownBigFileUtilsWrap;
    }

    /*
     * 初始化日志
     */
    protected void initLogInfo() {

        // Fills the shared static sLogInfo; sVersion and UtilLibConstant.AF must already be set,
        // which onCreate's order ensures.
        sLogInfo.setVersion(sVersion);
        sLogInfo.setAsm(android.os.Build.MODEL);
        sLogInfo.setAsv(android.os.Build.VERSION.RELEASE);
        // 获取工程资产部信息
        sLogInfo.setAf(UtilLibConstant.AF);

        // 获取网络类型
        sLogInfo.setAbt(NetUtils.getConnectionType(this));
    }

}
