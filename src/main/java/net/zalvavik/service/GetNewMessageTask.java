/*
 * Fetches new client notifications off the main thread and delivers them back through a Handler.
 * doNet starts a GetTnread that calls AppApi.httpsClientNotification with the given credentials
 * and posts the result as message 0. The handler then turns it into a system notification via
 * MsgShow, passes it to the registered NewMsgCountCallback, or both. The clientRunning flag, set
 * through isClientrun, suppresses only the system notification.
 */
package net.zalvavik.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.zalvavik.AppApi;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.model.ClientNotification;
import net.zalvavik.model.ClientNotificationBean;

public class GetNewMessageTask {
  
  private static final String TAG = "GetNewMessageTask";
  private NewMsgCountCallback mMsgCallback;
  private boolean clientRunning = false;

  /**
   * Created without a Looper argument, so it binds to the thread that constructs this task;
   * results are handled there, not on the worker thread.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0:
        ClientNotificationBean nm = (ClientNotificationBean) msg.obj;
        String infocode = nm.getInfocode();
        // Only the infocode "000000" counts as success; any other code shows a long failure toast
        // and drops the result.
        if ("000000".equals(infocode)) {
          ClientNotification clientnotification = nm.getResult();
          if (!clientRunning) {
            MsgShow msgShow = new MsgShow(context);
            msgShow.setMsg(clientnotification);
          }
          if (null != mMsgCallback) {
            mMsgCallback.msgContent(clientnotification);
          }
        } else {
          Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
        }
        break;
      default:
        break;
      }
    }
  };

  public interface NewMsgCountCallback {
    void msgCount(int count, int flag);
    void msgContent(ClientNotification clientnotification);
  }

  private Context context;

  public GetNewMessageTask(Context context) {
    this.context = context;
  }

  public void doNet(String name, String pwd, String uid) {
    GetTnread g = new GetTnread(name, pwd, uid);
    g.start();
  }

  class GetTnread extends Thread {
    private String name;
    private String pwd;
    private String uid;

    public GetTnread(String name, String pwd, String uid) {
      super();
      this.name = name;
      this.pwd = pwd;
      this.uid = uid;
    }

    @Override
    public void run() {
      super.run();
      AppApi api=((ZalvavikApplication)context.getApplicationContext()).getAppApi();
      try {
        ClientNotificationBean nm = api.httpsClientNotification(name,pwd,uid);
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = nm;
        handler.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  public void isClientrun(boolean running){
    clientRunning = running;
  }

  public void setNewMsgCountCallback(NewMsgCountCallback cb) {
    this.mMsgCallback = cb;
  }
}
