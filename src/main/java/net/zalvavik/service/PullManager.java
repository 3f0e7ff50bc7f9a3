/*
 * Runs a repeating poll for new messages on a Handler. startGet posts the runnable at once; each
 * run first reschedules itself after delayMillis, or 60000 ms when that is 0, then sends message
 * 0, whose handling calls Get. Get builds a fresh GetNewMessageTask from the stored username,
 * password and user ID, so no callback is set and a successful result always goes to MsgShow.
 */
package net.zalvavik.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.zalvavik.utils.PersistentUtils;

public class PullManager {

	private static final String TAG = "PullManager";

	Context context;
	long delayMillis;
	
	public PullManager(Context context) {
		this.context = context;
	}

	public void Get() {
		GetNewMessageTask getMsgThread = new GetNewMessageTask(context);
		getMsgThread.doNet(PersistentUtils.getUsername(context), PersistentUtils.getPwd(context), PersistentUtils.getUserId(context));
	}
	
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Get();
				break;

			default:
				break;
			}
		}
	};
	
	public void startGet(){
		handler.post(runnable);
	}
	
	public void stopDelayed(){
		handler.removeCallbacks(runnable);
	}
	
	public void setMillis(long delayMillis) {
	  this.delayMillis = delayMillis;
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if(delayMillis != 0){
				handler.postDelayed(runnable,delayMillis);
			}else{
				handler.postDelayed(runnable,60000L);
			}
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};
	
}
