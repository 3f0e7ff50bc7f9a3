/*
 * Checks the server for a newer APK, downloads it to external storage and launches the package
 * installer. checkUpdate runs UpdateTask; a type of "1" starts downloadPackage at once, while "0"
 * only records the URL and sets hasNewVersion. The download thread reports progress, completion,
 * errors and cancellation as messages to updateHandler, which forwards each to UpdateCallback on
 * the thread that built this manager. update then opens the saved file.
 */
package net.zalvavik.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.zalvavik.AppApi;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.appcommons.error.ErrorCode;
import net.zalvavik.model.UpdateUrlBean;

public class UpdateManager {
  
  private static final int UPDATE_CHECKCOMPLETED=1;
  private static final int UPDATE_DOWNLOADING=2;
  private static final int UPDATE_DOWNLOAD_ERROR=3;
  private static final int UPDATE_DOWNLOAD_COMPLETED=4;
  private static final int UPDATE_DOWNLOAD_CANCELED=5;
  public static final String UPDATE_SAVENAME="updateapk.apk";
  /**
   * Root of external storage; downloadPackage and update both build the file path from it and
   * UPDATE_SAVENAME, so the installer opens exactly the file that was written.
   */
  private String savefolder="" + Environment.getExternalStorageDirectory();
  private Context ctx;
  private UpdateCallback callback;
  private String updataUrl;
  /**
   * Written by the download thread and read only when an UPDATE_DOWNLOADING message is handled, so
   * the callback sees the value at handling time, not at sending time.
   */
  private int progress;
  /**
   * Set false in the constructor, polled as the loop condition by the download thread and set true
   * by cancelDownload.
   */
  private Boolean canceled;
  /**
   * Null until UpdateTask's doInBackground resets it to false; only a type "0" result sets it
   * true.
   */
  private Boolean hasNewVersion;

  public UpdateManager(Context context, UpdateCallback updateCallback){
    ctx = context;
    callback=updateCallback;
    canceled=false;
  }

  Handler updateHandler = new Handler(){
    public void handleMessage(Message msg){
      switch(msg.what){
      case UPDATE_CHECKCOMPLETED:
        callback.checkUpdateCompleted(hasNewVersion);
        break;
      case UPDATE_DOWNLOADING:
        callback.downloadProgressChanged(progress);
        break;
      case UPDATE_DOWNLOAD_ERROR:
        callback.downloadCompleted(false, msg.obj.toString());
        break;
      case UPDATE_DOWNLOAD_COMPLETED:
        callback.downloadCompleted(true, "");
        break;
      case UPDATE_DOWNLOAD_CANCELED:
        callback.downloadCanceled();
        break;
      default:
        break;
      }
    };
  };

    public void checkUpdate() {
      new UpdateTask().execute();
    }

    public void update() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(new File(savefolder, UPDATE_SAVENAME))
          , "application/vnd.android.package-archive");
      ctx.startActivity(intent);
    }
    
    public void downloadPackage(){
      new Thread(){
        public void run(){
          HttpURLConnection conn = null;
          FileOutputStream fos = null;
          try{
            // updataUrl is set only by a successful UpdateTask; if it is still null, new URL
            // throws MalformedURLException and an error message is sent.
            URL url = new URL(updataUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();

            File ApkFile = new File(savefolder, UPDATE_SAVENAME);
            // Any earlier download is removed so the new file starts empty.
            if(ApkFile.exists()){
              ApkFile.delete();
            }
            fos = new FileOutputStream(ApkFile);

            int count = 0;
            byte buf[] = new byte[512];
            do{
              int numread = is.read(buf);
              count += numread;
              // Percent of the reported content length; for example, 2560 bytes read of 10240
              // gives 25.
              progress = (int)(((float)count / length) * 100);
              updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
              // A read of 0 or -1 bytes is taken as the end of the stream and ends the loop with a
              // completed message.
              if(numread <= 0){
                updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
                break;
              }
              fos.write(buf,0,numread);
            }while(!canceled);

            if(canceled){
              updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
            }
            fos.close();
            is.close();
          }
          catch(MalformedURLException e){
            e.printStackTrace();
            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
          }
          catch(IOException e){
            e.printStackTrace();
            try{
              if(fos != null) fos.close();
            }catch(IOException e1){
            }
            if(conn != null) conn.disconnect();
            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
          }
        }
      }.start();
    }

    public void cancelDownload(){
      canceled = true;
    }

    public class UpdateTask extends AsyncTask<String, Void, UpdateUrlBean> {

      private Exception mException;

      protected UpdateUrlBean doInBackground(String... strings) {
        hasNewVersion = false;
        AppApi api=((ZalvavikApplication)ctx.getApplicationContext()).getAppApi();
        UpdateUrlBean ud = null;
        try {
          ud = api.checkApkUpdate();
        } catch (Exception e) {
          mException = e;
        }
        return ud;
      }

      protected void onPostExecute(UpdateUrlBean updateUrl) {
        if (mException == null) {
        if (updateUrl != null) {
          // Both an info code of 0 and a non-empty URL are required; otherwise the check completes
          // with hasNewVersion still false.
          int code = ErrorCode.parseInt(updateUrl.getInfoCode());
          if (code == 0 && !TextUtils.isEmpty(updateUrl.getUrl())) {
            String type = updateUrl.getType();
            // "1": download at once, "0": only report the new version
            if("1".equals(type)){
              updataUrl = updateUrl.getUrl();
              downloadPackage();
            }
            else if("0".equals(type)){
              hasNewVersion = true;
              updataUrl = updateUrl.getUrl();
            }
          }
        } else {
          callback.toastMsg("检查更新失败，请检查网络连接...");
        }
      }else{
        callback.toastMsg("您当前使用的是最新版本");
      }
        // Sent on every path, including the immediate-download case, so checkUpdateCompleted
        // always follows a check.
        updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
      }
    }

    public interface UpdateCallback {
      public void checkUpdateCompleted(Boolean hasUpdate);
      public void downloadProgressChanged(int progress);
      public void downloadCanceled();
      public void downloadCompleted(Boolean sucess, CharSequence errorMsg);
      public void toastMsg(String msg);
    }
}
