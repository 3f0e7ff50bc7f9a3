/*
 * Shows one message thread between two parties and sends new messages into it. onCreate reads sid
 * and rid from the intent, binds the list to a MsgInfoAdapter and starts a fetch with an empty
 * mark. Stopping a scroll on the last row, or a send whose infocode is "000000", starts another
 * fetch marked with the postDate of the last loaded message. Fetch and send each run as an
 * AsyncTask that calls AppApi off the UI thread. onPostExecute then replaces the whole list and
 * scrolls to its end, or shows a toast with the server text or the exception.
 */
package net.zalvavik.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.model.MsgInfo;
import net.zalvavik.model.MsgInfoBean;
import net.zalvavik.model.SendMsgBean;
import net.zalvavik.utils.PersistentUtils;

public class MsgInfoActivity extends FragmentActivity implements View.OnClickListener{
	private final static String TAG = "MsgInfoActivity";
	private ListView mMsgList;
	private EditText mSayContentEdit;
	private Button mSendBtn,mBackBtn;
	private TextView nameTxt;
	private MsgInfoAdapter adapter;
	/**
	 * Sent as the page argument of every fetch; nothing in this class reassigns it, so that
	 * argument is "1".
	 */
	private int cpage = 1;
	/**
	 * Read once from the intent extras and passed by position to both API calls; getStringExtra
	 * gives null for a missing extra, and that null goes to the API unchanged.
	 */
	private String sid,rid;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_msg_info);
	        ZalvavikApplication.getInstance().addActivity(this);//存入到栈中
	        sid = getIntent().getStringExtra("sid");
	        rid = getIntent().getStringExtra("rid");
	        mSayContentEdit = (EditText)findViewById(R.id.saycontentEdit);
	        mSendBtn = (Button)findViewById(R.id.sendBtn);
	        mBackBtn = (Button)findViewById(R.id.backImg);
	        nameTxt = (TextView)findViewById(R.id.nameTxt);
	        mBackBtn.setOnClickListener(this);
	        mSendBtn.setOnClickListener(this);
	        mMsgList = (ListView)findViewById(R.id.msgList);
	        adapter = new MsgInfoAdapter(this);
	        mMsgList.setAdapter(adapter);
	        // Only the idle state is handled and onScroll is left empty, so a fetch starts once
	        // per stop rather than on every scroll frame.
	        mMsgList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Runs only when scrolling stops with the last row visible; an empty talk
						// has no row. The newest message's postDate becomes the mark for the next
						// request.
						if(!adapter.getListMsgInfo().isEmpty()
								&& view.getLastVisiblePosition() == view.getCount()-1){
							getMsg(adapter.getListMsgInfo().get(adapter.getListMsgInfo().size() - 1)
									.getPostDate());//获取最后一条信息的时间戳
						}
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
	        // The empty mark is used for the first load, before any message exists to take a
	        // postDate from.
	        getMsg("");
	    }

	 /**
	  * 获取消息
	  * @param mark 最后一条信息的时间戳
	  */
	 private void getMsg(String mark) {
		 // A new task is built on every call because an AsyncTask instance can be executed only
		 // once; a second execute throws IllegalStateException.
		 GetMsgInfoTask gmift = new GetMsgInfoTask();
		 // The five strings go by position to httpsGetMsgInfo: rid, sid, the page, the literal
		 // "up", then the mark.
		 gmift.execute(rid,sid,String.valueOf(cpage),"up",mark);
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.sendBtn:
			// TextUtils.isEmpty rejects only null or zero length, so text made of spaces alone is
			// still sent.
			if(!TextUtils.isEmpty(mSayContentEdit.getText().toString())){
				SendMsgTask smk = new SendMsgTask();
				// Arguments in order are rid, saved password, saved user id, sid, then the text.
				// The text is read here, before the next line clears the box.
				smk.execute(rid,PersistentUtils.getPwd(this),
						PersistentUtils.getUserId(this),sid,mSayContentEdit.getText().toString());
				// Cleared as soon as the task starts, without waiting for its answer.
				mSayContentEdit.setText("");
			}
			break;

		default:
			break;
		}
	}

    private class GetMsgInfoTask extends AsyncTask<String,Void,MsgInfoBean>{

        /**
         * Written on the worker thread in doInBackground and read on the UI thread in
         * onPostExecute; AsyncTask runs these in that order.
         */
        private Exception mException;
        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected MsgInfoBean doInBackground(String... params) {
            
            final ZalvavikApplication application = (ZalvavikApplication)MsgInfoActivity.this.getApplication();
            final AppApi api = application.getAppApi();
            MsgInfoBean mifb = null;
            try {
            	// Any exception is kept for onPostExecute and the result stays null, so the UI
            	// shows the error instead of the task crashing.
            	mifb = api.httpsGetMsgInfo(params[0],params[1],params[2],params[3],params[4]);
            } catch (Exception e) {
                mException = e;
            }
            return mifb;
        }

        @Override
        protected void onPostExecute(MsgInfoBean mifb) {
           
            if(!isCancelled()){
                if(mException==null&&mifb!=null){
                    // Only infocodes "000000" and "200001" are acted on; any other code neither
                    // changes the list nor shows a toast.
                    if("000000".equals(mifb.getInfocode())){
						// An empty result leaves the title and the list as they were. Otherwise
						// the title takes the name of the first returned message.
						if(mifb!=null&&mifb.getResult().size()>0){
							nameTxt.setText(mifb.getResult().get(0).getName());
							// The adapter's list is cleared and refilled, so the rows shown are
							// exactly what this answer returned, not an append to the earlier
							// rows.
							adapter.setListMsgInfo(mifb.getResult());
							adapter.notifyDataSetChanged();
							// Count is at least 1 here because of the size check, so count-1 is
							// the last valid row.
							mMsgList.setSelection(mMsgList.getAdapter().getCount()-1);
						}
                    }else if("200001".equals(mifb.getInfocode())){
                        Toast.makeText(MsgInfoActivity.this, mifb.getInfotext(), Toast.LENGTH_LONG).show();
                    }
                }else if(mException!=null){
                    ExceptionUtil.ToastReasonForFailure(MsgInfoActivity.this, mException);
                }
            }

        }
     }
    
    /**
     * Carries the text to the server; on infocode "000000" it triggers a fetch so the thread is
     * reloaded.
     */
    private class SendMsgTask extends AsyncTask<String,Void,SendMsgBean>{

        private Exception mException;
        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected SendMsgBean doInBackground(String... params) {
           
            final ZalvavikApplication application = (ZalvavikApplication)MsgInfoActivity.this.getApplication();
            final AppApi api = application.getAppApi();
            SendMsgBean smb = null;
            try {
                smb = api.httpsSendMsg(params[0],params[1],params[2],params[3],params[4]);
            } catch (Exception e) {
                mException = e;
            }
            return smb;
        }

        @Override
        protected void onPostExecute(SendMsgBean smb) {
           
            if(!isCancelled()){
                if(mException==null&&smb!=null){
                    if("000000".equals(smb.getInfocode())){
                    	Log.d("MsgInfoActivity~~~~~~~~~~~~~~", smb.toString());
						// Concatenating with "" turns a null result into the text "null" rather
						// than passing null to makeText.
						Toast.makeText(getApplicationContext(), smb.getResult()+"", Toast.LENGTH_LONG).show();
						// After a send, the thread is refetched: with the empty mark if nothing is
						// loaded yet, otherwise with the newest loaded message's postDate, like
						// the scroll handler.
						if(adapter.getListMsgInfo().isEmpty()){
							getMsg("");
						}else{
							getMsg(adapter.getListMsgInfo().get(adapter.getListMsgInfo().size() - 1)
									.getPostDate());
						}
                    }else if("200006".equals(smb.getInfocode())){
                        Toast.makeText(getApplicationContext(), smb.getInfotext()+"", Toast.LENGTH_LONG).show();
                    }
                }else if(mException!=null){
                    ExceptionUtil.ToastReasonForFailure(MsgInfoActivity.this, mException);
                }
            }

        }
     }
}
