/*
 * Maps a page's dialog request into a CustomDialogData carrying a button layout, body text and two
 * button labels, and forwards it to the host under "dialog" so the host draws the dialog.
 * parseWebjson fills the data, and doWebAction passes it on only when it is non-null.
 */
package net.zalvavik.parser.web;

import android.content.Context;
import android.text.TextUtils;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将web自定义dialog信息传递给基类
 *
 */
public class CustomDialogParser extends AbstractWebAction<CustomDialogParser.CustomDialogData>{
	public static final String ACTION = "dialog";
	
	public static final String TYPE_TAG = "type";//dialog类型，single或double
	public static final String CONTENT_TAG = "content";//dialog的内容信息
	public static final String BTN1_TXT_TAG = "btn1_txt";
	public static final String BTN2_TXT_TAG = "btn2_txt";
	
	/**
	 * SINGLE and DOUBLE are the only layouts; a missing or unrecognised type leaves mType null.
	 */
	public enum TYPE{
		SINGLE,
		DOUBLE
	}
	@Override
	public CustomDialogData parseWebjson(JSONObject json) {
		CustomDialogData dialog = null;
		if(json!=null){
			// Created before the try, so for a non-null input a read failure returns a partly
			// filled object, never null.
			dialog = new CustomDialogData();
			try{
				String strTemp = null;
				//得到的类型信息
				if(json.has(TYPE_TAG)){
					strTemp = json.getString(TYPE_TAG);
					if(!TextUtils.isEmpty(strTemp)){
						// Matching is exact and case-sensitive: "single" gives SINGLE, while
						// "Single" or "triple" leaves mType unset.
						if("single".equals(strTemp)){
							dialog.setmType(TYPE.SINGLE);
						}
						else if("double".equals(strTemp)){
							dialog.setmType(TYPE.DOUBLE);
						}						
					}
				}
				
				//获取显示内容
				if(json.has(CONTENT_TAG)){
					strTemp = json.getString(CONTENT_TAG);
					if(strTemp!=null){
						dialog.setmContent(strTemp);
					}
				}
				
				//获取左btn的内容
				if(json.has(BTN1_TXT_TAG)){
					strTemp = json.getString(BTN1_TXT_TAG);
					if(strTemp!=null){
						dialog.setmBtn1_txt(strTemp);
					}
				}
				
								
				// Labels are read btn1 first, then btn2, so an error reading btn1 also leaves btn2
				// unset.
				if(json.has(BTN2_TXT_TAG)){
					strTemp = json.getString(BTN2_TXT_TAG);
					if(strTemp!=null){
						dialog.setmBtn2_txt(strTemp);
					}
				}
			}
			catch(JSONException e){
				Log.i("CustomDialogParser", "parser CustomDialogParser error", e);				
			}
		}
		return dialog;
	}

	@Override
	public void doWebAction(CustomDialogData bean, Context context,
			WebActionCallBack webCallBack) {
		//回调，使上层处理
		if (bean != null) {
			webCallBack.jsActionCallBack(ACTION, bean);
		}
	}
	
	/**
	 * A non-static inner class, so each instance belongs to a CustomDialogParser and can only be
	 * created through one, as parseWebjson does. Its fields are public as well as exposed through
	 * the accessors.
	 */
	public class CustomDialogData{
		public TYPE mType;
		public String mContent;
		public String mBtn1_txt;//btn1的内容信息
		public String mBtn2_txt;//btn2的内容信息		
		
		public String getmContent() {
			return mContent;
		}
		public void setmContent(String mContent) {
			this.mContent = mContent;
		}
		public TYPE getmType() {
			return mType;
		}
		public void setmType(TYPE mType) {
			this.mType = mType;
		}		
		public String getmBtn1_txt() {
			return mBtn1_txt;
		}
		public void setmBtn1_txt(String mBtn1_txt) {
			this.mBtn1_txt = mBtn1_txt;
		}		
		public String getmBtn2_txt() {
			return mBtn2_txt;
		}
		public void setmBtn2_txt(String mBtn2_txt) {
			this.mBtn2_txt = mBtn2_txt;
		}
	}
}
