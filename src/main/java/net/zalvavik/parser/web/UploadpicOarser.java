/*
 * Parses a web-page JSON command into an UploadpicBean with its action and type, and forwards the
 * bean through WebActionCallBack for the host to handle.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.UploadpicBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadpicOarser extends AbstractWebAction<UploadpicBean> {

  public static final String ACTION="uploadpic";
  private static final String TAG="UploadpicOarser";
  private static final String ACTION_TYPE="action";
  private static final String TYPE="type";

	@Override
	public UploadpicBean parseWebjson(JSONObject jo) {
	  UploadpicBean bean=null;
	  if(jo==null)
	    return bean;
	  try {
	    bean=new UploadpicBean();
	    if(jo.has(ACTION_TYPE)){
        String action=jo.getString(ACTION_TYPE);
        bean.setAction(action);
      }
      if(jo.has(TYPE)){
        bean.setType(jo.getString(TYPE));
      }
    }
    catch (JSONException e) {
      Log.i(TAG, "parser pagejump error", e);
    }
	  Log.d(TAG, bean.toString());
	  return bean;
	}

	@Override
	public void doWebAction(UploadpicBean model, Context context,
			WebActionCallBack actionCallBack) {
	  // The action name passed on comes from the parsed JSON, not the ACTION constant, so it is
	  // null when the JSON had no "action" key.
	  actionCallBack.jsActionCallBack(model.getAction(), model);
	}

}
