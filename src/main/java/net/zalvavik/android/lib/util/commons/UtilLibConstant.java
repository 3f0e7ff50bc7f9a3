/*
 * Holds constants shared across the library: request parameter keys, browse-history setting
 * values, storage paths, the collect table's column names, user-facing error texts, and download
 * limits and Handler message codes. The path fields are static but not final. STORAGE,
 * LOG_FILE_STORAGE and PUBLISH_CAMERA_IMAGE_STORAGE are built from DIRPATH once, when the class is
 * initialized. Assigning DIRPATH or NAME later does not rebuild them.
 */
package net.zalvavik.android.lib.util.commons;

import java.text.SimpleDateFormat;

/**
 * 常量类
 * 
 * 
 */
public final class UtilLibConstant {
	
	/**
	 * Base address for API requests. It is a plain http URL, and callers append their own path to
	 * it. A setting: a run points it at the server it talks to.
	 */
	public static String HTTP_API_DOMAIN = "http://api.wap.example/api/";

	/**
	 * Key names used for passing values. CITYDIRNAME and CATEGORYNAME have the same text as
	 * DB_COL_CITYDIRNAME and DB_COL_CATEGORYNAME below.
	 */
	public static final String DIRNAME = "dirname";
	public static final String CITYDIRNAME = "citydirname";
	public static final String CATEGORYNAME = "categoryname";
	/**
	 * The only key here in upper case. String lookups are case-sensitive, so "USERID" and "userid"
	 * would be different keys.
	 */
	public static final String USERID = "USERID";
	public static final String IMEI = "imei";
	public static final String INFOTYPE = "infotype";
	public static final String INFODATA = "infodata";

	/**
	 * 设置的key
	 */
	public static final String SETTING_BROW_HISTORY_KEY = "brow_history_key";

	/**
	 * 设置浏览记录为开启状态
	 */
	public static final String SETTING_BROW_HISTORY_OPEN = "brow_history_open";
	/**
	 * 设置浏览记录为关闭状态
	 */
	public static final String SETTING_BROW_HISTORY_CLOSE = "brow_hisory_close";

    /**
     * 存储目录
     */
    public static String DIRPATH = "apputils";
    public static String NAME = "appdata";
    /**
     * These are computed at class initialization. With the defaults, STORAGE is "apputils/appdata"
     * and LOG_FILE_STORAGE is "apputils/logfile".
     */
    public static String STORAGE = DIRPATH + "/" + NAME;
    public static String LOG_FILE = "logfile";
    public static String LOG_FILE_STORAGE = DIRPATH + "/" + LOG_FILE;
    public static String AF = "ANDROID";

    // 日期格式
    public static SimpleDateFormat COLLECT_DATEFORMAT = new SimpleDateFormat(
            "MM-dd HH:mm");

    /**
	 * db
	 */
	public static final int DATABASE_VERSION = 67;
	/**
	 * Table and column names for the collect table, kept here so that creating and querying it use
	 * the same spelling.
	 */
	public static final String DB_COL_TABLE = "collect";
	public static final String DB_COL_ID = "id";
	public static final String DB_COL_INFOID = "infoid";
	public static final String DB_COL_TYPE = "type";
	public static final String DB_COL_TITLE = "title";
	public static final String DB_COL_PRICE = "price";
	public static final String DB_COL_COMPANYDESC = "companydesc";
	public static final String DB_COL_UPDATETIME = "updatetime";
	public static final String DB_COL_CLICKCOUNT = "clickcount";
	public static final String DB_COL_DESCRIPTION = "description";
	public static final String DB_COL_DISTANCE = "distance";
	public static final String DB_COL_IMNUMBER = "imnumber";
	public static final String DB_COL_CATE_ID = "cate_id";
	public static final String DB_COL_CATE_NAME = "cate_name";
	public static final String DB_COL_COORDINATE = "coordinate";
	public static final String DB_COL_WEBURL = "weburl";
	public static final String DB_COL_PRICE_DES = "price_des";
	public static final String DB_COL_LOCATION_DATA = "location_data";
	public static final String DB_COL_DATA = "data";
	public static final String DB_COL_IMAGEARRAY = "imagearray";
	public static final String DB_COL_DATAMAP = "datamap";
	public static final String DB_COL_CITYDIRNAME = "citydirname";
	public static final String DB_COL_COMPANYINFO = "companyinfo";
	public static final String DB_COL_CONTACT = "contact";
	public static final String DB_COL_CATEGORYDIRNAME = "categorydirname";
	public static final String DB_COL_CATEGORYNAME = "categoryname";
	public static final String DB_COL_PRICE_LABEL_NAME = "price_label_name";
	public static final String DB_COL_WARNING = "warning";
	public static final String DB_COL_PHONE = "phone";
	public static final String DB_COL_COMPANY_MAP = "company_map";

    /**
     * message
     */
    public static final String NET_EXCEPTION = "网络有问题，请重试";
    /**
     * Fixed texts for network, server, data and connection-retry failures, ready to show to the
     * user.
     */
    public static final String SERVER_EXCEPTION = "系统出问题了，正在抢修";
    public static final String DATA_EXCEPTION = "数据错误，请反馈一下吧";
    public static final String RETRY_EXCEPTION = "网络连接失败，请重试。";

    /**
     * download动态下载文件
     */
    public static final int MAX_PHOTO_FILE_SIZE = 2000000; // 2 MB
    /**
     * The size limits are in bytes. MAX_PHOTO_FILE_SIZE is 2,000,000 in decimal, not 2 × 1024 ×
     * 1024.
     */
    public static final int MIN_FILE_SIZE_IN_BYTES = 100;
    public static final int PHOTO_QUANLITY_META = 70;
    public static final int PHOTO_QUANLITY_META_HIGH = 90;

    /**
     * DownFileUtils creates DOWNLOAD_LOADING_PATH under the app files directory. picFile and
     * picFastFile look inside it for these base names with .jpg or .png.
     */
    public static final String DOWNLOAD_LOADING_PATH = "loadingImg";
    public static final String DOWNLOAD_LOADING_PIC_NAME = "loading_img";
    // 快速发帖广告图
    public static final String DOWNLOAD_FAST_LOADING_PIC_NAME = "fast_speak_img";
    /**
     * DownFileUtils creates NOMEDIA in its folder. A download is written to its name plus
     * DOWNSUFFIX until it is renamed.
     */
    public static final String NOMEDIA = ".nomedia";
    public static final String DOWNSUFFIX = ".download";

    /**
     * Handler message codes. DownFileUtils sends DOWNLOAD_SUCCESS and DOWNLOAD_FAILED, and
     * DownBigFileUtils sends UPDATE_DOWNLOAD_PROGRESS with a percentage in obj.
     */
    public static final int DOWNLOAD_FAILED = 9;
    public static final int UPDATE_DOWNLOAD_PROGRESS = 10;
    public static final int DOWNLOAD_SUCCESS = 11;

    // 相机拍照图片位置
    public static final String PUBLISH_CAMERA_IMAGE = "appcamera";
    /**
     * Fixed at class initialization: "apputils/appcamera" with the default DIRPATH.
     */
    public static final String PUBLISH_CAMERA_IMAGE_STORAGE = DIRPATH + "/"
            + PUBLISH_CAMERA_IMAGE;

}
