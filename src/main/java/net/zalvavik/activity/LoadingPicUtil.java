/*
 * Checks in the background for a newer launch picture. The request parameter is the value last
 * saved under "loadingImage", or the current time in milliseconds when nothing is saved yet. A
 * reply with info code "000000" and a result starts a download of its picture and saves the
 * result's market value as the next parameter. Failures are dropped without notice.
 */
package net.zalvavik.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import net.zalvavik.AppApi;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.model.LoadingPicBean;
import net.zalvavik.utils.DownLoadImg;
import net.zalvavik.utils.SharePersistentUtil;

public class LoadingPicUtil {
	Context context;
	public LoadingPicUtil (Context context) {
		this.context = context;
	}
	public void getLoadingPic() {
		GetLoadingPic getLoadingPic = new GetLoadingPic();
		if(TextUtils.isEmpty(SharePersistentUtil.getSharePersistent(context, "loadingImage"))) {
			getLoadingPic.execute(String.valueOf(System.currentTimeMillis()));
		} else {
			getLoadingPic.execute(String.valueOf(SharePersistentUtil.getSharePersistent(context, "loadingImage")));
		}
	}
	
	private class GetLoadingPic extends AsyncTask<String, Void, LoadingPicBean> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LoadingPicBean doInBackground(String... params) {

			// The context is cast to ZalvavikApplication, so it must be the application object;
			// LaunchActivity passes getApplicationContext().
			AppApi api = ((ZalvavikApplication) context).getAppApi();
			LoadingPicBean lpb = null;
			try {
				lpb = api.httpGetLoadingPic(params[0]);
			} catch (Exception e) {
				mException = e;
			}
			return lpb;
		}

		@Override
		protected void onPostExecute(LoadingPicBean lpb) {
			if (isCancelled()) {
				return;
			}
			if (mException != null) {
				return;
			}
			if (!"000000".equals(lpb.getInfocode())) {
				return;
			}
			if(lpb.getResult()!=null) {
				DownLoadImg down = new DownLoadImg("net.zalvavik");
				down.downThread(lpb.getResult().getPic());
				// Saving the market value here makes it the parameter of the next check, which
				// replaces the timestamp sent the first time.
				SharePersistentUtil.saveSharePersistent(context, "loadingImage", lpb.getResult().getMarket());
			} 
			
		}

	}

}
