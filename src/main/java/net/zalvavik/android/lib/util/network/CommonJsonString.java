/*
 * Wraps a JSON text in a JSONObject and, when asked to intercept, pulls out a status code, an
 * optional message and, only for the success code, a result string. Every constructor funnels into
 * the three-argument one. The typed getters then read straight from the parsed object, so each
 * throws JSONException if the key is missing or has the wrong type.
 */
package net.zalvavik.android.lib.util.network;

import net.zalvavik.android.lib.util.commons.LogUtil;
import net.zalvavik.dumpcatcher.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用json处理封装
 */
public class CommonJsonString{
	private static final String TAG = LogUtil.makeLogTag(CommonJsonString.class);
	private JSONObject mJsonObject;
	private String mInfoCode;
	private String mInfoText;
    /**
     * Stays null unless infocode was exactly "000000" at construction time.
     */
    private String mResult;
    private boolean canParse=true;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    /**
     * Parse errors are logged and rethrown as a new JSONException whose message is the original
     * one after a fixed prefix. For example {"infocode":"000000","result":"ok"} gives code
     * "000000" and result "ok", while {"infocode":"1"} gives code "1" and a null result.
     */
    public CommonJsonString(String returnstr,String msg,boolean isIntercept) throws JSONException {
		super();
		try {
            Log.d(TAG, "returnstr = " + returnstr);
			mJsonObject = new JSONObject(returnstr);
            // When intercepting, infocode is required, so a missing key throws and the whole
            // constructor fails; infotext is optional and stays null when absent.
            if(isIntercept){
                //正常状态返回infocode
                mInfoCode = mJsonObject.getString("infocode");
                if(mJsonObject.has("infotext")){
                    mInfoText = mJsonObject.getString("infotext");
                }
                if ("000000".equals(mInfoCode)) {
                    mResult = mJsonObject.getString("result");
                }
            }
		} catch (JSONException e) {
			Log.e(TAG, "", e);
			throw new JSONException("json格式出错: " + e.getMessage());
		}
	}


    public boolean canParse(){
        return canParse;
    }
    /**
     * Defaults to intercepting, so the text must carry an infocode key.
     */
    public CommonJsonString(String returnstr) throws JSONException {
        this(returnstr,null, true);
    }

    public CommonJsonString(String returnstr,String msg) throws JSONException {
        this(returnstr,msg, true);
    }
	
	/**
	 * Passing false only parses the text, leaving code, text and result all null.
	 */
	public CommonJsonString(String returnstr,boolean isIntercept) throws JSONException {
		this(returnstr,null,isIntercept);
	}
	
	public String getInfoCode() {
		return mInfoCode;
	}
	
	public void setInfoCode(String infoCode) {
		this.mInfoCode = infoCode;
	}

    public String getInfoText() {
        return mInfoText;
    }

    public void setInfoText(String infoText) {
        this.mInfoText = infoText;
    }

    public boolean has(String name) {
        return mJsonObject.has(name);
    }

	public String getString(String name) throws JSONException {
		return mJsonObject.getString(name);
	}
	
	public int getInt(String name) throws JSONException {
		return mJsonObject.getInt(name);
	}
	
	public double getDouble(String name) throws JSONException {
		return mJsonObject.getDouble(name);
	}

	public long getLong(String name) throws JSONException {
		return mJsonObject.getLong(name);
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		return mJsonObject.getJSONArray(name);
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		return mJsonObject.getJSONObject(name);
	}
}
