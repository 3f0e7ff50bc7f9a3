/*
 * Turns a web-page JSON command into a ToastBean and acts on it by showing a toast. parseWebjson
 * copies whichever of the action, type, text and showtime keys are present, and doWebAction
 * displays the bean's text through the application context without using the callback.
 */
package net.zalvavik.parser.web;

import android.content.Context;
import android.widget.Toast;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.ToastBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastParser extends AbstractWebAction<ToastBean>{

  public static final String ACTION="tusi";
  private static final String TAG="ToastParser";
  private static final String ACTION_TYPE="action";
  private static final String TEXT="text";
  private static final String TYPE="type";
  private static final String SHOWTIME="showtime";

	@Override
	public ToastBean parseWebjson(JSONObject jo) {
	  ToastBean bean=null;
	  // Null input is the only case that returns null; any other object yields a bean, even an
	  // empty one when no keys match.
	  if(jo==null)
	    return bean;
	  try {
	    bean=new ToastBean();
	    if(jo.has(ACTION_TYPE)){
        String action=jo.getString(ACTION_TYPE);
        bean.setAction(action);
      }
      if(jo.has(TYPE)){
        bean.setType(jo.getString(TYPE));
      }
      if(jo.has(TEXT)){
        bean.setText(jo.getString(TEXT));
      }
      if(jo.has(SHOWTIME)){
        bean.setShowtime(jo.getString(SHOWTIME));
      }
    }
    catch (JSONException e) {
      // The bean was created before any key was read, so after a JSONException the fields set so
      // far are kept and the partly filled bean is still returned.
      Log.i(TAG, "parser pagejump error", e);
    }
	  Log.d(TAG, bean.toString());
	  return bean;
	}

	@Override
	public void doWebAction(ToastBean model, Context context,
			WebActionCallBack actionCallBack) {
	  Toast.makeText(context.getApplicationContext(), model.getText(), 2000).show();
	}

}
