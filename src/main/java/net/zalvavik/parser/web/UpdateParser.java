/*
 * Parses a web-page JSON command into an Updatebean holding its action and type, and hands it back
 * to the host through WebActionCallBack. The callback always receives the fixed "checkupdate"
 * name, whatever the bean's own action field holds.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.Updatebean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParser extends AbstractWebAction<Updatebean> {

  public static final String ACTION="checkupdate";
  private static final String TAG="UpdateParser";
  private static final String ACTION_TYPE="action";
  public static final String TYPE="type";

	@Override
	public Updatebean parseWebjson(JSONObject jo) {
	  Updatebean bean=null;
	  // Returns null only for null input; absent keys simply leave the matching bean fields unset.
	  if(jo==null)
	    return bean;
	  try {
	    bean=new Updatebean();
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
	public void doWebAction(Updatebean model, Context context,
			WebActionCallBack actionCallBack) {
	  actionCallBack.jsActionCallBack(ACTION, model);
	}

}
